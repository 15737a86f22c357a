package com.norbevia.jsmcommon.jms.resource;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Settings of the JMS provider and its queues. Each has a default (an embedded, non-persistent
 * ActiveMQ broker in the process, reached over the vm:// transport) that the installation
 * settings (or a system property of the same name) override.
 */
public class JMSProperties
{
	/** name of the queue that carries the tasks to run to the monitor service */
	public static final String JOB_QUEUE_NAME = "jms.jobqueue.name"; //$NON-NLS-1$
	/** the JNDI initial context factory of the JMS provider */
	public static final String INITIAL_CONTEXT_FACTORY = "jms.initial.context.factory"; //$NON-NLS-1$
	/** the JNDI provider URL: the broker */
	public static final String PROVIDER_URL = "jms.provider.url"; //$NON-NLS-1$
	/** the JNDI name of the queue connection factory */
	public static final String CONNECTION_FACTORY_NAME = "jms.connection.factory"; //$NON-NLS-1$

	/**
	 * Created eagerly; loadProperties() must run before installation values take effect.
	 */
	private static final JMSProperties s_instance = new JMSProperties();

	private final Map<String, String> m_defaults = new HashMap<String, String>();
	/**
	 * Replaced as a whole by loadProperties(), never changed in place; read under the instance
	 * lock.
	 */
	private Properties m_properties = new Properties();

	private JMSProperties()
	{
		m_defaults.put(JOB_QUEUE_NAME, "JobQueue"); //$NON-NLS-1$
		m_defaults.put(INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory"); //$NON-NLS-1$
		m_defaults.put(PROVIDER_URL, "vm://localhost?broker.persistent=false&broker.useJmx=false"); //$NON-NLS-1$
		m_defaults.put(CONNECTION_FACTORY_NAME, "QueueConnectionFactory"); //$NON-NLS-1$
	}

	public static JMSProperties getInstance()
	{
		return s_instance;
	}

	/**
	 * Reads the JMS settings of the installation.
	 *
	 * @throws PropertiesException if the installation settings cannot be read (the defaults stay in force)
	 */
	public synchronized void loadProperties() throws PropertiesException
	{
		Properties properties = new Properties();
		// Only keys that have a default are read from the installation; any other key is never
		// loaded.
		for (String key : m_defaults.keySet())
		{
			// If the installation settings cannot be reached, the exception leaves the previous
			// values in force. Blank values are ignored, others trimmed.
			String value = CRNProperties.getInstance().getProperty(key);
			if (value != null && value.trim().length() > 0)
			{
				properties.setProperty(key, value.trim());
			}
		}
		m_properties = properties;
	}

	/**
	 * @return the value of a setting: the installation's, or a system property, or the default
	 * @throws PropertiesException if the setting has no value
	 */
	public synchronized String getProperty(String key) throws PropertiesException
	{
		String value = m_properties.getProperty(key);
		if (value == null)
		{
			// Priority: installation value, then system property, then default. A system property
			// cannot override an installation value.
			value = System.getProperty(key, m_defaults.get(key));
		}
		if (value == null)
		{
			// Reached only for a key with no default and no system property, that is, one outside
			// the four above.
			throw new PropertiesException(I18NCode.MSG_CONFIG_PROPERTY_EXCP, new Object[] { key });
		}
		return value;
	}
}
