// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorAddOptionBoolean: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorAddOptionBoolean extends Option {
	private MonitorAddOptionEnum name;
	private boolean value;

	public MonitorAddOptionBoolean() {
	}

	public MonitorAddOptionEnum getName() {
		return name;
	}

	public void setName(MonitorAddOptionEnum name) {
		this.name = name;
	}

	public boolean isValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
