package com.norbevia.jsmcommon.jdbc.util;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCUtils
{
	/**
	 * Commits the transaction of a connection.
	 */
	public static void comitTransaction(Connection connection) throws SQLException
	{
		// JDBC throws here for a connection in auto-commit mode, which is how both factories hand
		// connections out.
		connection.commit();
	}
}
