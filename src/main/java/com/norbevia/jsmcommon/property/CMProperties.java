package com.norbevia.jsmcommon.property;

import java.util.Properties;

/**
 * The settings of the content manager connection, handed over by the dispatcher (init).
 */
public class CMProperties
{
	private static final CMProperties s_instance = new CMProperties();

	private final Properties m_properties = new Properties();

	private CMProperties()
	{
	}

	public static CMProperties getInstance()
	{
		return s_instance;
	}

	public synchronized void init(Properties configuration)
	{
		// Each init replaces all settings; a null configuration leaves none.
		m_properties.clear();
		if (configuration != null)
		{
			m_properties.putAll(configuration);
		}
	}

	/**
	 * @return the value of the setting, null if it has none
	 */
	public synchronized String getProperty(String key)
	{
		// Before init this gives null and does not throw, unlike CRNProperties.
		return m_properties.getProperty(key);
	}
}
