// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Notification: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Notification implements java.io.Serializable {
	public Notification() {
	}
}
