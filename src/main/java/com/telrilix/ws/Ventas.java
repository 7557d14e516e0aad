/*
 * Fetches a transaction report from a SOAP web service on a background thread and shows it in the
 * hosting activity's list. doInBackground strips whitespace from the user, password and date
 * parameters, and getReport sends them as a GetTransactions request, returning the result text or
 * "error". onPostExecute runs on the UI thread: it dismisses the progress dialog, then shows a
 * single placeholder row when the network is down or the reply is "nada" or "error". Otherwise
 * fillList parses each tr element into a row map, binds the list, and passes a spent total to the
 * activity's setSaldos.
 */
package com.telrilix.ws;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrilix.telrilix2.R;
import com.telrilix.util.LazyAdapter;
import com.telrilix.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Must be executed with at least three string parameters in the order user, password, date; fewer
 * throws ArrayIndexOutOfBoundsException, and a null one throws at replaceAll.
 */
public class Ventas extends AsyncTask<String, Void, String> {

	public static final String KEY_ROOT = "root";
	/**
	 * Each row element is expected to hold one child for each of the other keys; parsing reads
	 * only the first match of each.
	 */
	public static final String KEY_ROW = "tr"; // parent node
	public static final String KEY_ID = "id";
	public static final String KEY_DATE = "date";
	public static final String KEY_AMOUNT = "amount";
	public static final String KEY_CIA = "cia";
	public static final String KEY_CEL = "cel";
	public static final String KEY_RES = "res";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_AUT = "aut";
	public static final String KEY_USER = "usr";

	public Context context;
	private ProgressDialog pd;

	Util util = null;
	LazyAdapter adapter;
	ListView list;
	Boolean isTelcel = false;
	String resultReportTelcel = "";
	/**
	 * Filled only by onPostExecute's placeholder paths; when it is non-null, fillList shows it
	 * instead of parsing the reply.
	 */
	ArrayList<HashMap<String, String>> listData = null;

	private String user;
	private String password;
	private String fecha;
	String saldoActual;

	/**
	 * Supplies the list, text views, createDialog and setSaldos, so it is only touched from
	 * UI-thread methods.
	 */
	public com.telrilix.telrilix.Ventas mActivity;

	// Constructor
	public Ventas(Context c, com.telrilix.telrilix.Ventas activity,
			ProgressDialog progressDialog, String saldoActual) {
		this.context = c;
		this.mActivity = activity;
		this.pd = progressDialog;
		this.saldoActual = saldoActual;

		util = new Util(context);
	}

	private static final String SOAP_ACTION = "http://soapns.example/GetTransactions";
	private static final String METHOD_NAME = "GetTransactions";

	@Override
	protected String doInBackground(String... params) {
		// Removes every whitespace character, inner ones included, so "ab c" is sent as "abc".
		this.user = params[0].replaceAll("\\s", "");
		this.password = params[1].replaceAll("\\s", "");
		this.fecha = params[2].replaceAll("\\s", "");

		return getReport();
	}

	public String getReport() {
		String res;
		SoapObject request = new SoapObject("http://soapns.example/", METHOD_NAME);
		request.addProperty("user", this.user);
		request.addProperty("password", this.password);
		request.addProperty("ddMMyyyy", this.fecha);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		// Makes ksoap2 encode the request in the form .NET asmx services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// The endpoint can be overridden with the system property telrilix.url.ventas; the timeout
		// is 15000 ms.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(
				System.getProperty("telrilix.url.ventas", "https://www.portal-ventas.example/multi/Ventas/machine.asmx"), 15000);

		try {
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			res = result.getPropertySafely("GetTransactionsResult").toString();

			Log.i("Datos reporte2: ", "Usuario: " + this.user + " Fecha: "
					+ this.fecha);

			Log.i("Resultado reporte: ", res);
		} catch (Exception exception) {
			// Any failure, whether a timeout, a SOAP fault or a cast of bodyIn, collapses into the
			// single marker "error" that onPostExecute checks.
			res = "error";
			exception.printStackTrace();
		}

		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		pd.dismiss();

