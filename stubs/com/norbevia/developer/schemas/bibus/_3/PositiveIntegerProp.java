// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.PositiveIntegerProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class PositiveIntegerProp implements java.io.Serializable {
	private java.math.BigInteger value;

	public PositiveIntegerProp() {
	}

	public java.math.BigInteger getValue() {
		return value;
	}

	public void setValue(java.math.BigInteger value) {
		this.value = value;
	}
}
