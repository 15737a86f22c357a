package com.norbevia.jsmcommon.objectid;

import java.util.UUID;

/**
 * A new globally unique id; its string form is 32 hex digits.
 */
public final class GuidIdGenerator
{
	private final String m_guid;

	private GuidIdGenerator(String guid)
	{
		m_guid = guid;
	}

	public static GuidIdGenerator createNew()
	{
		// Hyphens removed and letters upper-cased: the 36 characters of the UUID become 32.
		return new GuidIdGenerator(UUID.randomUUID().toString().replace("-", "").toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String toString()
	{
		return m_guid;
	}
}
