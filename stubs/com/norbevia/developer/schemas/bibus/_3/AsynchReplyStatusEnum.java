// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchReplyStatusEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, AsynchReplyStatusEnum> _table_ = new java.util.HashMap<String, AsynchReplyStatusEnum>();

	private final String _value_;

	private AsynchReplyStatusEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _complete = "complete";
	public static final String _conversationComplete = "conversationComplete";
	public static final String _working = "working";
	public static final AsynchReplyStatusEnum complete = new AsynchReplyStatusEnum(_complete);
	public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum(_conversationComplete);
	public static final AsynchReplyStatusEnum working = new AsynchReplyStatusEnum(_working);

	public String getValue() {
		return _value_;
	}

	public static AsynchReplyStatusEnum fromValue(String value) throws IllegalArgumentException {
		AsynchReplyStatusEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static AsynchReplyStatusEnum fromString(String value) throws IllegalArgumentException {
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
