/*
 * Changes the stored NIP after checking the account password again with the SOAP ChkPassword
 * method. The first parameter is the password to check against the stored user name, and the
 * second is the new NIP, which is kept in a field until onPostExecute. The result has three
 * values: null on any failure, false when the service answers "false", and true otherwise. Only
 * true saves the NIP and closes the screen.
 */
package com.telrilix.ws;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.telrilix.telrilix.ResetNIP;
import com.telrilix.util.Parametros;
import com.telrilix.util.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ResetNip extends
		AsyncTask<String, Void, Boolean> {

	private static final String METHOD_NAME = "ChkPassword";
	private static final String SOAP_ACTION = "http://ws-namespace.example/ChkPassword";
	ResetNIP mActivity;
	Util util;
	ProgressDialog pd;
	/**
	 * Written in doInBackground and read in onPostExecute, which the task framework runs in that
	 * order.
	 */
	String nip;

	public ResetNip(ResetNIP act, ProgressDialog pd) {
		mActivity = act;
		this.pd = pd;
		util = new Util(mActivity.getApplicationContext());
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		Boolean res = false;
		nip = params[1];

		SoapObject request = new SoapObject(Parametros.NAMESPACE,
				METHOD_NAME);
		request.addProperty("usuario",
				util.getPreference("user"));
		request.addProperty("password",
				params[0]);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		HttpTransportSE se = new HttpTransportSE(Parametros.URL,
				10000);

		try {

			se.call(SOAP_ACTION, envelope);
			SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
			// Any reply other than exactly "false" counts as a valid password.
			res = !resultsRequestSOAP.getPropertySafely(
					METHOD_NAME + "Result").toString().equals("false");
			
		} catch (Exception ex) {
			res = null;
			ex.printStackTrace();
		}
		
		return res;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Dismissed before any dialog opens, on every path.
		pd.dismiss();
		
		if(result == null){
			mActivity.createDialog("Sitae Recargas", "Servicio no disponible por el momento", "Aceptar", false);
		}else if(result){
			util.addPreference("nip", nip);
			mActivity.createDialogAndFinish("Sitae Recargas", "El NIP se cambió con éxito", "Aceptar", true);
		}else{
			mActivity.createDialog("Sitae Recargas", "La contraseña no es válida", "Aceptar", false);
		}
	}

}
