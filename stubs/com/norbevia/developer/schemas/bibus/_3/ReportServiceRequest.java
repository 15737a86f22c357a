// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ReportServiceRequest: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ReportServiceRequest implements java.io.Serializable {
	public ReportServiceRequest() {
	}
}
