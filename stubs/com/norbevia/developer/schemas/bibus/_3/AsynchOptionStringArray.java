// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionStringArray extends AsynchOption {
	private String[] value;

	public AsynchOptionStringArray() {
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
