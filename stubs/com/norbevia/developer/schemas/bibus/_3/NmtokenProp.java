// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.NmtokenProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class NmtokenProp implements java.io.Serializable {
	private String value;

	public NmtokenProp() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
