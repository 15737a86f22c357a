// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ScheduledEvent: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ScheduledEvent implements java.io.Serializable {
	public ScheduledEvent() {
	}
}
