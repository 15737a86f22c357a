// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.PogoEngine: only the members this back end calls.
package com.norbevia.pogo.pdk;

/**
 * The dispatcher engine (one per process): it knows the handlers through its handler pool and is handed to each
 * handler's compose step.
 */
public class PogoEngine {

	private static final PogoEngine s_instance = new PogoEngine();

	private final HandlerPool m_handlerPool = new HandlerPool();

	private PogoEngine() {
	}

	public static PogoEngine getInstance() {
		return s_instance;
	}

	public HandlerPool getHandlerPool() {
		return m_handlerPool;
	}
}
