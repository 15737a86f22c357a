// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryReportResult: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryReportResult implements java.io.Serializable {
	public QueryReportResult() {
	}
}
