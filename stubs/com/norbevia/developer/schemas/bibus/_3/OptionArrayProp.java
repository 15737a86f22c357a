// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.OptionArrayProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class OptionArrayProp implements java.io.Serializable {
	private Option[] value;

	public OptionArrayProp() {
	}

	public Option[] getValue() {
		return value;
	}

	public void setValue(Option[] value) {
		this.value = value;
	}
}
