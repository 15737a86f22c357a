// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.MessageContext: only the members this back end calls.
package com.norbevia.pogo.pdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One request going through the dispatcher: a map of properties. The request is property "request.envelope"
 * (a BIBusEnvelope); a handler answers by setting "&lt;response name&gt;.envelope" (with its response name) or
 * a Fault.
 */
public class MessageContext {

	private final Map<String, Object> m_properties = new HashMap<String, Object>();

	private String m_responseName;

	private Fault m_fault;

	public Object getProperty(String name) {
		synchronized (m_properties) {
			return m_properties.get(name);
		}
	}

	public void setProperty(String name, Object value) {
		synchronized (m_properties) {
			m_properties.put(name, value);
		}
	}

	public String getResponseName() {
		return m_responseName;
	}

	public void setResponseName(String responseName) {
		m_responseName = responseName;
	}

	/**
	 * Marks the response of the given name (property "&lt;name&gt;.envelope") as the one to send back.
	 */
	public void respond(String responseName) throws IOException {
		setResponseName(responseName);
	}

	public Fault getFault() {
		return m_fault;
	}

	public void setFault(Fault fault) {
		m_fault = fault;
	}
}
