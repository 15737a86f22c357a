// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.UpdateActionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class UpdateActionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, UpdateActionEnum> _table_ = new java.util.HashMap<String, UpdateActionEnum>();

	private final String _value_;

	private UpdateActionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _fail = "fail";
	public static final String _replace = "replace";
	public static final String _update = "update";
	public static final UpdateActionEnum fail = new UpdateActionEnum(_fail);
	public static final UpdateActionEnum replace = new UpdateActionEnum(_replace);
	public static final UpdateActionEnum update = new UpdateActionEnum(_update);

	public String getValue() {
		return _value_;
	}

	public static UpdateActionEnum fromValue(String value) throws IllegalArgumentException {
		UpdateActionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static UpdateActionEnum fromString(String value) throws IllegalArgumentException {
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
