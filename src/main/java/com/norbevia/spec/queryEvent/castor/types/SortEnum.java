package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration SortEnum: the item the events are sorted on.
 */
public class SortEnum
{
	/** The instance of the startTime value. */
	public static final SortEnum STARTTIME = new SortEnum("startTime");

	/** The instance of the status value. */
	public static final SortEnum STATUS = new SortEnum("status");

	/** The instance of the scheduleType value. */
	public static final SortEnum SCHEDULETYPE = new SortEnum("scheduleType");

	/** The instance of the priority value. */
	public static final SortEnum PRIORITY = new SortEnum("priority");

	/** The instances by value. */
	private static Hashtable<String, SortEnum> _memberTable = init();

	private final String stringValue;

	private SortEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * Runs during class initialisation, after the four constants above are created, because
	 * _memberTable is declared below them. Declaring the table first would pass null values, which
	 * Hashtable rejects.
	 */
	private static Hashtable<String, SortEnum> init()
	{
		Hashtable<String, SortEnum> members = new Hashtable<String, SortEnum>();
		members.put("startTime", STARTTIME);
		members.put("status", STATUS);
		members.put("scheduleType", SCHEDULETYPE);
		members.put("priority", PRIORITY);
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
	public static SortEnum valueOf(final String string)
	{
		// Null and unknown strings both end in the exception. Matching is exact and
		// case-sensitive, so "StartTime" is rejected.
		SortEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid SortEnum");
		}
		return obj;
	}
}
