// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.CAMPassport: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class CAMPassport implements java.io.Serializable {
	private String id;

	public CAMPassport() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
