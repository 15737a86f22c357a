// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class BaseClassArrayProp implements java.io.Serializable {
	private BaseClass[] value;

	public BaseClassArrayProp() {
	}

	public BaseClass[] getValue() {
		return value;
	}

	public void setValue(BaseClass[] value) {
		this.value = value;
	}
}
