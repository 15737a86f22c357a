package com.norbevia.jsmcommon.logging;

import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * A logging category of a component (e.g. "Trace", "Audit", "Perf", "Audit.RTUsage").
 * SDSLogger logs a category to the log4j logger of the same name.
 */
public abstract class SDSCategory
{
	private final String m_name;
	private final IVersionInfo m_versionInfo;

	/**
	 * versionInfo may be null; service entries of the category then carry no build date.
	 */
	protected SDSCategory(String name, IVersionInfo versionInfo)
	{
		m_name = name;
		m_versionInfo = versionInfo;
	}

	public String getName()
	{
		return m_name;
	}

	/**
	 * @return the version information of the component logging in this category, or null
	 */
	public IVersionInfo getVersionInfo()
	{
		return m_versionInfo;
	}
}
