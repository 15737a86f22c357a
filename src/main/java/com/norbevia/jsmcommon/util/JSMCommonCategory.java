/*
 * Declares this library's logging categories as fixed constants, each named by a string such as
 * "Audit.Request", for loggers to select.
 */
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.logging.SDSCategory;

/**
 * Logging categories of the shared library.
 */
public class JSMCommonCategory extends SDSCategory
{
	public static final SDSCategory TRACE = new JSMCommonCategory("Trace"); //$NON-NLS-1$
	public static final SDSCategory RUNTIME = new JSMCommonCategory("Audit.RTUsage"); //$NON-NLS-1$
	public static final SDSCategory PERF = new JSMCommonCategory("Perf"); //$NON-NLS-1$
	public static final SDSCategory AUDIT_REQUEST = new JSMCommonCategory("Audit.Request"); //$NON-NLS-1$

	/**
	 * Private, so these four constants are the only instances.
	 */
	private JSMCommonCategory(String name)
	{
		super(name, null);
	}
}
