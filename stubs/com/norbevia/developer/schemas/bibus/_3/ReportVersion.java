// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ReportVersion: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ReportVersion extends BaseClass {
	public ReportVersion() {
	}
}
