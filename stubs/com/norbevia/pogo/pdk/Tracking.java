// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.Tracking: only the members this back end calls.
package com.norbevia.pogo.pdk;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.dom4j.Element;

/**
 * Request tracking of this dispatcher: request ids are made of the dispatcher's base name and a counter.
 */
public class Tracking {

	private static final Tracking s_instance = new Tracking();

	private final String m_requestIDBaseName = UUID.randomUUID().toString();

	private final AtomicLong m_requestCount = new AtomicLong();

	private Tracking() {
	}

	public static Tracking getInstance() {
		return s_instance;
	}

	/**
	 * @return the id of this dispatcher, the base of the request ids it makes
	 */
	public String getRequestIDBaseName() {
		return m_requestIDBaseName;
	}

	/**
	 * Puts a request context (a request id of this dispatcher) into a tracking element of a bus header.
	 *
	 * @param tracking   the tracking element
	 * @param newRequest true to replace a request context the element already has
	 * @param passportID the passport the request runs under (not part of the id)
	 */
	public void prepareRequestContext(Element tracking, boolean newRequest, String passportID) {
		Element requestContext = tracking.element(BIBusEnvelope.BUS_REQUEST_CONTEXT.getName());
		if (requestContext == null) {
			requestContext = tracking.addElement(BIBusEnvelope.BUS_REQUEST_CONTEXT);
		} else if (!newRequest && requestContext.getTextTrim().length() > 0) {
			return;
		}
		requestContext.setText(m_requestIDBaseName + ":" + m_requestCount.incrementAndGet());
	}
}
