package com.norbevia.jsmcommon.tse;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Identifier of a task of the task scheduling engine (TSE).
 * <p>
 * The id has the form of an event id: a 32 character guid followed by the creation time as
 * a 13 character hex string, so it is at the same time the event id the task is known by.
 * It is stored in the TASK_ID columns of the NC_* task tables and sent on the JMS job queue.
 */
public final class TaskID implements Serializable
{
	static final long serialVersionUID = 70011001L;

	private static final int GUID_LENGTH = 32;
	private static final int TIME_LENGTH = 13;

	private final String m_id;

	public TaskID(String id)
	{
		// The id is trimmed, so ids read from padded columns equal ids made here. A null id is
		// kept; equals and hashCode allow for it.
		m_id = (id == null) ? null : id.trim();
	}

	/**
	 * @return a new, unique task id
	 */
	public static TaskID create()
	{
		// A random UUID without its dashes is 32 hex characters, which is GUID_LENGTH.
		String guid = UUID.randomUUID().toString().replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Milliseconds as 13 lowercase hex digits, zero padded. Example: 255 ms gives
		// "00000000000ff".
		String time = String.format("%013x", Long.valueOf(new Date().getTime())); //$NON-NLS-1$
		return new TaskID(guid + time);
	}

	/**
	 * @return the task id of the given event id
	 */
	public static TaskID fromEventId(String eventId)
	{
		// Any string is taken as it is, with no check of its form.
		return new TaskID(eventId);
	}

	/**
	 * @return true if the string has the form of a task id (guid followed by the hex creation time)
	 */
	public static boolean isTSEID(String id)
	{
		if (id == null)
		{
			return false;
		}
		String s = id.trim();
		if (s.length() != GUID_LENGTH + TIME_LENGTH)
		{
			return false;
		}
		// Only the time part is checked for hex digits; the guid part is checked for its length
		// only, 45 characters in all.
		for (int i = GUID_LENGTH; i < s.length(); i++)
		{
			if (Character.digit(s.charAt(i), 16) < 0)
			{
				return false;
			}
		}
		return true;
	}

	public String getID()
	{
		return m_id;
	}

	/**
	 * @return the event id of this task
	 */
	public String toEventId()
	{
		return m_id;
	}

	public String toString()
	{
		return m_id;
	}

	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof TaskID))
		{
			return false;
		}
		String otherId = ((TaskID) other).m_id;
		// Two ids that are both null are equal.
		return (m_id == null) ? otherId == null : m_id.equals(otherId);
	}

	public int hashCode()
	{
		return (m_id == null) ? 0 : m_id.hashCode();
	}
}
