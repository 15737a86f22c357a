// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryReportOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryReportOptions implements java.io.Serializable {
	public QueryReportOptions() {
	}
}
