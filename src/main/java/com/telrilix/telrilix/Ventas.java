/*
 * Shows sales for one day: onCreate takes the day from the "fecha" extra or uses today as
 * dd/MM/yyyy. getVentas sends user, password and that day to the ws Ventas task, along with a
 * progress dialog and the formatted balance. The balance arrives as the required "saldo" extra and
 * is kept in a static field so the static date-picker fragment can pass it on. Picking a date
 * starts a fresh Ventas for that day and finishes the current one, while setSaldos and setSaldo
 * update the spent and remaining line.
 */
package com.telrilix.telrilix;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilix.telrilix2.R;
import com.telrilix.util.Util;

import java.util.Calendar;

public class Ventas extends FragmentActivity{


	private ProgressDialog progressDialog;
	public String restante,saldo; 
	/**
	 * When true, setSaldos stores the values but leaves the label alone.
	 */
	public boolean checkSaldoMulti;
	TextView saldosV;
	Toast toast;
	/**
	 * Day taken from the "fecha" extra; null means today, which is recomputed on each refresh.
	 */
	String fecha;
	/**
	 * Static so DatePickerFragment, a static nested class, can read it without an activity
	 * instance.
	 */
	private static double saldoActual; 

	public  void showAToast(String st){
		try{
			toast.getView().isShown();
			toast.setText(st);
		}catch(Exception e) {
			toast = Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ventas);
		// Show the Up button in the action bar.
		setupActionBar();
		Intent myIntent = getIntent();
		fecha = myIntent.getStringExtra("fecha");
		// The "saldo" extra is required: parseDouble throws on a missing or non-numeric value, so
		// every caller must put it, as openVentas and onDateSet do.
		saldoActual=Double.parseDouble(myIntent.getStringExtra("saldo"));
		if(fecha!=null){
			Log.i("Fecha del reporte: ", fecha);
			this.setTitle("Día: "+fecha);
			this.getVentas(fecha);
		}else{
			String date = this.getCurrentDate();
			this.setTitle("Día: "+date);
			this.getVentas(date);
		}
	}

	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// getActionBar exists only from Honeycomb on, so older devices skip the Up button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ventas, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean optionSelected=false;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			optionSelected=true;
			break;
		case R.id.action_update_ventas:
			// Refresh keeps a picked day; without one it recomputes today rather than reusing the
			// day shown at creation.
			if(fecha!=null){
				this.getVentas(fecha);	
			}else{
				this.getVentas(this.getCurrentDate());
			}
			optionSelected=true;
			break;
		case R.id.action_filter:
			this.showDatePickerDialog();
			optionSelected=true;
			break;
		default:
			optionSelected=super.onOptionsItemSelected(item);
			break;
		}
		return optionSelected;
	}

	public void createDialog(String title,String message,String button,Boolean exito){
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(button,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {

			}
		});
		if(exito!=null){
			alertDialogBuilder.setIcon(exito?R.drawable.success:R.drawable.error);	
		}else{
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		}

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void getVentas(String fecha){
		// Each call opens a new progress dialog and gives it to the task along with this activity.
		progressDialog = ProgressDialog.show(Ventas.this,"Prodetae Recargas","Obteniendo ventas...");
		Util util=new Util(getApplicationContext());
		String user=util.getPreference("user");
		String pass=util.getPreference("password");
		com.telrilix.ws.Ventas ventas=new com.telrilix.ws.Ventas(getApplicationContext(),this,progressDialog,new Util().formateaSaldo(String.valueOf(saldoActual)));
		String[] params={user,pass,fecha};
		ventas.execute(params);
	}

	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}

	public static class DatePickerFragment extends DialogFragment
	implements DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			// month is zero-based, so it is incremented before padding: day 5 and month index 2
			// give "05/03/" followed by the year.
			String fecha=""+(day<10?"0"+day:day)+(((++month)>9)?"/":"/0")+month+"/"+year;
			Intent myIntent = new Intent(getActivity(), Ventas.class);
			myIntent.putExtra("fecha", fecha);
			myIntent.putExtra("saldo",String.valueOf(saldoActual));
			// The new screen replaces this one, since finish runs on the hosting activity right
			// after starting it.
			startActivity(myIntent);
			getActivity().finish();
		}
	}

	private String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; day and month are then zero-padded to two
		// digits.
		int month = c.get(Calendar.MONTH)+1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		return ""+(day<10?("0"+day):day)+(month>9?"/":"/0")+month+"/"+year;
	}


	/**
	 * gastado is kept in saldo for later use by setSaldo; a restante of "-1" shows a loading text
	 * instead of a value.
	 */
	public void setSaldos(String restante,String gastado){
		this.restante=restante;
		this.saldo=gastado;
		if(!this.checkSaldoMulti){
			saldosV=(TextView)findViewById(R.id.view_saldos);
			if(this.restante.equals("-1")){
				saldosV.setText("Saldo Gastado: "+gastado+" | Saldo Restante: cargando...");
			}else{
				saldosV.setText("Saldo Gastado: "+gastado+" | Saldo Restante: "+restante);
			}
		}
	}

	/**
	 * Reuses the spent amount stored by setSaldos, so setSaldos must have run first or the label
	 * shows "null".
	 */
	public void setSaldo(String restante){
		TextView saldosView=(TextView)findViewById(R.id.view_saldos);
		saldosView.setText("Saldo Gastado: "+saldo+" | Saldo Restante: "+restante);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity before the default key handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
