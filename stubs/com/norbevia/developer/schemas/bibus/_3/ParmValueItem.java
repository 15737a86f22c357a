// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ParmValueItem: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ParmValueItem implements java.io.Serializable {
	public ParmValueItem() {
	}
}
