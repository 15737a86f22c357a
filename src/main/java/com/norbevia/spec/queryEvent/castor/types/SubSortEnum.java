package com.norbevia.spec.queryEvent.castor.types;

import java.util.Hashtable;

/**
 * Enumeration SubSortEnum: the item the details of an event are sorted on.
 */
public class SubSortEnum
{
	/** The instance of the historyDetails.detailTime value. */
	public static final SubSortEnum HISTORYDETAILS_DETAILTIME = new SubSortEnum("historyDetails.detailTime");

	/** The instances by value. */
	private static Hashtable<String, SubSortEnum> _memberTable = init();

	private final String stringValue;

	private SubSortEnum(final String value)
	{
		this.stringValue = value;
	}

	/**
	 * The only value. The dot is part of the key as written in the XML and is not resolved as a
	 * path here.
	 */
	private static Hashtable<String, SubSortEnum> init()
	{
		Hashtable<String, SubSortEnum> members = new Hashtable<String, SubSortEnum>();
		members.put("historyDetails.detailTime", HISTORYDETAILS_DETAILTIME);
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
	public static SubSortEnum valueOf(final String string)
	{
		// Null and any string other than the single key throw IllegalArgumentException.
		SubSortEnum obj = (string == null) ? null : _memberTable.get(string);
		if (obj == null)
		{
			throw new IllegalArgumentException(string + " is not a valid SubSortEnum");
		}
		return obj;
	}
}
