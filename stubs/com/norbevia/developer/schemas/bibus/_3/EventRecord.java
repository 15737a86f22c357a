// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EventRecord: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class EventRecord implements java.io.Serializable {
	private String eventID;
	private BaseClass[] history;
	private int priority;
	private java.util.Calendar requestedStartTime;
	private BaseClass[] runnable;
	private String status;

	public EventRecord() {
	}

	public String getEventID() {
		return eventID;
	}

	public void setEventID(String eventID) {
		this.eventID = eventID;
	}

	public BaseClass[] getHistory() {
		return history;
	}

	public void setHistory(BaseClass[] history) {
		this.history = history;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public java.util.Calendar getRequestedStartTime() {
		return requestedStartTime;
	}

	public void setRequestedStartTime(java.util.Calendar requestedStartTime) {
		this.requestedStartTime = requestedStartTime;
	}

	public BaseClass[] getRunnable() {
		return runnable;
	}

	public void setRunnable(BaseClass[] runnable) {
		this.runnable = runnable;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
