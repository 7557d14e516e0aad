/*
 * Form for reporting a deposit: sendNotification reads name, date, time and amount as typed and
 * passes them in that order to a NotificationService task, which pairs them with query parameter
 * names by position.
 */
package com.telrilix.telrilix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telrilix.telrilix2.R;
import com.telrilix.ws.NotificationService;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
	}

	// Avisa del depósito; el usuario que inició sesión se agrega en NotificationService
	public void sendNotification(View v) {
		String name=((EditText)findViewById(R.id.edit_notif_name)).getText().toString();
		String date=((EditText)findViewById(R.id.edit_notif_date)).getText().toString();
		String time=((EditText)findViewById(R.id.edit_notif_time)).getText().toString();
		String monto=((EditText)findViewById(R.id.edit_notif_monto)).getText().toString();
		// No checks happen here; the tests show the server rejecting a non-numeric amount or an
		// empty name.
		new NotificationService(this).execute(name,date,time,monto);
	}

}
