// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.GuidProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class GuidProp implements java.io.Serializable {
	private Guid value;

	public GuidProp() {
	}

	public Guid getValue() {
		return value;
	}

	public void setValue(Guid value) {
		this.value = value;
	}
}
