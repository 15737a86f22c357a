// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchOptionEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, AsynchOptionEnum> _table_ = new java.util.HashMap<String, AsynchOptionEnum>();

	private final String _value_;

	private AsynchOptionEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _historyLocation = "historyLocation";
	public static final String _priority = "priority";
	public static final String _restartHistory = "restartHistory";
	public static final String _runContext = "runContext";
	public static final String _skipHistories = "skipHistories";
	public static final AsynchOptionEnum historyLocation = new AsynchOptionEnum(_historyLocation);
	public static final AsynchOptionEnum priority = new AsynchOptionEnum(_priority);
	public static final AsynchOptionEnum restartHistory = new AsynchOptionEnum(_restartHistory);
	public static final AsynchOptionEnum runContext = new AsynchOptionEnum(_runContext);
	public static final AsynchOptionEnum skipHistories = new AsynchOptionEnum(_skipHistories);

	public String getValue() {
		return _value_;
	}

	public static AsynchOptionEnum fromValue(String value) throws IllegalArgumentException {
		AsynchOptionEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static AsynchOptionEnum fromString(String value) throws IllegalArgumentException {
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
