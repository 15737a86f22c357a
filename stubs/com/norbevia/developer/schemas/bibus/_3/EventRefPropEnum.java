// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EventRefPropEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class EventRefPropEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, EventRefPropEnum> _table_ = new java.util.HashMap<String, EventRefPropEnum>();

	private final String _value_;

	private EventRefPropEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _runnable = "runnable";
	public static final EventRefPropEnum runnable = new EventRefPropEnum(_runnable);

	public String getValue() {
		return _value_;
	}

	public static EventRefPropEnum fromValue(String value) throws IllegalArgumentException {
		EventRefPropEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static EventRefPropEnum fromString(String value) throws IllegalArgumentException {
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
