// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorServiceSpecification: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorServiceSpecification extends AsynchSpecification {
	public MonitorServiceSpecification() {
	}
}
