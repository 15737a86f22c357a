// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.PagingOptionInt: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class PagingOptionInt extends Option {
	private PagingOptionEnum name;
	private int value;

	public PagingOptionInt() {
	}

	public PagingOptionEnum getName() {
		return name;
	}

	public void setName(PagingOptionEnum name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
