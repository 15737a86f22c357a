// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.FaultDetailMessage: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class FaultDetailMessage implements java.io.Serializable {
	private String message;

	public FaultDetailMessage() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
