// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.SeverityEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class SeverityEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, SeverityEnum> _table_ = new java.util.HashMap<String, SeverityEnum>();

	private final String _value_;

	private SeverityEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _debug = "debug";
	public static final String _info = "info";
	public static final String _warn = "warn";
	public static final String _error = "error";
	public static final String _fatal = "fatal";
	public static final SeverityEnum debug = new SeverityEnum(_debug);
	public static final SeverityEnum info = new SeverityEnum(_info);
	public static final SeverityEnum warn = new SeverityEnum(_warn);
	public static final SeverityEnum error = new SeverityEnum(_error);
	public static final SeverityEnum fatal = new SeverityEnum(_fatal);

	public String getValue() {
		return _value_;
	}

	public static SeverityEnum fromValue(String value) throws IllegalArgumentException {
		SeverityEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static SeverityEnum fromString(String value) throws IllegalArgumentException {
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
