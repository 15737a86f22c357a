// Stand-in for the dispatcher SDK type com.norbevia.pogo.monitoring.RequestReporter: only the members this back end calls.
package com.norbevia.pogo.monitoring;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the requests reported to it.
 */
public class RequestReporter {

	private final AtomicLong m_requestCount = new AtomicLong();

	public void requestReported() {
		m_requestCount.incrementAndGet();
	}

	public long getRequestCount() {
		return m_requestCount.get();
	}
}
