// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ReportServiceResponse: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ReportServiceResponse implements java.io.Serializable {
	public ReportServiceResponse() {
	}
}
