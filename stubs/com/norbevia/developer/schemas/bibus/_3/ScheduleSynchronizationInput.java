// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationInput: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ScheduleSynchronizationInput implements java.io.Serializable {
	private String taskID;
	private java.math.BigInteger version;

	public ScheduleSynchronizationInput() {
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public java.math.BigInteger getVersion() {
		return version;
	}

	public void setVersion(java.math.BigInteger version) {
		this.version = version;
	}
}
