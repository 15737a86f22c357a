package com.norbevia.jsmcommon.jms;

import java.io.Serializable;

/**
 * The channel a message is delivered through; its index is the value stored in the database.
 */
public final class ChannelType implements Serializable
{
	/**
	 * Keep unchanged so serialized channels written earlier stay readable.
	 */
	static final long serialVersionUID = 70012001L;

	/** no valid channel */
	public static final ChannelType INVALID_DELIVERY_CHANNEL = new ChannelType(0, "invalid"); //$NON-NLS-1$
	/** the job queue of the monitor service, which runs the task the message describes */
	public static final ChannelType JOBSERVICE_DELIVERY_CHANNEL = new ChannelType(1, "jobService"); //$NON-NLS-1$

	/**
	 * get() searches only this array. A new channel must be listed here, or lookups and
	 * deserialization turn it into the invalid channel.
	 */
	private static final ChannelType[] s_all = { INVALID_DELIVERY_CHANNEL, JOBSERVICE_DELIVERY_CHANNEL };

	private final int m_index;
	private final String m_name;

	private ChannelType(int index, String name)
	{
		m_index = index;
		m_name = name;
	}

	/**
	 * @return the channel with the given index; the invalid channel if there is none
	 */
	public static ChannelType get(int index)
	{
		for (int i = 0; i < s_all.length; i++)
		{
			if (s_all[i].m_index == index)
			{
				return s_all[i];
			}
		}
		// An unknown stored index, for example 7, maps to the invalid channel instead of failing.
		return INVALID_DELIVERY_CHANNEL;
	}

	public int getIndex()
	{
		return m_index;
	}

	public boolean equals(Object other)
	{
		// Equality rests on the index alone; the name plays no part.
		return (other instanceof ChannelType) && ((ChannelType) other).m_index == m_index;
	}

	public int hashCode()
	{
		return m_index;
	}

	public String toString()
	{
		return m_name;
	}

	private Object readResolve()
	{
		// Deserialization returns the shared constant, so == comparisons keep holding.
		return get(m_index);
	}
}
