// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.QueryReply: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class QueryReply implements java.io.Serializable {
	private BaseClass[] queryResult;

	public QueryReply() {
	}

	public BaseClass[] getQueryResult() {
		return queryResult;
	}

	public void setQueryResult(BaseClass[] queryResult) {
		this.queryResult = queryResult;
	}
}
