// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ClassEnumProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ClassEnumProp implements java.io.Serializable {
	private ClassEnum value;

	public ClassEnumProp() {
	}

	public ClassEnum getValue() {
		return value;
	}

	public void setValue(ClassEnum value) {
		this.value = value;
	}
}
