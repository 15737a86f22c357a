// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.UserPreferenceVar: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class UserPreferenceVar implements java.io.Serializable {
	private String name;
	private String value;

	public UserPreferenceVar() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
