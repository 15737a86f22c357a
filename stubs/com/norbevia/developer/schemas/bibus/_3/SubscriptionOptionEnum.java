// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.SubscriptionOptionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class SubscriptionOptionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, SubscriptionOptionEnum> _table_ = new java.util.HashMap<String, SubscriptionOptionEnum>();

	private final String _value_;

	private SubscriptionOptionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _documentVersion = "documentVersion";
	public static final SubscriptionOptionEnum documentVersion = new SubscriptionOptionEnum(_documentVersion);

	public String getValue() {
		return _value_;
	}

	public static SubscriptionOptionEnum fromValue(String value) throws IllegalArgumentException {
		SubscriptionOptionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static SubscriptionOptionEnum fromString(String value) throws IllegalArgumentException {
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
