// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ParameterValueArrayProp implements java.io.Serializable {
	private ParameterValue[] value;

	public ParameterValueArrayProp() {
	}

	public ParameterValue[] getValue() {
		return value;
	}

	public void setValue(ParameterValue[] value) {
		this.value = value;
	}
}
