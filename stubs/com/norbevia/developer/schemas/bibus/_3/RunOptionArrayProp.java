// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.RunOptionArrayProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class RunOptionArrayProp implements java.io.Serializable {
	private RunOption[] value;

	public RunOptionArrayProp() {
	}

	public RunOption[] getValue() {
		return value;
	}

	public void setValue(RunOption[] value) {
		this.value = value;
	}
}
