// Stand-in for the dispatcher SDK type com.norbevia.pogo.async.AsyncService: only the members this back end calls.
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

/**
 * A request (or a later step of its conversation: wait, cancel, release) that a handler runs asynchronously;
 * made by Asyncable.getAsyncRequest, run by the dispatcher in place of the handler's invoke.
 */
public interface AsyncService {

	/**
	 * Runs the request; its reply (complete, or working/stillWorking with the conversation to wait on) is left
	 * in the MessageContext as a handler's response is.
	 */
	void invoke(MessageContext mc) throws PogoException;
}
