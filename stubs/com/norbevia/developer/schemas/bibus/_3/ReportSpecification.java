// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ReportSpecification: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ReportSpecification implements java.io.Serializable {
	public ReportSpecification() {
	}
}
