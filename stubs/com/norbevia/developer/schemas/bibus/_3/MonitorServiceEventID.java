// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorServiceEventID implements java.io.Serializable {
	private String eventID;
	private int stepID;

	public MonitorServiceEventID() {
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public int getStepID() {
		return stepID;
	}

	public void setStepID(int stepID) {
		this.stepID = stepID;
	}
}
