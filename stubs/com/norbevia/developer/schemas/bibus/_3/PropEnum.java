// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.PropEnum: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class PropEnum implements java.io.Serializable {
	private static final java.util.HashMap<String, PropEnum> _table_ = new java.util.HashMap<String, PropEnum>();

	private final String _value_;

	private PropEnum(String value) {
		_value_ = value;
		_table_.put(_value_, this);
	}

	public static final String _active = "active";
	public static final String _actualExecutionTime = "actualExecutionTime";
	public static final String _ancestors = "ancestors";
	public static final String _credential = "credential";
	public static final String _dailyPeriod = "dailyPeriod";
	public static final String _defaultName = "defaultName";
	public static final String _detail = "detail";
	public static final String _email = "email";
	public static final String _endDate = "endDate";
	public static final String _endType = "endType";
	public static final String _eventID = "eventID";
	public static final String _everyNPeriods = "everyNPeriods";
	public static final String _givenName = "givenName";
	public static final String _hidden = "hidden";
	public static final String _iconURI = "iconURI";
	public static final String _maximumDetailSeverity = "maximumDetailSeverity";
	public static final String _monthlyAbsoluteDay = "monthlyAbsoluteDay";
	public static final String _monthlyRelativeDay = "monthlyRelativeDay";
	public static final String _monthlyRelativeWeek = "monthlyRelativeWeek";
	public static final String _name = "name";
	public static final String _objectClass = "objectClass";
	public static final String _options = "options";
	public static final String _owner = "owner";
	public static final String _parameters = "parameters";
	public static final String _parent = "parent";
	public static final String _permissions = "permissions";
	public static final String _requestedExecutionTime = "requestedExecutionTime";
	public static final String _restartEventID = "restartEventID";
	public static final String _runOptions = "runOptions";
	public static final String _searchPath = "searchPath";
	public static final String _startDate = "startDate";
	public static final String _status = "status";
	public static final String _storeID = "storeID";
	public static final String _surname = "surname";
	public static final String _taskID = "taskID";
	public static final String _tenantID = "tenantID";
	public static final String _timeZoneID = "timeZoneID";
	public static final String _triggerName = "triggerName";
	public static final String _type = "type";
	public static final String _userName = "userName";
	public static final String _version = "version";
	public static final String _weeklyFriday = "weeklyFriday";
	public static final String _weeklyMonday = "weeklyMonday";
	public static final String _weeklySaturday = "weeklySaturday";
	public static final String _weeklySunday = "weeklySunday";
	public static final String _weeklyThursday = "weeklyThursday";
	public static final String _weeklyTuesday = "weeklyTuesday";
	public static final String _weeklyWednesday = "weeklyWednesday";
	public static final String _yearlyAbsoluteDay = "yearlyAbsoluteDay";
	public static final String _yearlyAbsoluteMonth = "yearlyAbsoluteMonth";
	public static final String _yearlyRelativeDay = "yearlyRelativeDay";
	public static final String _yearlyRelativeMonth = "yearlyRelativeMonth";
	public static final String _yearlyRelativeWeek = "yearlyRelativeWeek";
	public static final PropEnum active = new PropEnum(_active);
	public static final PropEnum actualExecutionTime = new PropEnum(_actualExecutionTime);
	public static final PropEnum ancestors = new PropEnum(_ancestors);
	public static final PropEnum credential = new PropEnum(_credential);
	public static final PropEnum dailyPeriod = new PropEnum(_dailyPeriod);
	public static final PropEnum defaultName = new PropEnum(_defaultName);
	public static final PropEnum detail = new PropEnum(_detail);
	public static final PropEnum email = new PropEnum(_email);
	public static final PropEnum endDate = new PropEnum(_endDate);
	public static final PropEnum endType = new PropEnum(_endType);
	public static final PropEnum eventID = new PropEnum(_eventID);
	public static final PropEnum everyNPeriods = new PropEnum(_everyNPeriods);
	public static final PropEnum givenName = new PropEnum(_givenName);
	public static final PropEnum hidden = new PropEnum(_hidden);
	public static final PropEnum iconURI = new PropEnum(_iconURI);
	public static final PropEnum maximumDetailSeverity = new PropEnum(_maximumDetailSeverity);
	public static final PropEnum monthlyAbsoluteDay = new PropEnum(_monthlyAbsoluteDay);
	public static final PropEnum monthlyRelativeDay = new PropEnum(_monthlyRelativeDay);
	public static final PropEnum monthlyRelativeWeek = new PropEnum(_monthlyRelativeWeek);
	public static final PropEnum name = new PropEnum(_name);
	public static final PropEnum objectClass = new PropEnum(_objectClass);
	public static final PropEnum options = new PropEnum(_options);
	public static final PropEnum owner = new PropEnum(_owner);
	public static final PropEnum parameters = new PropEnum(_parameters);
	public static final PropEnum parent = new PropEnum(_parent);
	public static final PropEnum permissions = new PropEnum(_permissions);
	public static final PropEnum requestedExecutionTime = new PropEnum(_requestedExecutionTime);
	public static final PropEnum restartEventID = new PropEnum(_restartEventID);
	public static final PropEnum runOptions = new PropEnum(_runOptions);
	public static final PropEnum searchPath = new PropEnum(_searchPath);
	public static final PropEnum startDate = new PropEnum(_startDate);
	public static final PropEnum status = new PropEnum(_status);
	public static final PropEnum storeID = new PropEnum(_storeID);
	public static final PropEnum surname = new PropEnum(_surname);
	public static final PropEnum taskID = new PropEnum(_taskID);
	public static final PropEnum tenantID = new PropEnum(_tenantID);
	public static final PropEnum timeZoneID = new PropEnum(_timeZoneID);
	public static final PropEnum triggerName = new PropEnum(_triggerName);
	public static final PropEnum type = new PropEnum(_type);
	public static final PropEnum userName = new PropEnum(_userName);
	public static final PropEnum version = new PropEnum(_version);
	public static final PropEnum weeklyFriday = new PropEnum(_weeklyFriday);
	public static final PropEnum weeklyMonday = new PropEnum(_weeklyMonday);
	public static final PropEnum weeklySaturday = new PropEnum(_weeklySaturday);
	public static final PropEnum weeklySunday = new PropEnum(_weeklySunday);
	public static final PropEnum weeklyThursday = new PropEnum(_weeklyThursday);
	public static final PropEnum weeklyTuesday = new PropEnum(_weeklyTuesday);
	public static final PropEnum weeklyWednesday = new PropEnum(_weeklyWednesday);
	public static final PropEnum yearlyAbsoluteDay = new PropEnum(_yearlyAbsoluteDay);
	public static final PropEnum yearlyAbsoluteMonth = new PropEnum(_yearlyAbsoluteMonth);
	public static final PropEnum yearlyRelativeDay = new PropEnum(_yearlyRelativeDay);
	public static final PropEnum yearlyRelativeMonth = new PropEnum(_yearlyRelativeMonth);
	public static final PropEnum yearlyRelativeWeek = new PropEnum(_yearlyRelativeWeek);

	public String getValue() {
		return _value_;
	}

	public static PropEnum fromValue(String value) throws IllegalArgumentException {
		PropEnum e = _table_.get(value);
		if (e == null) {
			throw new IllegalArgumentException(value);
		}
		return e;
	}

	public static PropEnum fromString(String value) throws IllegalArgumentException {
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
