// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AddOptions: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AddOptions implements java.io.Serializable {
	private boolean ignoreInvalidObjectReference;
	private PropEnum[] returnProperties;
	private UpdateActionEnum updateAction;
	private EncodingEnum dataEncoding;

	public AddOptions() {
	}

	public boolean isIgnoreInvalidObjectReference() {
		return ignoreInvalidObjectReference;
	}

	public void setIgnoreInvalidObjectReference(boolean ignoreInvalidObjectReference) {
		this.ignoreInvalidObjectReference = ignoreInvalidObjectReference;
	}

	public PropEnum[] getReturnProperties() {
		return returnProperties;
	}

	public void setReturnProperties(PropEnum[] returnProperties) {
		this.returnProperties = returnProperties;
	}

	public UpdateActionEnum getUpdateAction() {
		return updateAction;
	}

	public void setUpdateAction(UpdateActionEnum updateAction) {
		this.updateAction = updateAction;
	}

	public EncodingEnum getDataEncoding() {
		return dataEncoding;
	}

	public void setDataEncoding(EncodingEnum dataEncoding) {
		this.dataEncoding = dataEncoding;
	}
}
