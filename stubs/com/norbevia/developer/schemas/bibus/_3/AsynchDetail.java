// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetail: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetail implements java.io.Serializable {
	public AsynchDetail() {
	}
}
