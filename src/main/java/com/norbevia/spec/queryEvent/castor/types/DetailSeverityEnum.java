package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration DetailSeverityEnum: the lowest severity of the history details returned.
 */
public class DetailSeverityEnum
{
	/** The instance of the debug value. */
	public static final DetailSeverityEnum DEBUG = new DetailSeverityEnum("debug");

	/** The instance of the info value. */
	public static final DetailSeverityEnum INFO = new DetailSeverityEnum("info");

	/** The instance of the warn value. */
	public static final DetailSeverityEnum WARN = new DetailSeverityEnum("warn");

	/** The instance of the error value. */
	public static final DetailSeverityEnum ERROR = new DetailSeverityEnum("error");

	/** The instance of the fatal value. */
	public static final DetailSeverityEnum FATAL = new DetailSeverityEnum("fatal");

	/** The instances by value. */
	private static Hashtable<String, DetailSeverityEnum> _memberTable = init();

	private final String stringValue;

	/**
	 * Private, so the five constants are the only instances and == compares them.
	 */
	private DetailSeverityEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * Runs from the initializer of _memberTable, which is declared after the constants, so they
	 * already exist. Declared before them, put would get null, Hashtable would throw
	 * NullPointerException and the class would fail to initialize.
	 */
	private static Hashtable<String, DetailSeverityEnum> init()
	{
		Hashtable<String, DetailSeverityEnum> members = new Hashtable<String, DetailSeverityEnum>();
		members.put("debug", DEBUG);
		members.put("info", INFO);
		members.put("warn", WARN);
		members.put("error", ERROR);
		members.put("fatal", FATAL);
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
	public static DetailSeverityEnum valueOf(final String string)
	{
		// The lookup is case-sensitive. Null and unknown strings both throw, so the result is
		// never null.
		DetailSeverityEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid DetailSeverityEnum");
		}
		return obj;
	}
}
