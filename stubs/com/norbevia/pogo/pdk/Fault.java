// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.Fault: only the members this back end calls.
package com.norbevia.pogo.pdk;

/**
 * A fault a handler sets on the MessageContext instead of a response; the dispatcher answers the request with it.
 */
public class Fault {

	private final String m_faultString;

	public Fault(String faultString) {
		m_faultString = faultString;
	}

	public String getFaultString() {
		return m_faultString;
	}
}
