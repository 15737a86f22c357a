package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration StatusEnum: the status filter: all statuses or one event status.
 */
public class StatusEnum
{
	/** The instance of the all value. */
	public static final StatusEnum ALL = new StatusEnum("all");

	/** The instance of the scheduled value. */
	public static final StatusEnum SCHEDULED = new StatusEnum("scheduled");

	/** The instance of the pending value. */
	public static final StatusEnum PENDING = new StatusEnum("pending");

	/** The instance of the executing value. */
	public static final StatusEnum EXECUTING = new StatusEnum("executing");

	/** The instance of the succeeded value. */
	public static final StatusEnum SUCCEEDED = new StatusEnum("succeeded");

	/** The instance of the failed value. */
	public static final StatusEnum FAILED = new StatusEnum("failed");

	/** The instance of the cancelled value. */
	public static final StatusEnum CANCELLED = new StatusEnum("cancelled");

	/** The instance of the suspended value. */
	public static final StatusEnum SUSPENDED = new StatusEnum("suspended");

	/** The instance of the terminated value. */
	public static final StatusEnum TERMINATED = new StatusEnum("terminated");

	/** The instance of the purged value. */
	public static final StatusEnum PURGED = new StatusEnum("purged");

	/** The instance of the inactive value. */
	public static final StatusEnum INACTIVE = new StatusEnum("inactive");

	/** The instances by value. */
	private static Hashtable<String, StatusEnum> _memberTable = init();

	private final String stringValue;

	/**
	 * The constructor is private, so the eleven constants are the only instances created.
	 */
	private StatusEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * Called while the class initialises, after all the constants exist. The table must be
	 * declared after them, or every value put here would be null.
	 */
	private static Hashtable<String, StatusEnum> init()
	{
		Hashtable<String, StatusEnum> members = new Hashtable<String, StatusEnum>();
		// Each key must equal the string given to its constant. toString writes that string and
		// valueOf reads this key, so a mismatch breaks the round trip. "all" is the no-filter
		// value, not an event status.
		members.put("all", ALL);
		members.put("scheduled", SCHEDULED);
		members.put("pending", PENDING);
		members.put("executing", EXECUTING);
		members.put("succeeded", SUCCEEDED);
		members.put("failed", FAILED);
		members.put("cancelled", CANCELLED);
		members.put("suspended", SUSPENDED);
		members.put("terminated", TERMINATED);
		members.put("purged", PURGED);
		members.put("inactive", INACTIVE);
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
	public static StatusEnum valueOf(final String string)
	{
		// Null and unknown strings both throw. The match is case-sensitive.
		StatusEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid StatusEnum");
		}
		return obj;
	}
}
