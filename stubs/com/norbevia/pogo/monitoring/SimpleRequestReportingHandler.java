// Stand-in for the dispatcher SDK type com.norbevia.pogo.monitoring.SimpleRequestReportingHandler: only the members this back end calls.
package com.norbevia.pogo.monitoring;

import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.MessageContext;

/**
 * A handler placed before a service that reports each request it passes to its RequestReporter.
 */
public class SimpleRequestReportingHandler extends BasicHandler {

	private final RequestReporter m_requestReporter = new RequestReporter();

	public SimpleRequestReportingHandler() {
		super(null);
	}

	public RequestReporter getRequestReporter() {
		return m_requestReporter;
	}

	public void invokeImpl(MessageContext mc) {
		m_requestReporter.requestReported();
	}
}
