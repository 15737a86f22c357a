// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Option: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Option implements java.io.Serializable {
	public Option() {
	}
}
