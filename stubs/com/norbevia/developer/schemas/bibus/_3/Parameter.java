// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Parameter: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Parameter implements java.io.Serializable {
	public Parameter() {
	}
}
