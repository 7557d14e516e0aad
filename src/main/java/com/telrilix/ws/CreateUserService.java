/*
 * Creates a user account through an HTTP GET while a progress dialog covers the screen. The name,
 * username and password come in as the three task parameters, and the stored "user" preference is
 * sent as the parent. onPostExecute reads the plain-text reply, where a leading "0" means success
 * and the text from index 2 on is the message. It shows the outcome in an alert and closes the
 * activity once the alert is dismissed.
 */
package com.telrilix.ws;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.telrilix.telrilix.CreateUserActivity;
import com.telrilix.telrilix2.R;
import com.telrilix.util.Parametros;
import com.telrilix.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CreateUserService  extends AsyncTask<String, Void, String>{

	ProgressDialog pd;
	Util util = null;
	String TAG = "CreateUserService";
	CreateUserActivity act;
	
	public CreateUserService(CreateUserActivity act){
		this.act = act;
		util = new Util(act.getApplicationContext());
	}

	@Override
	protected void onPreExecute() {

		pd = ProgressDialog.show(act, "Prodetae", "Creando usuario...");
	}

	@Override
	protected String doInBackground(String... params) {
		String res;
		try {

			String peticionUrl = Parametros.URL_CREATE_USER + "?name=" + encode(params[0])
					+ "&username=" + encode(params[1]) + "&password=" + encode(params[2]) + "&parent=" + encode(util.getPreference("user"));
			
			peticionUrl = peticionUrl.replaceAll("\\s", "%20");

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(peticionUrl);

			HttpResponse response = httpClient.execute(httpget);
			
			res = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			// Any failure, whether network or encoding, yields "error", which has no "|" and so
			// ends in the toast branch.
			res = "error";
			e.printStackTrace();
		}

		return res;
	}

	// Escapes a value for use as a query parameter
	private static String encode(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null value into the text "null" instead of throwing.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	@Override
	protected void onPostExecute(String res) {
		
		pd.dismiss();
		
		if(!res.contains("|")){
			Log.i(TAG, "Resultado HTTP Request: " + res);
			Toast.makeText(act, "Servicio no disponible por el momento", Toast.LENGTH_LONG).show();
		}else{
			
			boolean exito = true;
			
			// Only the first character decides success; for example "0|Usuario creado" gets the
			// success title and the message "Usuario creado", while "1|Ya existe" gets the error
			// title.
			if(!res.substring(0,1).equals("0"))
				exito = false;
			
			// The two-character status prefix is kept so that substring(2) below still drops it,
			// and a connection message replaces the rest.
			if(res.contains("error"))
				res = res.substring(0, 2) + "Servicio no disponible por el momento, favor de verificar conexión.";
			
			String msg = res.substring(2);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
			
			if(exito)
				alertDialogBuilder.setTitle("Usuario creado");
			else
				alertDialogBuilder.setTitle("Error al crear usuario");
			
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setNegativeButton("Aceptar", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Closing the alert finishes the calling activity whether the account was
					// created or not.
					act.finish();
				}
			});
			alertDialogBuilder.setIcon(exito ? R.drawable.success : R.drawable.error);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		
	}
	
}
