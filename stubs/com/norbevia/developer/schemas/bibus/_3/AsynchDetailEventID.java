// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailEventID: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailEventID extends AsynchDetail {
	private String eventID;

	public AsynchDetailEventID() {
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}
}
