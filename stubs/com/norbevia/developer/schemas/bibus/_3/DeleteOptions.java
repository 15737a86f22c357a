// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.DeleteOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class DeleteOptions implements java.io.Serializable {
	public DeleteOptions() {
	}
}
