// Stand-in for the dispatcher SDK type com.norbevia.pogo.pdk.SOAPException: only the members this back end calls.
package com.norbevia.pogo.pdk;

/**
 * A text could not be read as a SOAP envelope.
 */
public class SOAPException extends Exception {

	public SOAPException(String message, Throwable cause) {
		super(message, cause);
	}
}
