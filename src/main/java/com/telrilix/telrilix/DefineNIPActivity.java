/*
 * Lets the user choose a four-character NIP. setNip compares the two fields and shows an error
 * dialog if they differ or are not exactly four characters long. Otherwise it stores the NIP under
 * the "nip" preference, opens RecargasActivity and closes this screen.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telrilix.telrilix2.R;
import com.telrilix.util.Util;

public class DefineNIPActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_define_nip);
	}

	// Mismas reglas y mensajes que ResetNIP.setNip
	public void setNip(View v) {
		String nip=((EditText)findViewById(R.id.edit_nip)).getText().toString();
		String nip_confirm=((EditText)findViewById(R.id.edit_nip_confirm)).getText().toString();
		// The fields are compared before the length is checked, so "1234" against "1243" reports a
		// mismatch even though both have four characters.
		if(!nip.equals(nip_confirm)){
			createDialog("El NIP no coincide con su confirmación");
		}else if(nip.length()!=4){
			createDialog("El NIP debe de ser de 4 dígitos");
		}else{
			new Util(getApplicationContext()).addPreference("nip", nip);
			startActivity(new Intent(getApplicationContext(), RecargasActivity.class));
			// Finishing drops this screen from the back stack, so Back from RecargasActivity does
			// not return to NIP setup.
			this.finish();
		}
	}

	private void createDialog(String message){
		new AlertDialog.Builder(this).setTitle("Prodetae Recargas").setMessage(message)
		.setPositiveButton("Aceptar", null).setIcon(R.drawable.error).show();
	}

}
