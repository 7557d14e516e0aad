/*
 * Lets the user set a new NIP: setNip, wired to a button in the layout, checks the new NIP against
 * its confirmation and its length. It then shows a progress dialog and passes the password and new
 * NIP to ResetNip together with that dialog. The two dialog helpers report results to the user,
 * and createDialogAndFinish also closes the screen when its button is pressed.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.telrilix.telrilix2.R;
import com.telrilix.ws.ResetNip;

public class ResetNIP extends Activity {

	ProgressDialog pd;
	/**
	 * Set in onCreate so the dialog listener in createDialogAndFinish can finish this activity.
	 */
	ResetNIP thisActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_nip);
		thisActivity=this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reset_ni, menu);
		return true;
	}
	public void setNip(View v) {
		String ps=((EditText)findViewById(R.id.edit_resetnip_password)).getText().toString();
		String nip=((EditText)findViewById(R.id.edit_resetnip_newnip)).getText().toString();
		String nip_confirm=((EditText)findViewById(R.id.edit_resetnip_newnip_confirm)).getText().toString();
		// A mismatch is reported before the length, so "12" against "13" shows the mismatch
		// message; only equal entries of exactly four characters, e.g. "1234" twice, reach the
		// request.
		if(!nip.equals(nip_confirm)){
			createDialog("Prodetae Recargas","El NIP no coincide con su confirmación","Aceptar",false);
		}else if(nip.length()!=4){
			createDialog("Prodetae Recargas","El NIP debe de ser de 4 dígitos","Aceptar",false);
		}else{
			pd=ProgressDialog.show(this,"Prodetae Recargas","Cambiando NIP...");
			ResetNip rn=new ResetNip(this,pd);
			// Order is current password, then new NIP, as ResetNip's execute arguments.
			String[] p={ps,nip};
			rn.execute(p);
		}
		
	}
	
	public void createDialog(String title,String message,String button,Boolean exito){
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(ResetNIP.this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(button,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {

			}
		});
		alertDialogBuilder.setIcon(exito?R.drawable.success:R.drawable.error);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	public void createDialogAndFinish(String title,String message,String button,Boolean exito){
		AlertDialog.Builder alertDialogBuilder = new  AlertDialog.Builder(ResetNIP.this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(button,new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int id) {
				thisActivity.finish();
			}
		});
		alertDialogBuilder.setIcon(exito?R.drawable.success:R.drawable.error);

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

}
