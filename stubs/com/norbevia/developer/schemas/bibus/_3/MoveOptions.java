// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MoveOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MoveOptions implements java.io.Serializable {
	public MoveOptions() {
	}
}
