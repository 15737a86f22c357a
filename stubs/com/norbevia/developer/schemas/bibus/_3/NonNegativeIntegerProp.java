// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.NonNegativeIntegerProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class NonNegativeIntegerProp implements java.io.Serializable {
	private java.math.BigInteger value;

	public NonNegativeIntegerProp() {
	}

	public java.math.BigInteger getValue() {
		return value;
	}

	public void setValue(java.math.BigInteger value) {
		this.value = value;
	}
}
