// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchOptionSearchPathSingleObject: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionSearchPathSingleObject extends AsynchOption {
	private SearchPathSingleObject value;

	public AsynchOptionSearchPathSingleObject() {
	}

	public SearchPathSingleObject getValue() {
		return value;
	}

	public void setValue(SearchPathSingleObject value) {
		this.value = value;
	}
}
