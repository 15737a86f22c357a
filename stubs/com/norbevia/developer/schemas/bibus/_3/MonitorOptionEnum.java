// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.MonitorOptionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class MonitorOptionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, MonitorOptionEnum> _table_ = new java.util.HashMap<String, MonitorOptionEnum>();

	private final String _value_;

	private MonitorOptionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _background = "background";
	public static final String _writeCompleteHistory = "writeCompleteHistory";
	public static final MonitorOptionEnum background = new MonitorOptionEnum(_background);
	public static final MonitorOptionEnum writeCompleteHistory = new MonitorOptionEnum(_writeCompleteHistory);

	public String getValue() {
		return _value_;
	}

	public static MonitorOptionEnum fromValue(String value) throws IllegalArgumentException {
		MonitorOptionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static MonitorOptionEnum fromString(String value) throws IllegalArgumentException {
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
