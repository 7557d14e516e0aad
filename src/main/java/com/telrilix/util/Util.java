/*
 * Helpers shared by the screens. They store string preferences in the private "recargas"
 * SharedPreferences file, check connectivity, list the fixed recharge amounts for each carrier,
 * parse XML and format money. The preference and network methods use the Context passed to the
 * second constructor; the other helpers read no state.
 */
package com.telrilix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class Util {

	private static final String PREFERENCIAS = "recargas";
	private Context context;

	public Util() {
	}

	public Util(Context context) {
		this.context = context;
	}

	// Devuelve "N/A" cuando la preferencia no se ha guardado
	public String getPreference(String key) {
		return preferencias().getString(key, "N/A");
	}

	public void addPreference(String key, String value) {
		// commit writes synchronously, so the next getPreference call sees the value, which the
		// tests rely on right after addPreference.
		preferencias().edit().putString(key, value).commit();
	}

	private SharedPreferences preferencias() {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network, so it counts as unavailable.
		return red != null && red.isConnected();
	}

	// Montos en pesos enteros que vende cada compañía (los nombres de companias_array)
	public String[] getMontosByCompania(String compania) {
		// Matching ignores case. An unknown carrier gets an empty array rather than null, so
		// callers can still size a list from it.
		if (compania.equalsIgnoreCase("Telcel"))
			return new String[] { "10", "20", "30", "50", "100", "150", "200", "300", "500" };
		else if (compania.equalsIgnoreCase("Movistar") || compania.equalsIgnoreCase("Iusa / Unefon"))
			return new String[] { "20", "30", "50", "100", "150", "200", "300", "500" };
		else if (compania.equalsIgnoreCase("Nextel"))
			return new String[] { "30", "50", "100", "200", "500" };
		return new String[0];
	}

	// Devuelve null cuando el texto no es XML
	public Document parseXML(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	// "1500" -> "$ 1500.00"
	public String formateaSaldo(String saldo) {
		// Locale.US forces a dot as the decimal separator. A saldo that is not a number throws
		// NumberFormatException to the caller.
		return "$ " + String.format(Locale.US, "%.2f", Double.parseDouble(saldo));
	}
}
