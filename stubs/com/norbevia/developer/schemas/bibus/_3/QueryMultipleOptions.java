// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryMultipleOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryMultipleOptions implements java.io.Serializable {
	public QueryMultipleOptions() {
	}
}
