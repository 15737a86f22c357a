// Stand-in for the product library type com.norbevia.indications.LogAuditAccessIndication: only the members this back end calls.
package com.norbevia.indications;

/**
 * An audit record of a use of the product (e.g. a job or a job step run), as one message.
 */
public class LogAuditAccessIndication {

	private final String m_message;

	public LogAuditAccessIndication(String message) {
		m_message = message;
	}

	public String toString() {
		return m_message;
	}
}
