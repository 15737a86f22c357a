package com.norbevia.jsmcommon.event;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The status of an event (a run of a task): its name is the status string of the bus
 * (history and event records), its message code the localized name.
 */
public final class EventStatus implements Serializable
{
	static final long serialVersionUID = 70009003L;

	/**
	 * Declared before the constants because they register themselves in the constructor, so the
	 * map must already exist. The map keeps the declaration order.
	 */
	private static final Map<String, EventStatus> s_byName = new LinkedHashMap<String, EventStatus>();

	public static final EventStatus SDS_NEW = new EventStatus("new"); //$NON-NLS-1$
	public static final EventStatus PENDING = new EventStatus("pending"); //$NON-NLS-1$
	public static final EventStatus SCHEDULED = new EventStatus("scheduled"); //$NON-NLS-1$
	public static final EventStatus EXECUTING = new EventStatus("executing"); //$NON-NLS-1$
	public static final EventStatus SUSPENDED = new EventStatus("suspended"); //$NON-NLS-1$
	public static final EventStatus INACTIVE = new EventStatus("inactive"); //$NON-NLS-1$
	public static final EventStatus SUCCEEDED = new EventStatus("succeeded"); //$NON-NLS-1$
	public static final EventStatus FAILED = new EventStatus("failed"); //$NON-NLS-1$
	public static final EventStatus CANCELLED = new EventStatus("cancelled"); //$NON-NLS-1$
	public static final EventStatus TERMINATED = new EventStatus("terminated"); //$NON-NLS-1$
	public static final EventStatus PURGED = new EventStatus("purged"); //$NON-NLS-1$

	private final String m_name;
	/**
	 * Transient because deserialisation goes through readResolve, which returns the shared
	 * instance together with its code.
	 */
	private final transient I18NCode m_msgCode;

	private EventStatus(String name)
	{
		m_name = name;
		// The key is built from the upper-cased name, e.g. "cancelled" gives
		// EVENT_STATUS_CANCELLED.
		m_msgCode = new I18NCode("EVENT_STATUS_" + name.toUpperCase(), "Server"); //$NON-NLS-1$ //$NON-NLS-2$
		s_byName.put(name, this);
	}

	/**
	 * @param name a status string of the bus, e.g. "succeeded"
	 * @return the status of that name, or null if there is none
	 */
	public static EventStatus valueOf(String name)
	{
		return name == null ? null : s_byName.get(name);
	}

	/**
	 * @return the status string of the bus
	 */
	public String statusName()
	{
		return m_name;
	}

	/**
	 * @return the code of the localized name of the status
	 */
	public I18NCode statusMsgCode()
	{
		return m_msgCode;
	}

	/**
	 * Identity comparison holds because each name has exactly one instance, also after
	 * deserialisation.
	 */
	public boolean isEqualTo(EventStatus other)
	{
		return this == other;
	}

	public String toString()
	{
		return m_name;
	}

	private Object readResolve() throws ObjectStreamException
	{
		// Swaps in the shared instance for the name; an unknown name resolves to null.
		return valueOf(m_name);
	}
}
