// Stand-in for ksoap2-android's SoapSerializationEnvelope, which no reachable registry serves:
// builds a SOAP 1.1 envelope with DOM and reads the reply with DOM (see README, "Stand-ins").
package org.ksoap2.serialization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style: the method's children are in the method's namespace, not in none. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	public byte[] createRequestData() throws IOException {
		try {
			Document doc = newFactory().newDocumentBuilder().newDocument();
			Element envelope = doc.createElementNS(ENV, "soap:Envelope");
			Element body = doc.createElementNS(ENV, "soap:Body");
			doc.appendChild(envelope).appendChild(body);
			SoapObject request = (SoapObject) bodyOut;
			body.appendChild(write(doc, request, request.namespace));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new IOException("No se pudo escribir el sobre SOAP", e);
		}
	}

	private Element write(Document doc, SoapObject object, String namespace) {
		Element element = doc.createElementNS(namespace, object.name);
		String childNamespace = dotNet ? namespace : null;
		for (int i = 0; i < object.names.size(); i++) {
			Object value = object.values.get(i);
			if (value instanceof SoapObject) {
				element.appendChild(write(doc, (SoapObject) value, childNamespace));
			} else {
				Element child = doc.createElementNS(childNamespace, object.names.get(i));
				child.setTextContent(String.valueOf(value));
				element.appendChild(child);
			}
		}
		return element;
	}

	@Override
	public void parseResponse(InputStream in) throws IOException {
		Element body;
		try {
			Document doc = newFactory().newDocumentBuilder().parse(in);
			body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("La respuesta no es un sobre SOAP", e);
		}
		Element first = body == null ? null : firstElement(body);
		if (first == null)
			throw new IOException("La respuesta no trae cuerpo SOAP");
		// A Fault is thrown in this stub as a plain IOException, unlike ksoap2, which parses it
		// into a SoapFault kept in bodyIn.
		if ("Fault".equals(first.getLocalName()))
			throw new IOException("SOAP Fault: " + first.getTextContent().trim());
		bodyIn = read(first);
	}

	/** An element with element children becomes a SoapObject, a leaf its text. */
	private static Object read(Element element) {
		// A leaf element gives a plain String in this stub, unlike ksoap2, which gives a
		// SoapPrimitive.
		if (firstElement(element) == null)
			return element.getTextContent();
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				object.addProperty(n.getLocalName(), read((Element) n));
		return object;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static DocumentBuilderFactory newFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory;
	}
}
