// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.HdrSession: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class HdrSession implements java.io.Serializable {
	private FormFieldVar[] formFieldVars;

	public HdrSession() {
	}

	public FormFieldVar[] getFormFieldVars() {
		return formFieldVars;
	}

	public void setFormFieldVars(FormFieldVar[] formFieldVars) {
		this.formFieldVars = formFieldVars;
	}
}
