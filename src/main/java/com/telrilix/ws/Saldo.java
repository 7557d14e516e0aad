/*
 * Fetches the account balance with the SOAP GetBalance method and shows it on RecargasActivity.
 * The parameters are the user, the password, and "true" or "false" for whether to warn when
 * loading fails. The reply's result string is parsed as XML, and the text of its first "global"
 * element becomes the balance; any failure leaves a "No disponible" marker. onPostExecute formats
 * the value to two decimals, stores it in the activity's saldo field, updates the loading flags
 * and shows a toast on failure when asked to.
 */
package com.telrilix.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.telrilix.telrilix.RecargasActivity;
import com.telrilix.telrilix2.R;
import com.telrilix.util.Parametros;
import com.telrilix.util.Util;

import java.text.DecimalFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;

public class Saldo  extends AsyncTask<String, Void, String[]> {

        private static final String METHOD_NAME = "GetBalance";
        private static final String SOAP_ACTION = "http://ws-namespace.example/" + METHOD_NAME;
        private String user;
        private String password;
        /**
         * Overwritten from the third parameter; Boolean.parseBoolean gives false for anything but
         * "true" in any case.
         */
        private Boolean showNotifNoSaldos = true;

        public Context context;
        private RecargasActivity mActivity;
        public boolean isTelcelSaldosLoaded = false;
        public boolean isMultiSaldosLoaded = false;
        public boolean loadingSaldos = true;

        public Saldo(Context ctx, RecargasActivity activity){
            this.context=ctx;
            this.mActivity=activity;
        }

        @Override
        protected String[] doInBackground(String... params) {

            mActivity.setLoadingSaldos(true);
            // Slot 0 holds the balance; this task never fills slot 1, so it keeps the placeholder.
            String[] saldos = new String[2];
            String saldo = "No Disponible";
            saldos[0] = saldo; //Multi
            saldos[1]= saldo;

            SoapObject request = new SoapObject(Parametros.NAMESPACE, METHOD_NAME);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            user = params[0].replaceAll("\\s","");
            password = params[1].replaceAll("\\s","");

            showNotifNoSaldos = Boolean.parseBoolean(params[2]);

            request.addProperty("user", user);
            request.addProperty("password", password);

            envelope.bodyOut = request;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE se = new HttpTransportSE(Parametros.URL, 20000);

            try{
                //Obtencion Saldo Multi
                se.call(SOAP_ACTION, envelope);
                SoapObject resultsRequestSOAP =  (SoapObject) envelope.bodyIn;
                Document respuestaXML = new Util(context).parseXML(resultsRequestSOAP.getPropertySafely(METHOD_NAME + "Result").toString());
                if(respuestaXML != null){
                    // When parseXML returns null this is skipped and the placeholder stays.
                    saldo = respuestaXML.getElementsByTagName("global").item(0).getTextContent();
                    saldos[0] = saldo;
                }
                Log.i("XML Multi: ", resultsRequestSOAP.toString());

            }catch(Exception ex){
                // This marker differs in case from the initial "No Disponible", but onPostExecute
                // compares ignoring case, so both mean unavailable.
                saldos[0] = "No disponible";
                ex.printStackTrace();
            }

            return saldos;
        }

        @Override
        protected void onPostExecute(String[] result) {

            DecimalFormat df = new DecimalFormat("0.00");
            boolean ok = true;
            mActivity.setLoadingSaldos(false);

            //Saldo Multi
            TextView txtSaldo = (TextView) mActivity.findViewById(R.id.text_saldo);

            if(!result[0].equalsIgnoreCase("No disponible")){
                // The format's decimal separator follows the default locale, so commas are
                // replaced; for example 150.5 becomes "150.50", and "150,50" under a comma locale
                // also ends as "150.50".
                String saldo = df.format(Double.parseDouble(result[0])).replace(",", ".");
                txtSaldo.setText("Saldo: $ "+ saldo);
                mActivity.saldo = saldo; //Almacenamiento saldo

                mActivity.setMultiSaldosLoaded(true);//Bandera

            } else {
                mActivity.setMultiSaldosLoaded(false);
                txtSaldo.setText("Saldo: No disponible");
                ok = false;
            }

            if(!ok)
                if(showNotifNoSaldos)
                    mActivity.showAToastLong("No se pudo cargar el saldo, intente nuevamente desde: Menu -> Actualizar saldos");

            // Set after every attempt, successful or not, so it marks the attempt as finished
            // rather than the balance as loaded.
            mActivity.isSaldosLoaded = true;
        }
    }
