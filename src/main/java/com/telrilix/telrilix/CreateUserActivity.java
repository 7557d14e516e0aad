/*
 * Registers a new user: onCreate shows the form, and the button handler createUser reads the name,
 * username and password fields and passes them, in that order, to a new CreateUserService task
 * that sends the request off the UI thread.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telrilix.telrilix2.R;
import com.telrilix.ws.CreateUserService;

public class CreateUserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_user);
	}

	// El usuario que inició sesión queda como padre del nuevo (CreateUserService)
	public void createUser(View v) {
		String name=((EditText)findViewById(R.id.edit_user_name)).getText().toString();
		String username=((EditText)findViewById(R.id.edit_user_username)).getText().toString();
		String password=((EditText)findViewById(R.id.edit_user_password)).getText().toString();
		// An AsyncTask instance can run only once, so each tap builds a new one.
		new CreateUserService(this).execute(name,username,password);
	}

}
