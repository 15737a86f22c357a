// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.BIBusEnvelope: only the members this back end calls.
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * A SOAP 1.1 envelope of the bus, as a dom4j document:
 * <pre>
 * SOAP-ENV:Envelope
 *   SOAP-ENV:Header
 *     bus:biBusHeader (CAM/CAMPassport/id, CAM/CAMProtect, tracking/requestContext, ...)
 *     (other header blocks)
 *   SOAP-ENV:Body
 *     (the operation, or SOAP-ENV:Fault with faultcode, faultstring, detail)
 * </pre>
 * The Envelope declares the prefixes SOAP-ENV, SOAP-ENC, xsd, xsi and bus, so values such as
 * {@link #SOAP_ENC_ARRAY} can be used in attributes anywhere in it.
 */
public class BIBusEnvelope {

	public static final Namespace NS_SOAP_ENV = Namespace.get("SOAP-ENV", "http://schemas.xmlsoap.org/soap/envelope/");
	public static final Namespace NS_SOAP_ENC = Namespace.get("SOAP-ENC", "http://schemas.xmlsoap.org/soap/encoding/");
	public static final Namespace NS_XSD = Namespace.get("xsd", "http://www.w3.org/2001/XMLSchema");
	public static final Namespace NS_XSI = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	public static final Namespace NS_BUS = Namespace.get("bus", "http://developer.norbevia.com/schemas/bibus/3/");

	/** xsi:type value of a SOAP-encoded array */
	public static final String SOAP_ENC_ARRAY = "SOAP-ENC:Array";
	/** the attribute giving the item type and size of a SOAP-encoded array */
	public static final QName SOAP_ENC_ARRAYTYPE = new QName("arrayType", NS_SOAP_ENC);
	/** xsi:type value of a string */
	public static final String XSD_STRING = "xsd:string";

	/** children of the bus header (unqualified, as the bus encodes bean members) */
	public static final QName BUS_ENVIRONMENT_VARS = new QName("environmentVars");
	public static final QName BUS_FORM_FIELD_VARS = new QName("formFieldVars");
	public static final QName BUS_REQUEST_CONTEXT = new QName("requestContext");

	private static final QName ENVELOPE = new QName("Envelope", NS_SOAP_ENV);
	private static final QName HEADER = new QName("Header", NS_SOAP_ENV);
	private static final QName BODY = new QName("Body", NS_SOAP_ENV);
	private static final QName FAULT = new QName("Fault", NS_SOAP_ENV);
	private static final QName BIBUS_HEADER = new QName("biBusHeader", NS_BUS);
	private static final QName XSI_TYPE = new QName("type", NS_XSI);

	private final Document m_document;

	private Element m_header;

	private Element m_body;

	/**
	 * A new envelope with an empty header and body.
	 */
	public BIBusEnvelope() {
		this(DocumentHelper.createElement(HEADER));
	}

	/**
	 * A new envelope with the given header element (a detached SOAP-ENV:Header) and an empty body.
	 */
	public BIBusEnvelope(Element header) {
		Element envelope = DocumentHelper.createElement(ENVELOPE);
		m_document = DocumentHelper.createDocument(envelope);
		declareNamespaces(envelope);
		m_header = header;
		envelope.add(header);
		m_body = envelope.addElement(BODY);
	}

	/**
	 * Reads an envelope; a missing header or body is added empty. A SOAP-ENV:Body on its own (as a scheduled run
	 * keeps its request) is read as it is: it is the root and the body, with an empty detached header.
	 *
	 * @throws SOAPException when the text is not XML or its root is neither a SOAP envelope nor a SOAP body
	 */
	public BIBusEnvelope(Reader reader) throws SOAPException {
		try {
			SAXReader saxReader = new SAXReader();
			// SOAP messages never carry a DTD
			saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			m_document = saxReader.read(reader);
		} catch (DocumentException e) {
			throw new SOAPException("Error parsing SOAP envelope: " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new SOAPException("Error parsing SOAP envelope: " + e.getMessage(), e);
		}
		Element envelope = m_document.getRootElement();
		if (BODY.equals(envelope.getQName())) {
			m_header = DocumentHelper.createElement(HEADER);
			m_body = envelope;
			return;
		}
		if (!ENVELOPE.equals(envelope.getQName())) {
			throw new SOAPException("Not a SOAP envelope: " + envelope.getQualifiedName(), null);
		}
		declareNamespaces(envelope);
		m_header = envelope.element(HEADER);
		if (m_header == null) {
			m_header = DocumentHelper.createElement(HEADER);
			envelope.content().add(0, m_header);
		}
		m_body = envelope.element(BODY);
		if (m_body == null) {
			m_body = envelope.addElement(BODY);
		}
	}

	private static void declareNamespaces(Element envelope) {
		Namespace[] namespaces = { NS_SOAP_ENV, NS_SOAP_ENC, NS_XSD, NS_XSI, NS_BUS };
		for (int i = 0; i < namespaces.length; i++) {
			if (envelope.getNamespaceForPrefix(namespaces[i].getPrefix()) == null) {
				envelope.add(namespaces[i]);
			}
		}
	}

	public Element getEnvelope() {
		return m_document.getRootElement();
	}

	/**
	 * @return the SOAP-ENV:Header element (the one this envelope was made with, even once detached)
	 */
	public Element getHeader() {
		return m_header;
	}

	public Element getBody() {
		return m_body;
	}

	public Document getAsDocument() {
		return m_document;
	}

	/**
	 * @return the tracking element of the bus header, added (with the bus header) when missing
	 */
	public Element getTracking() {
		Element biBusHeader = m_header.element(BIBUS_HEADER.getName());
		if (biBusHeader == null) {
			biBusHeader = m_header.addElement(BIBUS_HEADER);
			biBusHeader.addAttribute(XSI_TYPE, "bus:biBusHeader");
		}
		Element tracking = biBusHeader.element("tracking");
		if (tracking == null) {
			tracking = biBusHeader.addElement("tracking");
		}
		return tracking;
	}

	/**
	 * @return the text of the bus header's tracking/requestContext, or null
	 */
	public String getTrackingRequestContext() {
		return headerText(new String[] { "tracking", BUS_REQUEST_CONTEXT.getName() });
	}

	/**
	 * @return the id of the passport in the bus header (CAM/CAMPassport/id), or null
	 */
	public String getPassportID() {
		return headerText(new String[] { "CAM", "CAMPassport", "id" });
	}

	/**
	 * @return the CAM/CAMProtect element of the bus header, or null
	 */
	public Element getCAMProtect() {
		return headerElement(new String[] { "CAM", "CAMProtect" });
	}

	private String headerText(String[] path) {
		Element element = headerElement(path);
		return element != null ? element.getText() : null;
	}

	private Element headerElement(String[] path) {
		Element element = m_header.element(BIBUS_HEADER.getName());
		for (int i = 0; element != null && i < path.length; i++) {
			element = element.element(path[i]);
		}
		return element;
	}

	/**
	 * Adds a SOAP-ENV:Fault to the body.
	 *
	 * @return the Fault element
	 */
	public Element createFaultElement(String faultCode, String faultString) {
		Element fault = m_body.addElement(FAULT);
		fault.addElement("faultcode").setText(faultCode);
		fault.addElement("faultstring").setText(faultString);
		return fault;
	}

	/**
	 * @return the detail element of the body's fault, added when missing; null when the body has no fault
	 */
	public Element getFaultDetail() {
		Element fault = m_body.element(FAULT.getName());
		if (fault == null) {
			return null;
		}
		Element detail = fault.element("detail");
		if (detail == null) {
			detail = fault.addElement("detail");
		}
		return detail;
	}

	/**
	 * @return the faultstring of the body's fault ("" when it has none), or null when the body has no fault
	 */
	public String getFaultString() {
		Element fault = m_body.element(FAULT.getName());
		if (fault == null) {
			return null;
		}
		Element faultString = fault.element("faultstring");
		return faultString != null ? faultString.getText() : "";
	}

	public void writeAsXML(OutputStream out) throws IOException {
		XMLWriter writer = new XMLWriter(out, new OutputFormat());
		writer.write(m_document);
		writer.flush();
	}

	public String toString() {
		return m_document.asXML();
	}
}
