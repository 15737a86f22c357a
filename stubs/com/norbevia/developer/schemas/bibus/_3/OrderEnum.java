// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.OrderEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class OrderEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, OrderEnum> _table_ = new java.util.HashMap<String, OrderEnum>();

	private final String _value_;

	private OrderEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _ascending = "ascending";
	public static final String _descending = "descending";
	public static final OrderEnum ascending = new OrderEnum(_ascending);
	public static final OrderEnum descending = new OrderEnum(_descending);

	public String getValue() {
		return _value_;
	}

	public static OrderEnum fromValue(String value) throws IllegalArgumentException {
		OrderEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static OrderEnum fromString(String value) throws IllegalArgumentException {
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
