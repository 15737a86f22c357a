// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.PogoException: only the members this back end calls.
package com.norbevia.pogo.pdk;

/**
 * A handler failed to configure itself or to handle a request.
 */
public class PogoException extends Exception {

	public PogoException(String message) {
		super(message);
	}

	public PogoException(String message, Throwable cause) {
		super(message, cause);
	}
}
