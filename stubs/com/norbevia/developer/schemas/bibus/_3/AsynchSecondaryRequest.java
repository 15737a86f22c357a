// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchSecondaryRequest: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchSecondaryRequest implements java.io.Serializable {
	private String name;

	public AsynchSecondaryRequest() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
