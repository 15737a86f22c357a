// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.History: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class History extends BaseClass {
	private DateTimeProp actualCompletionTime;
	private DateTimeProp actualExecutionTime;
	private GuidProp dispatcherID;
	private StringProp eventID;
	private SeverityEnumProp maximumDetailSeverity;
	private StringProp ownerEventID;
	private DateTimeProp requestedExecutionTime;
	private StringProp restartEventID;
	private StringProp scheduleTriggerName;
	private NmtokenProp scheduleType;
	private NmtokenProp status;
	private BaseClassArrayProp user;

	public History() {
	}

	public DateTimeProp getActualCompletionTime() {
		return actualCompletionTime;
	}

	public void setActualCompletionTime(DateTimeProp actualCompletionTime) {
		this.actualCompletionTime = actualCompletionTime;
	}

	public DateTimeProp getActualExecutionTime() {
		return actualExecutionTime;
	}

	public void setActualExecutionTime(DateTimeProp actualExecutionTime) {
		this.actualExecutionTime = actualExecutionTime;
	}

	public GuidProp getDispatcherID() {
		return dispatcherID;
	}

	public void setDispatcherID(GuidProp dispatcherID) {
		this.dispatcherID = dispatcherID;
	}

	public StringProp getEventID() {
		return eventID;
	}

	public void setEventID(StringProp eventID) {
		this.eventID = eventID;
	}

	public SeverityEnumProp getMaximumDetailSeverity() {
		return maximumDetailSeverity;
	}

	public void setMaximumDetailSeverity(SeverityEnumProp maximumDetailSeverity) {
		this.maximumDetailSeverity = maximumDetailSeverity;
	}

	public StringProp getOwnerEventID() {
		return ownerEventID;
	}

	public void setOwnerEventID(StringProp ownerEventID) {
		this.ownerEventID = ownerEventID;
	}

	public DateTimeProp getRequestedExecutionTime() {
		return requestedExecutionTime;
	}

	public void setRequestedExecutionTime(DateTimeProp requestedExecutionTime) {
		this.requestedExecutionTime = requestedExecutionTime;
	}

	public StringProp getRestartEventID() {
		return restartEventID;
	}

	public void setRestartEventID(StringProp restartEventID) {
		this.restartEventID = restartEventID;
	}

	public StringProp getScheduleTriggerName() {
		return scheduleTriggerName;
	}

	public void setScheduleTriggerName(StringProp scheduleTriggerName) {
		this.scheduleTriggerName = scheduleTriggerName;
	}

	public NmtokenProp getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(NmtokenProp scheduleType) {
		this.scheduleType = scheduleType;
	}

	public NmtokenProp getStatus() {
		return status;
	}

	public void setStatus(NmtokenProp status) {
		this.status = status;
	}

	public BaseClassArrayProp getUser() {
		return user;
	}

	public void setUser(BaseClassArrayProp user) {
		this.user = user;
	}
}
