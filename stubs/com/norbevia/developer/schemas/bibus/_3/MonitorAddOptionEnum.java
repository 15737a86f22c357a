// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorAddOptionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorAddOptionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, MonitorAddOptionEnum> _table_ = new java.util.HashMap<String, MonitorAddOptionEnum>();

	private final String _value_;

	private MonitorAddOptionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _dependentStep = "dependentStep";
	public static final MonitorAddOptionEnum dependentStep = new MonitorAddOptionEnum(_dependentStep);

	public String getValue() {
		return _value_;
	}

	public static MonitorAddOptionEnum fromValue(String value) throws IllegalArgumentException {
		MonitorAddOptionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static MonitorAddOptionEnum fromString(String value) throws IllegalArgumentException {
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
