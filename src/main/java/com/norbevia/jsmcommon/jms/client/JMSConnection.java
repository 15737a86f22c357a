package com.norbevia.jsmcommon.jms.client;

import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.property.PropertiesException;

import java.util.Arrays;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * A connection to the JMS provider, looked up through JNDI with the settings of
 * {@link JMSProperties}. The connection is not started; the user starts it to receive.
 */
public class JMSConnection
{
	/** the packages of the objects sent in object messages */
	private static final String[] TRUSTED_PACKAGES = { "com.norbevia.jsmcommon.tse", "java.lang", "java.util" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Never started here; the user starts it to receive and owns closing it.
	 */
	private final QueueConnection m_connection;

	public JMSConnection() throws PropertiesException, NamingException, JMSException
	{
		JMSProperties properties = JMSProperties.getInstance();
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, properties.getProperty(JMSProperties.INITIAL_CONTEXT_FACTORY));
		environment.put(Context.PROVIDER_URL, properties.getProperty(JMSProperties.PROVIDER_URL));

		// The context serves only the lookup and is closed even when the lookup fails.
		Context context = new InitialContext(environment);
		try
		{
			QueueConnectionFactory factory = (QueueConnectionFactory) context.lookup(properties.getProperty(JMSProperties.CONNECTION_FACTORY_NAME));
			// Only ActiveMQ factories get the list. An object of a class outside these packages
			// cannot be read back from a message, so a new message type needs its package listed.
			if (factory instanceof ActiveMQConnectionFactory)
			{
				// object messages are read back only for these packages
				((ActiveMQConnectionFactory) factory).setTrustedPackages(Arrays.asList(TRUSTED_PACKAGES));
			}
			m_connection = factory.createQueueConnection();
		}
		finally
		{
			context.close();
		}
	}

	public QueueConnection getConnection()
	{
		return m_connection;
	}
}
