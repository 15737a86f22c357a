package com.norbevia.jsmcommon.util;

import org.apache.logging.log4j.ThreadContext;

/**
 * Properties of the current thread (component, request operation, tracking ids, ...), written
 * with every log entry of the thread (log4j thread context).
 */
public final class ThreadProperties
{
	private ThreadProperties()
	{
	}

	public static void setProperty(String key, String value)
	{
		ThreadContext.put(key, value);
	}

	public static void setObject(String key, Object value)
	{
		// toString is not called on a null value.
		ThreadContext.put(key, value == null ? null : value.toString());
	}

	/**
	 * Removes all properties of the current thread.
	 */
	public static void clear()
	{
		// Removes entries set by any code on this thread. Pooled threads keep their properties
		// until this runs.
		ThreadContext.clearMap();
	}
}
