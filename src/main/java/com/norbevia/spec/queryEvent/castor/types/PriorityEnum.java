package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration PriorityEnum: the priority filter: any priority or one of the priorities 1 (highest) to 5.
 */
public class PriorityEnum
{
	/** The instance of the any value. */
	public static final PriorityEnum ANY = new PriorityEnum(0, "any");

	/** The instance of the 1 value. */
	public static final PriorityEnum VALUE_1 = new PriorityEnum(1, "1");

	/** The instance of the 2 value. */
	public static final PriorityEnum VALUE_2 = new PriorityEnum(2, "2");

	/** The instance of the 3 value. */
	public static final PriorityEnum VALUE_3 = new PriorityEnum(3, "3");

	/** The instance of the 4 value. */
	public static final PriorityEnum VALUE_4 = new PriorityEnum(4, "4");

	/** The instance of the 5 value. */
	public static final PriorityEnum VALUE_5 = new PriorityEnum(5, "5");

	/** The instances by value. */
	private static Hashtable<String, PriorityEnum> _memberTable = init();

	private final int type;

	private final String stringValue;

	/**
	 * type matches the digit in stringValue, e.g. VALUE_3 is 3 and "3". ANY is 0.
	 */
	private PriorityEnum(final int type, final String value)
	{
		this.type = type;
		this.stringValue = value;
	}

	/**
	 * Must run after the constants are built, which the declaration order of _memberTable ensures.
	 * A null constant would make Hashtable throw and fail class initialization.
	 */
	private static Hashtable<String, PriorityEnum> init()
	{
		Hashtable<String, PriorityEnum> members = new Hashtable<String, PriorityEnum>();
		members.put("any", ANY);
		members.put("1", VALUE_1);
		members.put("2", VALUE_2);
		members.put("3", VALUE_3);
		members.put("4", VALUE_4);
		members.put("5", VALUE_5);
		return members;
	}

	/**
	 * @return the priority number, 0 for any
	 */
	public int getType()
	{
		return this.type;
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
	public static PriorityEnum valueOf(final String string)
	{
		// Only the exact strings any and 1 to 5 match. 01, " 3" or ANY throw
		// IllegalArgumentException.
		PriorityEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid PriorityEnum");
		}
		return obj;
	}
}
