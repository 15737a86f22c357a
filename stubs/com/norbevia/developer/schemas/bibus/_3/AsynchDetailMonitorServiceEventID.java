// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailMonitorServiceEventID: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailMonitorServiceEventID extends AsynchDetail {
	private MonitorServiceEventID eventID;

	public AsynchDetailMonitorServiceEventID() {
	}

	public MonitorServiceEventID getEventID() {
		return eventID;
	}

	public void setEventID(MonitorServiceEventID eventID) {
		this.eventID = eventID;
	}
}
