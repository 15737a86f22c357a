package com.norbevia.jsmcommon.jdbc;

import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.version.UpgradeHandler;

/**
 * Access to the content-store database (the NC_* tables): the connection factories.
 * When it is first used the datastore is checked, and its tables created if they are absent
 * ({@link UpgradeHandler#getRepositoryStatus()}), before any connection is handed out.
 */
public class NCConnection
{
	/**
	 * Guarded by the class monitor in instance().
	 */
	private static NCConnection s_instance;

	private final AbstractFactory m_connectionFactory;
	private final AbstractFactory m_openCloseFactory;

	private NCConnection(JDBCConnectionProperties properties)
	{
		// Both factories share one settings object and so reach the same database.
		m_connectionFactory = new ConnectionPoolFactory(properties);
		m_openCloseFactory = new OpenCloseFactory(properties);
	}

	public static NCConnection instance()
	{
		synchronized (NCConnection.class)
		{
			if (s_instance == null)
			{
				// Assigned before the repository check. A call back into instance() from the same
				// thread during that check then returns this instance instead of building a second
				// one.
				s_instance = new NCConnection(JDBCConnectionProperties.instance("SDS"));
				UpgradeHandler.getRepositoryStatus();
			}
			return s_instance;
		}
	}

	/**
	 * @return the factory that keeps released connections for reuse
	 */
	public AbstractFactory getConnectionFactory()
	{
		return m_connectionFactory;
	}

	/**
	 * @return the factory that opens a connection per request and closes it on release
	 */
	public AbstractFactory getOpenCloseFactory()
	{
		return m_openCloseFactory;
	}
}
