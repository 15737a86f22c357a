// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ScheduleSynchronizationOutput implements java.io.Serializable {
	private String action;
	private String taskID;

	public ScheduleSynchronizationOutput() {
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
}
