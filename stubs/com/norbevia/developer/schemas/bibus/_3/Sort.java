// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Sort: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Sort implements java.io.Serializable {
	public Sort() {
	}
}
