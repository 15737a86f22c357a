// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryCountResult: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryCountResult implements java.io.Serializable {
	public QueryCountResult() {
	}
}
