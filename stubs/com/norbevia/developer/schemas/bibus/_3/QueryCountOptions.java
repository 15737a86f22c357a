// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryCountOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryCountOptions implements java.io.Serializable {
	public QueryCountOptions() {
	}
}
