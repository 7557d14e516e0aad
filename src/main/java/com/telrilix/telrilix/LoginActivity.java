/*
 * Login screen: the button handler reads the user and password fields, locks the login button and
 * relabels it, then hands the credentials to a Login task that runs in the background.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telrilix.telrilix2.R;
import com.telrilix.ws.Login;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
	}

	public void login(View v) {
		String user=((EditText)findViewById(R.id.edit_user)).getText().toString();
		String password=((EditText)findViewById(R.id.edit_password)).getText().toString();
		// Login.onPostExecute vuelve a habilitar el botón y le regresa el texto "Entrar"
		Button btnLogin=(Button)findViewById(R.id.btnLogin);
		// A disabled button cannot start a second Login task while the first one is still running.
		btnLogin.setEnabled(false);
		btnLogin.setText("Entrando...");
		new Login(this).execute(user,password);
	}

}
