// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.ClassEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class ClassEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, ClassEnum> _table_ = new java.util.HashMap<String, ClassEnum>();

	private final String _value_;

	private ClassEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _account = "account";
	public static final String _agentDefinition = "agentDefinition";
	public static final String _authoredReport = "authoredReport";
	public static final String _credential = "credential";
	public static final String _dispatcher = "dispatcher";
	public static final String _history = "history";
	public static final String _historyDetail = "historyDetail";
	public static final String _historyDetailRelatedHistory = "historyDetailRelatedHistory";
	public static final String _historyDetailReportService = "historyDetailReportService";
	public static final String _historyDetailRequestArguments = "historyDetailRequestArguments";
	public static final String _humanTask = "humanTask";
	public static final String _jobDefinition = "jobDefinition";
	public static final String _jobStepDefinition = "jobStepDefinition";
	public static final String _nil = "nil";
	public static final String _reportVersion = "reportVersion";
	public static final String _schedule = "schedule";
	public static final String _storedProcedureTask = "storedProcedureTask";
	public static final String _capability = "capability";
	public static final String _content = "content";
	public static final String _directory = "directory";
	public static final String _folder = "folder";
	public static final String _report = "report";
	public static final String _securedFunction = "securedFunction";
	public static final ClassEnum account = new ClassEnum(_account);
	public static final ClassEnum agentDefinition = new ClassEnum(_agentDefinition);
	public static final ClassEnum authoredReport = new ClassEnum(_authoredReport);
	public static final ClassEnum credential = new ClassEnum(_credential);
	public static final ClassEnum dispatcher = new ClassEnum(_dispatcher);
	public static final ClassEnum history = new ClassEnum(_history);
	public static final ClassEnum historyDetail = new ClassEnum(_historyDetail);
	public static final ClassEnum historyDetailRelatedHistory = new ClassEnum(_historyDetailRelatedHistory);
	public static final ClassEnum historyDetailReportService = new ClassEnum(_historyDetailReportService);
	public static final ClassEnum historyDetailRequestArguments = new ClassEnum(_historyDetailRequestArguments);
	public static final ClassEnum humanTask = new ClassEnum(_humanTask);
	public static final ClassEnum jobDefinition = new ClassEnum(_jobDefinition);
	public static final ClassEnum jobStepDefinition = new ClassEnum(_jobStepDefinition);
	public static final ClassEnum nil = new ClassEnum(_nil);
	public static final ClassEnum reportVersion = new ClassEnum(_reportVersion);
	public static final ClassEnum schedule = new ClassEnum(_schedule);
	public static final ClassEnum storedProcedureTask = new ClassEnum(_storedProcedureTask);
	public static final ClassEnum capability = new ClassEnum(_capability);
	public static final ClassEnum content = new ClassEnum(_content);
	public static final ClassEnum directory = new ClassEnum(_directory);
	public static final ClassEnum folder = new ClassEnum(_folder);
	public static final ClassEnum report = new ClassEnum(_report);
	public static final ClassEnum securedFunction = new ClassEnum(_securedFunction);

	public String getValue() {
		return _value_;
	}

	public static ClassEnum fromValue(String value) throws IllegalArgumentException {
		ClassEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static ClassEnum fromString(String value) throws IllegalArgumentException {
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
