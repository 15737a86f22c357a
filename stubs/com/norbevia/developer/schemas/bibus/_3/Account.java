// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Account: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Account extends BaseClass {
	private StringProp userName;

	public Account() {
	}

	public StringProp getUserName() {
		return userName;
	}

	public void setUserName(StringProp userName) {
		this.userName = userName;
	}
}
