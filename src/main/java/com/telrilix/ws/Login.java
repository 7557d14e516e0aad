/*
 * Checks a username and password against the SOAP ChkPassword method in the background, then acts
 * on the reply on the UI thread. The reply is "false" for bad credentials and "error" for any
 * failure; any other value is a user type, which is saved in preferences along with the
 * credentials. A successful login opens the NIP setup screen when no NIP is stored, or the top-up
 * screen otherwise, and then finishes the login activity. Every outcome resets the login button to
 * an enabled "Entrar".
 */
package com.telrilix.ws;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.telrilix.telrilix.DefineNIPActivity;
import com.telrilix.telrilix.RecargasActivity;
import com.telrilix.telrilix2.R;
import com.telrilix.util.Parametros;
import com.telrilix.util.Util;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Login extends AsyncTask<String, Void, String>{
	
    private Activity mActivity;
    /**
     * loginCore sets these on the background thread and onPostExecute reads them, so the saved
     * values are the whitespace-stripped ones that were actually sent.
     */
    private String user;
    private String password;
	
	private static final String METHOD_NAME = "ChkPassword";
    private static final String SOAP_ACTION = "http://ws-namespace.example/ChkPassword";
    
    public Login(Activity activity)
    {
    	mActivity=activity;
    }

	@Override
	protected String doInBackground(String... params) {
		return loginCore(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		if(!result.equals("error") && !result.equals("false")){

			Util util = new Util(mActivity.getApplicationContext());
			util.addPreference("login", "1");
			util.addPreference("user", user);
			util.addPreference("password", password);		
			util.addPreference("userType", result);
			
			// A NIP that equals "N/A" or is empty counts as unset.
			if(util.getPreference("nip").equals("N/A") || util.getPreference("nip").length() == 0)
				goToDefNIP();
			else
				goToRecargas();
			
			mActivity.finish();
			
		}else if (result.equals("false")){
			Toast.makeText(mActivity.getApplicationContext(), "Usuario o contraseña inválidos", Toast.LENGTH_LONG).show();
		}else if (result.equals("error")){
			Toast.makeText(mActivity.getApplicationContext(), "Servicio no disponible por el momento", Toast.LENGTH_SHORT).show();
		}
        
		
        // Runs after every outcome: success, bad credentials or error.
        Button btnEntrar = (Button)mActivity.findViewById(R.id.btnLogin);
        btnEntrar.setText("Entrar");
        btnEntrar.setEnabled(true);
	
	}
	
	private String loginCore(String... params){
		
		SoapObject request = new SoapObject(Parametros.NAMESPACE, METHOD_NAME);
		
		user = params[0].replaceAll("\\s","");
		password = params[1].replaceAll("\\s","");
		
        request.addProperty("usuario", user);            
        request.addProperty("password", password);
        
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        
        // The second argument is the timeout in milliseconds, 10 seconds here.
        HttpTransportSE se = new HttpTransportSE(Parametros.URL, 10000);
        String res;
        
        try{
        	
        	se.call(SOAP_ACTION, envelope);
        	SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
            // The .NET service wraps the return value in a property named after the method plus
            // "Result", here "ChkPasswordResult".
            res = resultsRequestSOAP.getPropertySafely(METHOD_NAME + "Result").toString();
            Log.i("Resultado login: ", res);
            
        }catch(Exception ex){
        	res = "error";
        	ex.printStackTrace();
        }
        
		return res;
	}
	
	public void goToRecargas(){
		Intent recargasActivity = new Intent(mActivity.getApplicationContext(), RecargasActivity.class);
		// Starting an activity from the application context rather than from an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		recargasActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		recargasActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.getApplicationContext().startActivity(recargasActivity);
	}
	
	public void goToDefNIP(){
		Intent defNIPActivity = new Intent(mActivity.getApplicationContext(), DefineNIPActivity.class);
		defNIPActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
		defNIPActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mActivity.getApplicationContext().startActivity(defNIPActivity);
	}	
	
}
