// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.SeverityEnumProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class SeverityEnumProp implements java.io.Serializable {
	private SeverityEnum value;

	public SeverityEnumProp() {
	}

	public SeverityEnum getValue() {
		return value;
	}

	public void setValue(SeverityEnum value) {
		this.value = value;
	}
}
