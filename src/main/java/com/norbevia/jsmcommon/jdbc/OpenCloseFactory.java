/*
 * Gives each request its own physical connection from openConnection and closes it on release;
 * nothing is kept between requests.
 */
package com.norbevia.jsmcommon.jdbc;

import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;

import java.sql.SQLException;

/**
 * Opens a new connection for each request and closes it when it is released.
 */
class OpenCloseFactory extends AbstractFactory
{
	OpenCloseFactory(JDBCConnectionProperties properties)
	{
		super(properties);
	}

	public JDBCConnection createConnection() throws SQLException
	{
		return openConnection();
	}

	public JDBCConnection createReadOnlyConnection() throws SQLException
	{
		JDBCConnection connection = openConnection();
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
			// The finally closes the connection even when the rollback or mode reset throws, and
			// that exception still reaches the caller.
			resetConnection(connection);
		}
		finally
		{
			connection.close();
		}
	}
}
