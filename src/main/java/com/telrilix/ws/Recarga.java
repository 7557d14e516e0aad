/*
 * Performs a mobile top-up through the SOAP HazRecarga method and reports the outcome to
 * RecargasActivity. doInBackground reads the stored user and password and strips whitespace from
 * the carrier, phone and amount parameters into fields, and recargaMulti builds the request from
 * those fields. The reply becomes a RecargaResult holding a success flag and a message, or null on
 * any failure. On success the activity shows the message, refreshes the balance and clears its
 * form, and the progress dialog passed in is dismissed in every case.
 */
package com.telrilix.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;

import com.telrilix.telrilix.RecargasActivity;
import com.telrilix.util.Parametros;
import com.telrilix.util.RecargaResult;
import com.telrilix.util.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Recarga extends AsyncTask<String, Void, RecargaResult>{
	
	private static final String METHOD_NAME = "HazRecarga";
    private static final String SOAP_ACTION = "http://ws-namespace.example/HazRecarga";
    private Util util = null;
    private String user;
    private String password;
    private String carrier;
    private String celular;
    private String monto;
    
    public Context context;
    public RecargasActivity mActivity;
    private ProgressDialog pd;
	
	public Recarga(Context ctx, RecargasActivity activity, ProgressDialog progressDialog){
		this.context=ctx;
		this.mActivity=activity;
		this.pd = progressDialog;
		util = new Util(context);
	}
	
	@Override
	protected RecargaResult doInBackground(String... params) {
		user = util.getPreference("user");
		password = util.getPreference("password");
		carrier = params[0].replaceAll("\\s","");
		celular = params[1].replaceAll("\\s","");
		monto = params[2].replaceAll("\\s","");
		// recargaMulti ignores its arguments and reads only the fields set above, so these
		// assignments must come first.
		return recargaMulti(params);
	}

	@Override
	protected void onPostExecute(RecargaResult result) {
		
		if(result == null){
			pd.dismiss();
			mActivity.createDialog("Recarga Fallida", "Servicio no disponible por el momento", "Aceptar", false);
		}else{
	
			if(!result.getExito()){//Fracaso
				mActivity.createDialog("Recarga Fallida", result.getMessage(), "Aceptar", false);
			}else{//Exito	
				mActivity.createDialog("Recarga Exitosa", result.getMessage(), "Aceptar", true);
				mActivity.updateSaldoRecargas(false);
				mActivity.cleanFields();
			}
					
			pd.dismiss();
		}
	}
	
	private RecargaResult recargaMulti(String... params){
		
		RecargaResult resRecarga = null;
		
		SoapObject request = new SoapObject(Parametros.NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		request.addProperty("usuario",user);        
        request.addProperty("password", password);
        request.addProperty("carrier", carrier);
        request.addProperty("celular", celular);
        request.addProperty("monto", monto);
        
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        
        // The timeout is twenty seconds, twice that of the login call.
        HttpTransportSE se = new HttpTransportSE(Parametros.URL, 20000);
        
        try{
        	se.call(SOAP_ACTION, envelope);
        	SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
        	
        	SoapObject result = (SoapObject)resultsRequestSOAP.getPropertySafely(METHOD_NAME + "Result");
        	
        	boolean exito = Boolean.parseBoolean(result.getPropertySafely("exito").toString());
        	// Html.fromHtml renders any markup in the message, and toString keeps only the plain
        	// text.
        	String mensaje = Html.fromHtml(result.getPropertySafely("mensaje").toString()).toString();
        	
        	resRecarga = new RecargaResult(exito, mensaje);
        	
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        return resRecarga;
	}

}
