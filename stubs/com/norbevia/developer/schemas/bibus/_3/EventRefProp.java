// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EventRefProp: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class EventRefProp implements java.io.Serializable {
	private PropEnum[] properties;
	private EventRefPropEnum refPropName;

	public EventRefProp() {
	}

	public PropEnum[] getProperties() {
		return properties;
	}

	public void setProperties(PropEnum[] properties) {
		this.properties = properties;
	}

	public EventRefPropEnum getRefPropName() {
		return refPropName;
	}

	public void setRefPropName(EventRefPropEnum refPropName) {
		this.refPropName = refPropName;
	}
}
