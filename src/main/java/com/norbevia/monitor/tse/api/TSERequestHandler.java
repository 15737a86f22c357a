/*
 * Base class for the TSE request handlers; it holds the message context and the request's header
 * and sends responses. A subclass's process reads the request envelope and sets header.
 * buildResponse then puts the returned element into a new envelope built from that header and
 * sends it through setEnvelope, which logs it, fills the response properties and calls respond.
 * The namespace and QName constants identify the invoke element types that can appear under a
 * task's onRun.
 */
package com.norbevia.monitor.tse.api;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.mail.internet.InternetHeaders;
import javax.xml.namespace.QName;

import org.dom4j.Element;
import org.dom4j.Namespace;

public abstract class TSERequestHandler {

	/**
	 * Used both as the context's response name and as the argument to respond, so the two stay in
	 * step.
	 */
	protected static final String RESPONSE_NAME = "response";

	public static final Namespace NS_XTS = Namespace
			.get("xts","http://www.ibm.com/xmlns/prod/norbevia/internal/tse/xts");
	public static final Namespace NS_BUS = Namespace
			.get("hts","http://www.ibm.com/xmlns/prod/norbevia/internal/tse/bus");
	public static final Namespace NS_JAVA = Namespace
			.get("java","http://www.ibm.com/xmlns/prod/norbevia/internal/tse/java");
	public static final Namespace NS_MS = Namespace
			.get("ms","http://www.ibm.com/xmlns/prod/norbevia/internal/tse/ms");

	/**
	 * QName.equals compares only namespace URI and local part, so the prefixes given here do not
	 * affect matching in buildTask.
	 */
	public static final QName INVOKE_XTS_QNAME = new QName(NS_XTS.getURI(),
			"invokeXts", NS_XTS.getPrefix());
	public static final QName INVOKE_BUS_QNAME = new QName(NS_BUS.getURI(),
			"invokeBus", NS_BUS.getPrefix());
	public static final QName INVOKE_JAVA_QNAME = new QName(NS_JAVA.getURI(),
			"invokeJava", NS_JAVA.getPrefix());
	public static final QName INVOKE_MS_QNAME = new QName(NS_MS.getURI(),
	    "invokeMs", NS_MS.getPrefix());
	
	protected MessageContext mc;
	
	/**
	 * Null until a subclass's process or setHeader sets it; buildResponse builds the reply
	 * envelope from it.
	 */
	protected BiBusHeader header;

	public TSERequestHandler(MessageContext mc) {
		this.mc = mc;
	}

	/**
	 * Call after process so header is set; the response element must have no parent, because dom4j
	 * refuses to add a node that already belongs to another branch.
	 */
	public void buildResponse(MessageContext mc, Element response)
			throws Exception {
		if (response != null) {
			BIBusEnvelope m_env = BiBusUtilities.getHeadedEnvelope(header);

			Element m_body = m_env.getBody();
			m_body.add(response);
			setEnvelope(mc, m_env);
		} else {
			throw new Exception("Null response from service.");
		}
	}

	/**
	 * An IOException from respond is logged at ERROR and not rethrown, so the caller gets no
	 * signal that sending failed.
	 */
	protected void setEnvelope(MessageContext mc, BIBusEnvelope envelope) {
		try {
			outputBIBusEnvelope(envelope,
					I18NCode.MSG_SOAP_ENVELOPE_RESPONSE);

			fillMessageContext(mc, envelope);
			mc.respond(TSERequestHandler.RESPONSE_NAME);
		} catch (IOException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(
					SDSLevel.ERROR, I18NCode.MSG_BALTIC_HANDLER_FAILED_TO_RESPOND,
					new String[] { "" + e.getMessage() });
		}
	}

	private void fillMessageContext(MessageContext messageContext,
			BIBusEnvelope responseEnvelope) {
		// Both capitalisations of the fault element are checked; either one present gives status
		// 500 instead of 200.
		Element bigFault = responseEnvelope.getBody().element("Fault");
		Element littleFault = responseEnvelope.getBody().element("fault");
		messageContext.setResponseName(TSERequestHandler.RESPONSE_NAME);
		messageContext.setProperty("response.envelope",
				responseEnvelope);
		if (bigFault == null && littleFault == null) {
			messageContext
					.setProperty(
							"response.status_code",
							"200");
			messageContext.setProperty(
					"response.status_msg", "OK");
		} else {
			messageContext.setProperty("response.status_code", "500");
			messageContext.setProperty("response.status_msg",
					"Internal Server error");
		}
		InternetHeaders headers = new InternetHeaders();
		headers.setHeader("Content-Type", "text/xml");
		messageContext.setProperty("response.headers",
				headers);
		// Boundary and attachments are cleared, so the response goes out as a single text/xml
		// body.
		messageContext.setProperty(
				"response.boundary", null);
		messageContext.setProperty(
				"response.attachments", null);
	}

	private void outputBIBusEnvelope(BIBusEnvelope envelope,
			I18NCode messageCode) {
		// The envelope is serialized only when the audit logger is at INFO, which avoids that cost
		// otherwise.
		if (SDSLogger.getLogger(JSMCommonCategory.AUDIT_REQUEST).isLoggingAt(
				SDSLevel.INFO)) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				envelope.writeAsXML(baos);
				// The bytes are decoded as UTF-8 before being logged as the message parameter.
				String requestString = baos.toString("UTF-8");
				SDSLogger.getLogger(JSMCommonCategory.AUDIT_REQUEST).log(
						SDSLevel.INFO, messageCode,
						new String[] { requestString });
			} catch (java.io.IOException ex) {
				SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(
						"Exception logging debug " + ex.getMessage());
			}
		}
	}

	public BiBusHeader getHeader() {
		return header;
	}

	public void setHeader(BiBusHeader header) {
		this.header = header;
	}
}
