// Stand-in for ksoap2-android's HttpTransportSE, which no reachable registry serves:
// POSTs the envelope with HttpURLConnection and reads the reply into it (see README, "Stand-ins").
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequestData();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int code = connection.getResponseCode();
			// Any status but 200, including 500, throws in this stub without reading the body,
			// unlike ksoap2, which parses a 500 reply for its SOAP fault.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " de " + url);
			try (InputStream in = connection.getInputStream()) {
				envelope.parseResponse(in);
			}
		} finally {
			connection.disconnect();
		}
	}
}
