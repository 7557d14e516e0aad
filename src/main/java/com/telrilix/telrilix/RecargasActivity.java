/*
 * Drives the top-up screen: onCreate sends users without a stored login flag of "1" to
 * LoginActivity, and otherwise starts a balance query and fills the carrier spinner, whose
 * selection in turn refills the amount spinner. A top-up runs as a chain of dialogs. hazRecarga
 * validates the two number fields, createDialogConfirmationRecarga asks for confirmation, and
 * createDialogNIP checks the typed NIP against the stored preference. Only then does
 * realizaProcesoDeRecarga hand carrier, number and amount to Recarga under a progress dialog. The
 * public saldo and loading flags are state that other objects can read or set, and openVentas
 * depends on saldo to open the sales screen.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilix.telrilix2.R;
import com.telrilix.util.Util;
import com.telrilix.ws.Recarga;
import com.telrilix.ws.Saldo;

public class RecargasActivity extends Activity implements AdapterView.OnItemSelectedListener{

	/**
	 * Shared by showAToast and showAToastLong so a new message reuses the same toast object
	 * instead of stacking another; it stays null until the first call.
	 */
	Toast toast;
	private ProgressDialog progressDialog;
	/**
	 * Kept as a field so the onShow listener can reach the positive button of this same dialog
	 * once it is shown.
	 */
	private AlertDialog _dialog_nip;
	public boolean isTelcelSaldosLoaded=false;
	public boolean isMultiSaldosLoaded=false;
	/**
	 * Starts true and is set false in this class only when no network is found; other code can
	 * change it through setLoadingSaldos.
	 */
	public boolean loadingSaldos=true;
	public Boolean isSaldosLoaded=false;
	/**
	 * Balance text, where "-1" means no balance has arrived yet; openVentas refuses to open sales
	 * until it changes, and nothing in this class assigns it.
	 */
	public String saldo="-1";
	/**
	 * Set only on the logged-in path of onCreate; the NIP button handler reaches the activity
	 * through it.
	 */
	private RecargasActivity thisRecargasActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recargas);
		Util util=new Util(getApplicationContext());
		String loggedIn=util.getPreference("login");
		// Any stored value other than "1", including the "0" written by closeSession, counts as
		// logged out; finish removes this screen so Back does not return to it.
		if(!loggedIn.equals("1")){
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			this.finish();	
		}else{
			// The Boolean reaches Saldo as the string "false" in its third parameter, via toString
			// in updateSaldoRecargas.
			this.updateSaldoRecargas(false);
			// Attaching the listener also fills the amount spinner, because a Spinner reports its
			// initial selection to onItemSelected once laid out.
			this.fillCompanias();
			thisRecargasActivity=this;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.recargas, menu);

		return true;
	}

	@Override
	public  boolean onOptionsItemSelected(MenuItem item) {
		boolean optionSelected=false;
		switch (item.getItemId())
		{
		case R.id.cerrar_sesion:
			this.createDialogCloseSession();
			optionSelected=true;
			break;
		case R.id.act_ventas:
			this.openVentas();
			optionSelected=true;
			break;
		case R.id.item_reset_nip:
			this.goToResetNIP();
			optionSelected=true;
			break;
		case R.id.item_menu_notification:
			this.goToNotification();
			optionSelected=true;
			break;
		case R.id.item_menu_createuser:
			this.goToCreateUser();
			optionSelected=true;
			break;
		default:
			optionSelected=super.onOptionsItemSelected(item);
			break;
		}
		return optionSelected;
	}

	public void goToCreateUser(){
		Intent i = new Intent(this, com.telrilix.telrilix.CreateUserActivity.class);
		startActivity(i);
	}

	private void  fillCompanias(){
		Spinner spinner = (Spinner) findViewById(R.id.select_carrier);
		// Crea el adaptador utilizando un recurso de tipo string-array y el layout por default de spinner
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.companias_array, android.R.layout.simple_spinner_item);
		// Especifica el layout que se muestra cuando se abren los choices
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Asigna este adaptador al spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// The chosen carrier's label is the key for the amounts list, so each change of carrier
		// replaces the amount options and resets their selection.
		String compania=parent.getItemAtPosition(pos).toString();
		Spinner spinnerMontos = (Spinner) findViewById(R.id.select_monto);
		// Crea el adaptador con los montos de la compañía seleccionada y el layout por default de spinner
		ArrayAdapter<String> adapterMontos = new ArrayAdapter<String>(parent.getContext() ,android.R.layout.simple_spinner_item , new Util(parent.getContext()).getMontosByCompania(compania));
		// Especifica el layout que se muestra cuando se abren los choices
		adapterMontos.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Asigna este adaptador al spinner
		spinnerMontos.setAdapter(adapterMontos);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public void createDialogCloseSession(){
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder.setMessage("¿Esta seguro de que desea cerrar su sesión?")
		.setCancelable(false)
		.setPositiveButton("Si", 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				closeSession();
			}
		}).setNegativeButton("No", 
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void closeSession(){
		Util util=new Util(getApplicationContext());
		// Writing "0" makes the check in onCreate fail on the next start, and the stored NIP is
		// cleared along with it.
		util.addPreference("login", "0");
		util.addPreference("nip", "");
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		
		// The flags ask for LoginActivity with any activities above it in the task cleared, and
		// finish then closes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();	
	}

	public  void showAToast(String st){
		// On the first call toast is null, so getView throws a NullPointerException and the catch
		// builds a new short toast; later calls reuse the existing toast and only swap its text,
		// keeping the duration it was made with.
		try{
			toast.getView().isShown();
			toast.setText(st);
		}catch(Exception e) {
			toast = Toast.makeText(getApplicationContext(), st, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public  void showAToastLong(String st){
		// Same reuse as showAToast: a toast already made by showAToast keeps its short duration
		// here, and only a first call creates a long one.
		try{
			toast.getView().isShown();
			toast.setText(st);
		}catch(Exception e) {
			toast = Toast.makeText(getApplicationContext(), st, Toast.LENGTH_LONG);
		}
		toast.show();
	}


	public void updateSaldoRecargas(Boolean typeCaller){
		Util util=new Util(getApplicationContext());
		// Without a network no request is sent; the balance label shows it as unavailable and
		// loadingSaldos is cleared so the loading state ends.
		if(util.isNetworkAvailable()){
		String user=util.getPreference("user");
		String pass=util.getPreference("password");
		// Order is user, password, caller flag, as Saldo's execute arguments; the flag becomes
		// "true" or "false" via toString.
		String[] params={user,pass,typeCaller.toString()};
		Saldo saldo=new Saldo(getApplicationContext(),this);
		saldo.execute(params);
		}else{
			((TextView)findViewById(R.id.text_saldo)).setText("Saldo: No Disponible");
			loadingSaldos=false;
			this.showAToastLong("Sin conexión, en cuanto se conecte se obtendrán los saldos");
		}
	}

	public void createDialogNIP(){
		LayoutInflater inflater=this.getLayoutInflater();
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(RecargasActivity.this);
		alertDialogBuilder.setTitle("Introduzca su NIP");
		final View layout_intro_nip = inflater.inflate(R.layout.layout_intro_nip, null);
		alertDialogBuilder.setView(layout_intro_nip);
		// El botón se reemplaza en onShow para que el diálogo no se cierre con un NIP incorrecto
		alertDialogBuilder.setPositiveButton("Recargar", new DialogInterface.OnClickListener() 
		{
			// Declaring the button here is what makes it exist on the dialog; its real handler is
			// attached in onShow.
			public void onClick(DialogInterface dialog,int id) {
				
			}
		});

		alertDialogBuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setIcon(R.drawable.password);

		// create alert dialog
		_dialog_nip = alertDialogBuilder.create();
		
		_dialog_nip.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				// getButton only returns the button once the dialog is shown, which is why this
				// runs in onShow; a View.OnClickListener set on it replaces the dialog's own click
				// handling, so the dialog no longer closes by itself.
				Button b = _dialog_nip.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						
						Util util=new Util(thisRecargasActivity.getApplicationContext());
						// The typed text is compared as a plain string with the stored "nip"
						// preference, so "1234" against a stored "1234" passes while " 1234" does
						// not.
						if(util.getPreference("nip").equals(((EditText)layout_intro_nip.findViewById(R.id.edit_intro_nip)).getText().toString()))
						{
							// The top-up starts before this dialog is dismissed; on a mismatch the
							// NIP dialog stays open behind the error dialog for another try.
							RecargasActivity.this.realizaProcesoDeRecarga();
							dialog.dismiss();
						}else
						{
							RecargasActivity.this.thisRecargasActivity.createDialog("Prodetae Recargas", "El NIP que introdujo es incorrecto", "Aceptar",false);
						}
					}
				});
			}
		});
		// show it
		_dialog_nip.show();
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
		// exito picks the success or error icon; the button's empty listener just lets the default
		// dismissal close the dialog.
		alertDialogBuilder.setIcon(exito?R.drawable.success:R.drawable.error);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	public void cleanFields(){
		EditText number = (EditText)findViewById(R.id.edit_number);
		EditText numberConfirm = (EditText)findViewById(R.id.edit_confirm_number);

		number.setText("");
		numberConfirm.setText("");
	}


	/**
	 * Called from the layout's button. Checks run in the order network, length, equality, and the
	 * first failure shows its own dialog; e.g. "123456789" typed in both fields fails the length
	 * check even though they match.
	 */
	public void hazRecarga(View view){
		if(!(new Util(getApplicationContext())).isNetworkAvailable()){
			this.createDialog("Sin conexión","No se detectó una conexión a Internet  verifíquelo","Aceptar",false);	
		}else{
			String number =  ((EditText)findViewById(R.id.edit_number)).getText().toString();
			String numberConfirm =((EditText)findViewById(R.id.edit_confirm_number)).getText().toString();
			String compania=((Spinner)findViewById(R.id.select_carrier)).getSelectedItem().toString();
			String monto=((Spinner)findViewById(R.id.select_monto)).getSelectedItem().toString();
			if(number.length()!=10||numberConfirm.length()!=10){
				this.createDialog("Prodetae Recargas", "El número de alguno de los campos es inválido, verifíquelo", "Regresar",false);
			}else{
				if(!number.equals(numberConfirm)){
					this.createDialog("Prodetae Recargas", "Los números no coinciden, verifíquelo", "Regresar",false);
				}else{
					this.createDialogConfirmationRecarga(number, compania, monto);
				}
			}
		}
	}

	/**
	 * Third step of the chain: shows number, carrier and amount, and its positive button opens the
	 * NIP dialog; the amount is printed with ".00" appended, so an amount item "50" reads "$
	 * 50.00".
	 */
	public void createDialogConfirmationRecarga(String numero,String compania,String monto){
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(RecargasActivity.this);
		// set dialog message
		alertDialogBuilder.setTitle("¿Confirma la recarga?")
		.setMessage("Confirma que recargará al: \nNúmero: "+numero+"\nCompañia: "+compania+"\nMonto: $ "+monto+".00")

		.setPositiveButton("Hacer recarga",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				RecargasActivity.this.createDialogNIP();
			}
		})
		.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				dialog.dismiss();
			}
		});
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Reads number, carrier and amount again from the views at the moment the NIP is accepted, not
	 * from the confirmation dialog. The progress dialog is handed to Recarga along with this
	 * activity, and the parameters go in carrier, number, amount order.
	 */
	public void realizaProcesoDeRecarga(){
		String number =  ((EditText)findViewById(R.id.edit_number)).getText().toString();
		String compania=((Spinner)findViewById(R.id.select_carrier)).getSelectedItem().toString();
		String monto=((Spinner)findViewById(R.id.select_monto)).getSelectedItem().toString();
		progressDialog = ProgressDialog.show(RecargasActivity.this,"Prodetae Recargas","Realizando recarga...");
		Recarga recarga=new Recarga(getApplicationContext(),this,progressDialog);
		recarga.execute(new String[]{compania,number,monto});
	}

	public void openVentas(){
		Util util=new Util(getApplicationContext());
		if(!util.isNetworkAvailable()){
			this.createDialog("Listado de ventas","No se detectó una conexión a Internet, verifíquelo","Aceptar",false);	
		}else{
			Intent intent = new Intent(getApplicationContext(), Ventas.class);
			// A saldo of "-1" means the balance has not loaded, so only a toast is shown.
			// Otherwise saldo must parse as a number, since parseDouble throws on other text; the
			// round trip normalises it, e.g. "150" becomes "150.0", which Ventas parses again in
			// its onCreate.
			if(!this.saldo.equals("-1")){
				double saldoActual=Double.parseDouble(saldo);
				intent.putExtra("saldo",String.valueOf(saldoActual));
				startActivity(intent);
			}else{
				this.showAToastLong("Espere a que carguen los saldos para visualizar las ventas...");
			}
		}
	}

	public void goToResetNIP(){
		Intent intent = new Intent(getApplicationContext(), ResetNIP.class);
		startActivity(intent);
	}

	public void goToNotification(){
		Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
		startActivity(intent);
	}

	/**
	 * These accessors expose the loading flags to other objects; nothing else in this class reads
	 * isTelcelSaldosLoaded or isMultiSaldosLoaded.
	 */
	public boolean isTelcelSaldosLoaded() {
		return isTelcelSaldosLoaded;
	}

	public void setTelcelSaldosLoaded(boolean isTelcelSaldosLoaded) {
		this.isTelcelSaldosLoaded = isTelcelSaldosLoaded;
	}

	public boolean isMultiSaldosLoaded() {
		return isMultiSaldosLoaded;
	}

	public void setMultiSaldosLoaded(boolean isMultiSaldosLoaded) {
		this.isMultiSaldosLoaded = isMultiSaldosLoaded;
	}


	public boolean isLoadingSaldos() {
		return loadingSaldos;
	}

	public void setLoadingSaldos(boolean loadingSaldos) {
		this.loadingSaldos = loadingSaldos;
	}


}
