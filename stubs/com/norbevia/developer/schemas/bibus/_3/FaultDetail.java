// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.FaultDetail: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class FaultDetail implements java.io.Serializable {
	private FaultDetailMessage[] message;

	public FaultDetail() {
	}

	public FaultDetailMessage[] getMessage() {
		return message;
	}

	public void setMessage(FaultDetailMessage[] message) {
		this.message = message;
	}
}
