// Stand-in for the dispatcher SDK type com.norbevia.pogo.async.Asyncable: only the members this back end calls.
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

/**
 * A handler that can run some of its requests as asynchronous conversations.
 */
public interface Asyncable {

	/**
	 * @return the AsyncService that runs this request, or null to have the handler's invoke run it
	 */
	AsyncService getAsyncRequest(MessageContext context);
}
