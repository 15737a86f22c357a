/*
 * Closes JDBC resources and gives connections back to the pooling factory of NCConnection. Each
 * SQLException becomes a debug trace plus a warning, so a cleanup step in a finally block never
 * throws an SQLException of its own.
 */
package com.norbevia.jsmcommon.jdbc.util;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes JDBC resources, logging (not throwing) what goes wrong.
 */
public class SqlResourceCloser
{
	/**
	 * Closes a result set and a statement; either may be null.
	 */
	public static void closeResources(ResultSet rs, Statement statement)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (SQLException ex)
		{
			logCloseError(ex);
		}
		// A separate try, so a failing result-set close still lets the statement be closed.
		try
		{
			if (statement != null)
			{
				statement.close();
			}
		}
		catch (SQLException ex)
		{
			logCloseError(ex);
		}
	}

	/**
	 * Gives a connection back to the connection factory; null is ignored.
	 */
	public static void releaseConnection(JDBCConnection connection)
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			// Always goes to the pooling factory, which rolls back uncommitted work and keeps the
			// connection open for reuse.
			NCConnection.instance().getConnectionFactory().releaseConnection(connection);
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { "Unable to release connection: " + ex.getMessage() });
		}
	}

	/**
	 * Logs the stack trace at debug level and a one-line warning with the driver's message.
	 */
	private static void logCloseError(SQLException ex)
	{
		SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
		SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { "Unable to close SQL resources: " + ex.getMessage() });
	}
}
