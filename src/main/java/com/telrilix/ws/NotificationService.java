/*
 * Sends a deposit notice in the background and shows the answer. onPreExecute shows a progress
 * dialog. doInBackground builds a GET URL from the stored "user" preference and the four form
 * fields, then returns the response body. onPostExecute closes the dialog and shows either a toast
 * or a result dialog. The pd field links the first and last steps, so both must run on the same
 * instance.
 */
package com.telrilix.ws;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telrilix.telrilix.NotificationActivity;
import com.telrilix.telrilix2.R;
import com.telrilix.util.Parametros;
import com.telrilix.util.Util;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NotificationService extends AsyncTask<String, Void, String> {

	ProgressDialog pd;
	Util util;
	NotificationActivity act;

	public NotificationService(NotificationActivity act) {
		this.act = act;
		util = new Util(act.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show(act, "Prodetae", "Enviando notificación...");
	}

	// params: nombre, fecha, hora y monto del depósito
	@Override
	protected String doInBackground(String... params) {
		try {
			// campos must keep the same order as the activity's execute arguments, since params[i]
			// is matched by index. Fewer than four params throws, and the task returns "error".
			String[] campos = { "name", "date", "time", "monto" };
			StringBuilder url = new StringBuilder(Parametros.URL_NOTIFICATIONS).append("?user=")
					.append(URLEncoder.encode(util.getPreference("user"), "UTF-8"));
			for (int i = 0; i < campos.length; i++)
				url.append('&').append(campos[i]).append('=').append(URLEncoder.encode(params[i], "UTF-8"));
			return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url.toString())).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a network error, becomes "error". It has no '|', so
			// onPostExecute treats it as an unavailable service.
			return "error";
		}
	}

	// El servidor contesta "0|mensaje" cuando recibe el aviso y otro dígito + "|motivo" cuando no
	@Override
	protected void onPostExecute(String res) {
		pd.dismiss();
		if (!res.contains("|")) {
			Toast.makeText(act, "Servicio no disponible por el momento", Toast.LENGTH_LONG).show();
			return;
		}
		final boolean exito = res.startsWith("0|");
		// The message is everything after the first '|', so "0|a|b" shows "a|b".
		new AlertDialog.Builder(act).setTitle(exito ? "Notificación enviada" : "Notificación rechazada")
				.setMessage(res.substring(res.indexOf('|') + 1))
				.setIcon(exito ? R.drawable.success : R.drawable.error)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a success closes the form; after a rejection the user stays on it
						// to correct the fields.
						if (exito)
							act.finish();
					}
				}).show();
	}

}
