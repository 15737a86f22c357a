// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.EncodingEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class EncodingEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, EncodingEnum> _table_ = new java.util.HashMap<String, EncodingEnum>();

	private final String _value_;

	private EncodingEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _MIME = "MIME";
	public static final EncodingEnum MIME = new EncodingEnum(_MIME);

	public String getValue() {
		return _value_;
	}

	public static EncodingEnum fromValue(String value) throws IllegalArgumentException {
		EncodingEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static EncodingEnum fromString(String value) throws IllegalArgumentException {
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
