/*
 * Pools released connections in a last-in, first-out deque. takeConnection reuses the most
 * recently released connection that is still open, or opens a new one. releaseConnection first
 * resets a connection to auto-commit, writable mode and only then pushes it back, so whoever takes
 * it next gets a clean connection.
 */
package com.norbevia.jsmcommon.jdbc;

import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps released connections open and hands them out again.
 */
class ConnectionPoolFactory extends AbstractFactory
{
	/**
	 * Guarded by its own monitor in both methods; it holds only connections that passed
	 * resetConnection.
	 */
	private final Deque<JDBCConnection> m_idle = new ArrayDeque<JDBCConnection>();

	ConnectionPoolFactory(JDBCConnectionProperties properties)
	{
		super(properties);
	}

	public JDBCConnection createConnection() throws SQLException
	{
		return takeConnection();
	}

	public JDBCConnection createReadOnlyConnection() throws SQLException
	{
		JDBCConnection connection = takeConnection();
		connection.setReadOnly(true);
		return connection;
	}

	public void releaseConnection(JDBCConnection connection) throws SQLException
	{
		if (connection.isClosed())
		{
			return;
		}
		try
		{
			resetConnection(connection);
		}
		catch (SQLException ex)
		{
			// A connection whose rollback or mode reset failed is closed and kept out of the pool;
			// the exception still reaches the caller.
			connection.close();
			throw ex;
		}
		synchronized (m_idle)
		{
			m_idle.push(connection);
		}
	}

	/**
	 * Closed idle connections are popped and dropped. A new one is opened outside the lock, so a
	 * slow connect does not block other threads.
	 */
	private JDBCConnection takeConnection() throws SQLException
	{
		synchronized (m_idle)
		{
			while (!m_idle.isEmpty())
			{
				JDBCConnection connection = m_idle.pop();
				if (!connection.isClosed())
				{
					return connection;
				}
			}
		}
		return openConnection();
	}
}
