package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration ScheduleTypeEnum: the schedule type filter: any type or one of the schedule types of the history records.
 */
public class ScheduleTypeEnum
{
	/** The instance of the any value. */
	public static final ScheduleTypeEnum ANY = new ScheduleTypeEnum("any");

	/** The instance of the once value. */
	public static final ScheduleTypeEnum ONCE = new ScheduleTypeEnum("once");

	/** The instance of the daily value. */
	public static final ScheduleTypeEnum DAILY = new ScheduleTypeEnum("daily");

	/** The instance of the weekly value. */
	public static final ScheduleTypeEnum WEEKLY = new ScheduleTypeEnum("weekly");

	/** The instance of the monthlyAbsolute value. */
	public static final ScheduleTypeEnum MONTHLYABSOLUTE = new ScheduleTypeEnum("monthlyAbsolute");

	/** The instance of the monthlyRelative value. */
	public static final ScheduleTypeEnum MONTHLYRELATIVE = new ScheduleTypeEnum("monthlyRelative");

	/** The instance of the yearlyAbsolute value. */
	public static final ScheduleTypeEnum YEARLYABSOLUTE = new ScheduleTypeEnum("yearlyAbsolute");

	/** The instance of the yearlyRelative value. */
	public static final ScheduleTypeEnum YEARLYRELATIVE = new ScheduleTypeEnum("yearlyRelative");

	/** The instance of the trigger value. */
	public static final ScheduleTypeEnum TRIGGER = new ScheduleTypeEnum("trigger");

	/** The instance of the subscription value. */
	public static final ScheduleTypeEnum SUBSCRIPTION = new ScheduleTypeEnum("subscription");

	/** The instance of the dailyWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum DAILYWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("dailyWithIntradayRecurrence");

	/** The instance of the weeklyWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum WEEKLYWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("weeklyWithIntradayRecurrence");

	/** The instance of the monthlyAbsoluteWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum MONTHLYABSOLUTEWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("monthlyAbsoluteWithIntradayRecurrence");

	/** The instance of the monthlyRelativeWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum MONTHLYRELATIVEWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("monthlyRelativeWithIntradayRecurrence");

	/** The instance of the yearlyAbsoluteWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum YEARLYABSOLUTEWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("yearlyAbsoluteWithIntradayRecurrence");

	/** The instance of the yearlyRelativeWithIntradayRecurrence value. */
	public static final ScheduleTypeEnum YEARLYRELATIVEWITHINTRADAYRECURRENCE = new ScheduleTypeEnum("yearlyRelativeWithIntradayRecurrence");

	/** The instances by value. */
	private static Hashtable<String, ScheduleTypeEnum> _memberTable = init();

	private final String stringValue;

	/**
	 * Private, so the sixteen constants are the only instances and == compares them.
	 */
	private ScheduleTypeEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * Each constant needs an entry whose key equals its stringValue, case included. A constant
	 * left out still prints through toString, but valueOf rejects that same string. This must run
	 * after the constants exist, which the declaration order of _memberTable ensures. A null value
	 * would make Hashtable throw and fail class initialization.
	 */
	private static Hashtable<String, ScheduleTypeEnum> init()
	{
		Hashtable<String, ScheduleTypeEnum> members = new Hashtable<String, ScheduleTypeEnum>();
		members.put("any", ANY);
		members.put("once", ONCE);
		members.put("daily", DAILY);
		members.put("weekly", WEEKLY);
		members.put("monthlyAbsolute", MONTHLYABSOLUTE);
		members.put("monthlyRelative", MONTHLYRELATIVE);
		members.put("yearlyAbsolute", YEARLYABSOLUTE);
		members.put("yearlyRelative", YEARLYRELATIVE);
		members.put("trigger", TRIGGER);
		members.put("subscription", SUBSCRIPTION);
		members.put("dailyWithIntradayRecurrence", DAILYWITHINTRADAYRECURRENCE);
		members.put("weeklyWithIntradayRecurrence", WEEKLYWITHINTRADAYRECURRENCE);
		members.put("monthlyAbsoluteWithIntradayRecurrence", MONTHLYABSOLUTEWITHINTRADAYRECURRENCE);
		members.put("monthlyRelativeWithIntradayRecurrence", MONTHLYRELATIVEWITHINTRADAYRECURRENCE);
		members.put("yearlyAbsoluteWithIntradayRecurrence", YEARLYABSOLUTEWITHINTRADAYRECURRENCE);
		members.put("yearlyRelativeWithIntradayRecurrence", YEARLYRELATIVEWITHINTRADAYRECURRENCE);
		return members;
	}

	/**
	 * @return the value as written in the XML
	 */
	@Override
	public String toString()
	{
		return this.stringValue;
	}

	/**
	 * @param string a value as written in the XML
	 * @return the instance of the value
	 * @throws IllegalArgumentException if string is not one of the values
	 */
	public static ScheduleTypeEnum valueOf(final String string)
	{
		// Case-sensitive: monthlyAbsolute matches, MonthlyAbsolute or monthlyabsolute throw. Null
		// and unknown strings both throw, so the result is never null.
		ScheduleTypeEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid ScheduleTypeEnum");
		}
		return obj;
	}
}