		// Connectivity is checked only after the call has finished, so a reply that arrived is
		// still discarded if the network is down now.
		if (!util.isNetworkAvailable()) {
			Toast.makeText(
					mActivity.getApplicationContext(),
					"Parece que no está conectado, intente de nuevo más tarde",
					Toast.LENGTH_SHORT).show();

			listData = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> mapEmpty = new HashMap<String, String>();
			// A row whose id is "-1" is the same marker parseXML adds for an empty report.
			mapEmpty.put(KEY_ID, "-1");
			listData.add(mapEmpty);
			((ListView) mActivity.findViewById(android.R.id.list)).setAdapter(new LazyAdapter(mActivity, listData));

		} else {
			if (result.equalsIgnoreCase("nada")
					|| result.equalsIgnoreCase("error")) {
				mActivity
						.createDialog(
								"Listado de ventas",
								"El listado de ventas no está disponible por el momento, intente más tarde",
								"Aceptar", false);

				listData = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapEmpty = new HashMap<String, String>();
				mapEmpty.put(KEY_ID, "-1");
				listData.add(mapEmpty);
				((ListView) mActivity.findViewById(android.R.id.list)).setAdapter(new LazyAdapter(mActivity, listData));
			} else {
				fillList(result);
				pd.dismiss();
			}

		}
	}

	private ArrayList<HashMap<String, String>> parseXML(String string) {

		ArrayList<HashMap<String, String>> listaVentas = new ArrayList<HashMap<String, String>>();

		Document doc = util.parseXML(string);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		// looping through all row nodes <tr>, last first

		for (int i = nl.getLength() - 1; i >= 0; i--) {

			// creating new HashMap
			HashMap<String, String> map = new LinkedHashMap<String, String>();
			// Rows are added in reverse document order: A, B, C in the XML become C, B, A in the
			// list. A row missing any of the eight children makes item(0) null and throws.
			Element e = (Element) nl.item(i);
			// adding each child node to HashMap key => value
			map.put(KEY_ID, e.getElementsByTagName(KEY_ID).item(0)
					.getTextContent());
			map.put(KEY_DATE, e.getElementsByTagName(KEY_DATE).item(0)
					.getTextContent());
			map.put(KEY_AMOUNT, e.getElementsByTagName(KEY_AMOUNT).item(0)
					.getTextContent());
			map.put(KEY_CIA, e.getElementsByTagName(KEY_CIA).item(0)
					.getTextContent());
			map.put(KEY_CEL, e.getElementsByTagName(KEY_CEL).item(0)
					.getTextContent());
			map.put(KEY_RES, e.getElementsByTagName(KEY_RES).item(0)
					.getTextContent());

			// Decodes HTML in the comments, so entities and tags become plain text, e.g. "&amp;"
			// turns into "&".
			map.put(KEY_COMMENTS, Html.fromHtml(
					e.getElementsByTagName(KEY_COMMENTS).item(0)
							.getTextContent()).toString());

			map.put(KEY_AUT, e.getElementsByTagName(KEY_AUT).item(0)
					.getTextContent());

			// adding HashList to ArrayList
			listaVentas.add(map);
		}

		// An empty report still yields one row, the "-1" marker, so the list is never bound to an
		// empty data set.
		if (nl.getLength() == 0) {
			HashMap<String, String> mapEmpty = new HashMap<String, String>();
			mapEmpty.put(KEY_ID, "-1");
			listaVentas.add(mapEmpty);
		}

		return listaVentas;

	}

	private int getSaldoGastado(String string) {

		int sum = 0;

		Document doc = util.parseXML(string);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		// sums the amount of every successful or authorized row

		for (int i = nl.getLength() - 1; i >= 0; i--) {
			Element e = (Element) nl.item(i);
			String amount = e.getElementsByTagName(KEY_AMOUNT).item(0)
					.getTextContent();
			String comments = e.getElementsByTagName(KEY_COMMENTS).item(0)
					.getTextContent();
			String aut = e.getElementsByTagName(KEY_AUT).item(0)
					.getTextContent();

			// Counts a row when its raw, undecoded comments contain "OK" or "00" or aut is not
			// "0". Rows (50,"OK","0"), (20,"ERR","0") and (30,"ERR","7") sum to 80. Amounts must
			// be whole numbers; "50.00" throws NumberFormatException.
			if (comments.contains("OK") || comments.contains("00")
					|| !aut.equals("0"))
				sum = sum + Integer.parseInt(amount);

		}

		if (nl.getLength() == 0) {
			sum = 0;
		}

		return sum;

	}

	public void fillList(String string) {

		Log.i("XML VENTAS: ", string);

		list = (ListView) mActivity.findViewById(android.R.id.list);

		// Uses the placeholder data if already set; otherwise it parses the XML.
		adapter = new LazyAdapter(mActivity,
				(listData != null) ? listData : parseXML(string));
		list.setAdapter(adapter);

		// listening to single list item on click
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each row layout from LazyAdapter must contain R.id.message, whose text becomes
				// the dialog body.
				String message = ((TextView) view
						.findViewById(R.id.message)).getText().toString();
				mActivity.createDialog("Resultado", message,
						"Aceptar", null);
			}
		});

		final TextView xmlView = (TextView) mActivity
				.findViewById(R.id.view_xml);
		// Shows the raw XML reply unchanged.
		xmlView.setText(string);

		// Parses the same XML a second time; a total of 80 is shown as "$ 80.00".
		mActivity.setSaldos(saldoActual,
				"$ " + getSaldoGastado(string) + ".00");

	}

}
