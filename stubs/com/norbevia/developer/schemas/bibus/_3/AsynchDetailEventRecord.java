// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailEventRecord extends AsynchDetail {
	private String duration;
	private String eventID;
	private BaseClass[] history;
	private BaseHistoryDetail[] historyDetails;
	private int priority;
	private int processID;
	private java.util.Calendar requestedStartTime;
	private BaseClass[] runnable;
	private String scheduleTriggerName;
	private String scheduleType;
	private java.util.Calendar scheduledStartTime;
	private String status;
	private String tenantID;
	private BaseClass[] user;

	public AsynchDetailEventRecord() {
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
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

	public BaseHistoryDetail[] getHistoryDetails() {
		return historyDetails;
	}

	public void setHistoryDetails(BaseHistoryDetail[] historyDetails) {
		this.historyDetails = historyDetails;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getProcessID() {
		return processID;
	}

	public void setProcessID(int processID) {
		this.processID = processID;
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

	public String getScheduleTriggerName() {
		return scheduleTriggerName;
	}

	public void setScheduleTriggerName(String scheduleTriggerName) {
		this.scheduleTriggerName = scheduleTriggerName;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public java.util.Calendar getScheduledStartTime() {
		return scheduledStartTime;
	}

	public void setScheduledStartTime(java.util.Calendar scheduledStartTime) {
		this.scheduledStartTime = scheduledStartTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTenantID() {
		return tenantID;
	}

	public void setTenantID(String tenantID) {
		this.tenantID = tenantID;
	}

	public BaseClass[] getUser() {
		return user;
	}

	public void setUser(BaseClass[] user) {
		this.user = user;
	}
}
