// Stand-in for ksoap2-android's SoapObject, which no reachable registry serves:
// an element of a SOAP message, with its children in order (see README, "Stand-ins").
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** A child: a SoapObject, or any value sent as its text. */
	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	/** The first child of that name (a SoapObject or its text), or null when there is none. */
	public Object getPropertySafely(String name) {
		// A name that is absent gives null in this stub, unlike ksoap2, which returns a
		// NullSoapObject.
		int index = names.indexOf(name);
		return index < 0 ? null : values.get(index);
	}
}
