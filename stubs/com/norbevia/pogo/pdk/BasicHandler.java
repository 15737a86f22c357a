// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.BasicHandler: only the members this back end calls.
package com.norbevia.pogo.pdk;

import org.dom4j.Element;

/**
 * Base of the handlers: it holds the handler's name and its own configuration element (both given by the
 * dispatcher after the no-arg construction), and hands compose and invoke on to compose_impl and invokeImpl.
 * The other lifecycle steps do nothing unless a handler overrides them.
 */
public abstract class BasicHandler implements Handler {

	private String m_name;

	private Element m_config;

	private boolean m_startable = true;

	protected BasicHandler(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	/**
	 * @return the handler's element of the dispatcher settings (its parameters), or null
	 */
	public Element getConfig() {
		return m_config;
	}

	public void setConfig(Element config) {
		m_config = config;
	}

	/**
	 * Called by a handler whose start failed: the dispatcher does not route requests to it.
	 */
	protected void flagNotStartable() {
		m_startable = false;
	}

	public boolean isStartable() {
		return m_startable;
	}

	public void compose(PogoEngine engine) throws PogoException {
		compose_impl(engine);
	}

	public void invoke(MessageContext mc) throws PogoException {
		invokeImpl(mc);
	}

	public void compose_impl(PogoEngine engine) throws PogoException {
	}

	public abstract void invokeImpl(MessageContext mc) throws PogoException;

	public void configure(Configuration configuration) {
	}

	public void reconfigure(Configuration configuration) {
	}

	public void initialize() {
	}

	public void start() {
	}

	public void allServicesStarted() {
	}

	public void suspend(boolean immediately) {
	}

	public void resume() {
	}

	public void stop() {
	}

	public void dispose() {
	}
}
