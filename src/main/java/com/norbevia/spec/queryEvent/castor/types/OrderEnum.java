package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration OrderEnum: the sort order.
 */
public class OrderEnum
{
	/** The instance of the ascending value. */
	public static final OrderEnum ASCENDING = new OrderEnum("ascending");

	/** The instance of the descending value. */
	public static final OrderEnum DESCENDING = new OrderEnum("descending");

	/** The instances by value. */
	private static Hashtable<String, OrderEnum> _memberTable = init();

	private final String stringValue;

	/**
	 * Private, so the two constants are the only instances and == compares them.
	 */
	private OrderEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * Must run after the constants are built, which the declaration order of _memberTable ensures.
	 * Hashtable rejects a null value.
	 */
	private static Hashtable<String, OrderEnum> init()
	{
		Hashtable<String, OrderEnum> members = new Hashtable<String, OrderEnum>();
		members.put("ascending", ASCENDING);
		members.put("descending", DESCENDING);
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
	public static OrderEnum valueOf(final String string)
	{
		// Case-sensitive: only ascending and descending match, Ascending throws.
		OrderEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid OrderEnum");
		}
		return obj;
	}
}
