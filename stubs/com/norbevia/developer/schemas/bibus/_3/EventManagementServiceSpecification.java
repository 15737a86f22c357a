// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EventManagementServiceSpecification: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class EventManagementServiceSpecification extends AsynchSpecification {
	public EventManagementServiceSpecification() {
	}
}
