package com.norbevia.jsmcommon.sql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One statement of a batch of statements run in order on a connection. The statement is prepared
 * when it is run, so it may use tables an earlier statement of the batch creates.
 */
public class BatchPreparedStatement
{
	private final Connection m_connection;
	private final String m_sql;
	private PreparedStatement m_statement;

	public BatchPreparedStatement(Connection connection, String sql)
	{
		m_connection = connection;
		m_sql = sql;
	}

	/**
	 * Runs the statement.
	 *
	 * @return true once it has run (a failure throws)
	 */
	public boolean execute() throws SQLException
	{
		if (m_statement == null)
		{
			// Prepared on the first run only, so that tables made by earlier statements of the
			// batch exist; later runs reuse it.
			m_statement = m_connection.prepareStatement(m_sql);
		}
		m_statement.execute();
		return true;
	}

	public void close() throws SQLException
	{
		if (m_statement != null)
		{
			m_statement.close();
			// Cleared so that closing twice does nothing and a later execute prepares the
			// statement again.
			m_statement = null;
		}
	}
}
