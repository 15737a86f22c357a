// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorOptionBoolean: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorOptionBoolean extends Option {
	private MonitorOptionEnum name;
	private boolean value;

	public MonitorOptionBoolean() {
	}

	public MonitorOptionEnum getName() {
		return name;
	}

	public void setName(MonitorOptionEnum name) {
		this.name = name;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
