// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.HandlerPool: only the members this back end calls.
package com.norbevia.pogo.pdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The handlers of the dispatcher, by name, in the order they were added.
 */
public class HandlerPool {

	private final Map<String, Handler> m_handlers = new LinkedHashMap<String, Handler>();

	public synchronized void add(Handler handler) {
		m_handlers.put(handler.getName(), handler);
	}

	/**
	 * @return the handler of that name, or null
	 */
	public synchronized Handler find(String name) {
		return m_handlers.get(name);
	}

	public synchronized List<Handler> getHandlers() {
		return new ArrayList<Handler>(m_handlers.values());
	}
}
