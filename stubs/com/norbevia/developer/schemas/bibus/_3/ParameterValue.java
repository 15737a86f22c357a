// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ParameterValue: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ParameterValue implements java.io.Serializable {
	private String name;
	private ParmValueItem[] value;

	public ParameterValue() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ParmValueItem[] getValue() {
		return value;
	}

	public void setValue(ParmValueItem[] value) {
		this.value = value;
	}
}
