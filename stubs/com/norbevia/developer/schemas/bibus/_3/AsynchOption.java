// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchOption: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOption extends Option {
	private AsynchOptionEnum name;

	public AsynchOption() {
	}

	public AsynchOptionEnum getName() {
		return name;
	}

	public void setName(AsynchOptionEnum name) {
		this.name = name;
	}
}
