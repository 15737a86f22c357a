// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.CopyOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class CopyOptions implements java.io.Serializable {
	public CopyOptions() {
	}
}
