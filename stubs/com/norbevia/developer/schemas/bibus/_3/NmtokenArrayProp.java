// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class NmtokenArrayProp implements java.io.Serializable {
	private String[] value;

	public NmtokenArrayProp() {
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
