// Stand-in for the dispatcher SDK type com.norbevia.pogo.async.AsyncContext: only the members this back end calls.
package com.norbevia.pogo.async;

/**
 * The state of one asynchronous conversation: its id and the object the service keeps for it between requests.
 */
public interface AsyncContext {

	String getConversationID();

	Object getContextObj();

	void setContextObj(Object contextObj);
}
