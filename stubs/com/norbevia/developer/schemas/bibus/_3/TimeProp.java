// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.TimeProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class TimeProp implements java.io.Serializable {
	private org.apache.axis.types.Time value;

	public TimeProp() {
	}

	public org.apache.axis.types.Time getValue() {
		return value;
	}

	public void setValue(org.apache.axis.types.Time value) {
		this.value = value;
	}
}
