// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.Handler: only the members this back end calls.
package com.norbevia.pogo.pdk;

/**
 * A handler the dispatcher hosts. The dispatcher runs, in this order: compose, configure, initialize, start and,
 * once every handler has started, allServicesStarted; then invoke for each request; and suspend/resume, stop and
 * dispose when it shuts down.
 */
public interface Handler {

	String getName();

	void compose(PogoEngine engine) throws PogoException;

	void configure(Configuration configuration);

	void reconfigure(Configuration configuration);

	void initialize();

	void start();

	void allServicesStarted();

	void invoke(MessageContext mc) throws PogoException;

	void suspend(boolean immediately);

	void resume();

	void stop();

	void dispose();
}
