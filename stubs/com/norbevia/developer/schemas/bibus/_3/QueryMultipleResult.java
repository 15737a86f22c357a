// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryMultipleResult: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryMultipleResult implements java.io.Serializable {
	public QueryMultipleResult() {
	}
}
