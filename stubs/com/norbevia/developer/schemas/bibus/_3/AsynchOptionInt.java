// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchOptionInt: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionInt extends AsynchOption {
	private int value;

	public AsynchOptionInt() {
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
