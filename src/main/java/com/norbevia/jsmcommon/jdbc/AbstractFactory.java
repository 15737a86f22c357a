package com.norbevia.jsmcommon.jdbc;

import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Hands out connections to the content-store database and takes them back.
 */
public abstract class AbstractFactory
{
	/**
	 * Read on every connection open; the URL, user and password are looked up again each time.
	 */
	private final JDBCConnectionProperties m_properties;

	protected AbstractFactory(JDBCConnectionProperties properties)
	{
		m_properties = properties;
	}

	/**
	 * @return a connection in auto-commit mode
	 */
	public abstract JDBCConnection createConnection() throws SQLException;

	/**
	 * @return a connection in auto-commit mode, flagged read-only
	 */
	public abstract JDBCConnection createReadOnlyConnection() throws SQLException;

	/**
	 * Gives a connection back; work it has not committed is rolled back.
	 */
	public abstract void releaseConnection(JDBCConnection connection) throws SQLException;

	/**
	 * Opens a new physical connection with the connection settings.
	 */
	protected JDBCConnection openConnection() throws SQLException
	{
		// Every call opens a new physical connection. Pooling, if any, happens in the subclass.
		final Connection connection = DriverManager.getConnection(m_properties.getUrlStr(), m_properties.getUser(), m_properties.getPassword());
		// The driver connection is wrapped in a proxy so callers only ever hold a JDBCConnection.
		InvocationHandler delegate = new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				// a connection is equal only to itself
				if (method.getName().equals("equals") && method.getParameterCount() == 1)
				{
					// Identity of the proxy, not of the driver connection. Pooled connections
					// therefore compare correctly in collections; a forwarded equals would compare
					// the driver object with the proxy.
					return Boolean.valueOf(proxy == args[0]);
				}
				if (method.getName().equals("hashCode") && method.getParameterCount() == 0)
				{
					// Must agree with the identity equals above.
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				try
				{
					// Every other call, close and commit included, goes straight to the driver
					// connection.
					return method.invoke(connection, args);
				}
				catch (InvocationTargetException ex)
				{
					// Unwraps the reflective wrapper so callers see the driver's own SQLException.
					throw ex.getCause();
				}
			}
		};
		// JDBCConnection declares nothing of its own, so the proxy needs no further methods.
		return (JDBCConnection) Proxy.newProxyInstance(JDBCConnection.class.getClassLoader(), new Class[] { JDBCConnection.class }, delegate);
	}

	/**
	 * Ends the transaction a connection may still have open (rolled back) and puts it back into
	 * auto-commit, writable mode.
	 */
	protected void resetConnection(JDBCConnection connection) throws SQLException
	{
		if (!connection.getAutoCommit())
		{
			// Must come before setAutoCommit(true). Switching auto-commit on in the middle of a
			// transaction commits it in JDBC, which would keep the unfinished work.
			connection.rollback();
			connection.setAutoCommit(true);
		}
		// Clears the flag set by createReadOnlyConnection, so the next user gets a writable
		// connection.
		connection.setReadOnly(false);
	}
}
