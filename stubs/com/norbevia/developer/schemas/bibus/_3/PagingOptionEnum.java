// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.PagingOptionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class PagingOptionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, PagingOptionEnum> _table_ = new java.util.HashMap<String, PagingOptionEnum>();

	private final String _value_;

	private PagingOptionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _maximumObjects = "maximumObjects";
	public static final PagingOptionEnum maximumObjects = new PagingOptionEnum(_maximumObjects);

	public String getValue() {
		return _value_;
	}

	public static PagingOptionEnum fromValue(String value) throws IllegalArgumentException {
		PagingOptionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static PagingOptionEnum fromString(String value) throws IllegalArgumentException {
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
