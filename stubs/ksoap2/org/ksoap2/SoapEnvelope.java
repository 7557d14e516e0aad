// Stand-in for the SOAP envelope of ksoap2-android, which no reachable registry serves:
// only the members that the app calls, written from its callers (see README, "Stand-ins").
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract and ignoring its version in this stub, unlike ksoap2, whose concrete class keeps the
 * version and picks namespaces from it.
 */
public abstract class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** What the server answered: the first element of the Body. */
	public Object bodyIn;
	/** What is sent: the request's SoapObject. */
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written, the version that the app asks for. */
	protected SoapEnvelope(int version) {
	}

	/** The envelope that holds bodyOut, as bytes in UTF-8. */
	public abstract byte[] createRequestData() throws IOException;

	/** Reads a reply envelope into bodyIn. */
	public abstract void parseResponse(InputStream in) throws IOException;
}
