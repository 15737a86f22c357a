package com.norbevia.jsmcommon.event;

import java.util.Arrays;

/**
 * The status string of a notify request: a status name, optionally followed by ';' and the
 * comma-separated event IDs of the child steps that are to be run, e.g.
 * "succeeded;ID1,ID2". Steps not listed are skipped.
 */
public class EventStatusInfo
{
	private final EventStatus m_status;
	private final String[] m_info;

	public EventStatusInfo(String status)
	{
		String name = status;
		String[] info = new String[0];
		if (status != null)
		{
			int sep = status.indexOf(';');
			if (sep >= 0)
			{
				name = status.substring(0, sep);
				// Example: "succeeded; ID1 , ID2 " gives the status succeeded and the IDs ID1 and
				// ID2.
				String list = status.substring(sep + 1).trim();
				if (list.length() > 0)
				{
					info = list.split("\\s*,\\s*"); //$NON-NLS-1$
				}
			}
			name = name.trim();
		}
		// A null or unknown name gives a null status.
		m_status = EventStatus.valueOf(name);
		m_info = info;
	}

	/**
	 * @return the status, null if the name is not a status
	 */
	public EventStatus getEventStatus()
	{
		return m_status;
	}

	/**
	 * @return the event IDs of the steps to run (empty when none are listed)
	 */
	public String[] getInfo()
	{
		return m_info;
	}

	public boolean isToBeRun(String eventId)
	{
		// The match is exact and case-sensitive. With no list, every step is skipped.
		return Arrays.asList(m_info).contains(eventId);
	}
}
