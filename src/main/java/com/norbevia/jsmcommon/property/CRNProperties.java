package com.norbevia.jsmcommon.property;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;

/**
 * The settings of the installation, handed over by the dispatcher when a service is configured
 * (init). A system property of the same name overrides a setting.
 */
public class CRNProperties
{
	/** The names under which this dispatcher hosts the services. */
	public static final ServiceNames serviceNames = new ServiceNames();

	private static final CRNProperties s_instance = new CRNProperties();

	private Properties m_properties;

	private CRNProperties()
	{
	}

	public static CRNProperties getInstance()
	{
		return s_instance;
	}

	/**
	 * @param configuration the settings of the installation
	 * @param serviceName   the name of the service being configured
	 */
	public synchronized void init(Properties configuration, String serviceName)
	{
		m_properties = new Properties();
		if (configuration != null)
		{
			m_properties.putAll(configuration);
		}
	}

	/**
	 * @return the value of the setting, null if it has none
	 * @throws PropertiesException if the settings were not handed over yet and no system property has the name
	 */
	public synchronized String getProperty(String key) throws PropertiesException
	{
		// A system property wins, even before init.
		String value = System.getProperty(key);
		if (value != null)
		{
			return value;
		}
		if (m_properties == null)
		{
			// Only before the first init; afterwards a missing setting gives null.
			throw new PropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] { key });
		}
		return m_properties.getProperty(key);
	}

	/**
	 * @return a copy of the settings, with the values of system properties of the same names
	 */
	public synchronized Properties getProperties()
	{
		Properties props = new Properties();
		if (m_properties != null)
		{
			for (String key : m_properties.stringPropertyNames())
			{
				// Only keys of the handed settings are listed; other system properties are not
				// added.
				props.setProperty(key, System.getProperty(key, m_properties.getProperty(key)));
			}
		}
		return props;
	}

	/**
	 * @return the setting as a number, the default if it has none or is not a number
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		try
		{
			String value = getProperty(key);
			// Trimmed, so " 10" gives 10; "ten" or a missing setting gives the default.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (PropertiesException e)
		{
			return defaultValue;
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * @return the setting as a number, the default if it has none or is not a number
	 */
	public static int getProperty(String key, int defaultValue)
	{
		return getInstance().getIntProperty(key, defaultValue);
	}

	/**
	 * @return the setting as a boolean ("true", any case), the default if it has none
	 */
	public static boolean getProperty(String key, boolean defaultValue)
	{
		try
		{
			String value = getInstance().getProperty(key);
			// A blank value gives the default; any value but "true", e.g. "yes", gives false.
			return value == null || value.trim().length() == 0 ? defaultValue : Boolean.parseBoolean(value.trim());
		}
		catch (PropertiesException e)
		{
			return defaultValue;
		}
	}

	/**
	 * The names of the services as the dispatcher hosts them.
	 */
	public static class ServiceNames
	{
		public enum ServiceKey
		{
			MONITOR
		}

		private final Map<ServiceKey, String> m_names = new EnumMap<ServiceKey, String>(ServiceKey.class);

		public synchronized void setServiceName(ServiceKey key, String name)
		{
			m_names.put(key, name);
		}

		/**
		 * @return the name the service is hosted under, null if it is not hosted here
		 */
		public synchronized String getServiceName(ServiceKey key)
		{
			return m_names.get(key);
		}
	}
}
