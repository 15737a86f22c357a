// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.DrillOption: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class DrillOption implements java.io.Serializable {
	public DrillOption() {
	}
}
