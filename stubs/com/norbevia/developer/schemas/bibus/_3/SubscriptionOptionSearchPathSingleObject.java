// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.SubscriptionOptionSearchPathSingleObject: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class SubscriptionOptionSearchPathSingleObject extends Option {
	private SubscriptionOptionEnum name;
	private SearchPathSingleObject value;

	public SubscriptionOptionSearchPathSingleObject() {
	}

	public SubscriptionOptionEnum getName() {
		return name;
	}

	public void setName(SubscriptionOptionEnum name) {
		this.name = name;
	}

	public SearchPathSingleObject getValue() {
		return value;
	}

	public void setValue(SearchPathSingleObject value) {
		this.value = value;
	}
}
