// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class UserCapabilityEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, UserCapabilityEnum> _table_ = new java.util.HashMap<String, UserCapabilityEnum>();

	private final String _value_;

	private UserCapabilityEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _canUseMonitorActivityTool = "canUseMonitorActivityTool";
	public static final String _canUsePortalAdministrationTool = "canUsePortalAdministrationTool";
	public static final String _canUseScheduling = "canUseScheduling";
	public static final String _canUseSchedulingPriority = "canUseSchedulingPriority";
	public static final UserCapabilityEnum canUseMonitorActivityTool = new UserCapabilityEnum(_canUseMonitorActivityTool);
	public static final UserCapabilityEnum canUsePortalAdministrationTool = new UserCapabilityEnum(_canUsePortalAdministrationTool);
	public static final UserCapabilityEnum canUseScheduling = new UserCapabilityEnum(_canUseScheduling);
	public static final UserCapabilityEnum canUseSchedulingPriority = new UserCapabilityEnum(_canUseSchedulingPriority);

	public String getValue() {
		return _value_;
	}

	public static UserCapabilityEnum fromValue(String value) throws IllegalArgumentException {
		UserCapabilityEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static UserCapabilityEnum fromString(String value) throws IllegalArgumentException {
		return fromValue(value);
	}

	public boolean equals(Object obj) {
		return obj == this;
	}

	public int hashCode() {
		return toString().hashCode();
	}

	public String toString() {
		return _value_;
	}

	public Object readResolve() throws java.io.ObjectStreamException {
		return fromValue(_value_);
	}
}
