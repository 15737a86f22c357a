// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.IntProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class IntProp implements java.io.Serializable {
	private int value;

	public IntProp() {
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
