// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.FormFieldVar: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class FormFieldVar implements java.io.Serializable {
	private String name;
	private String value;

	public FormFieldVar() {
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
