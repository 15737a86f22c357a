// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.BooleanProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class BooleanProp implements java.io.Serializable {
	private boolean value;

	public BooleanProp() {
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
