package com.ibm.cognos.jsmcommon.dbschemavalidator;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Checks that the schema version a component's tables record (table NC_SCHEMA_VERSION) is the
 * version this software is made for.
 */
public class DBSchemaValidator
{
	private static final String VERSION_TABLE = "NC_SCHEMA_VERSION";
	private static final String SELECT_VERSION = "SELECT SCHEMA_VERSION FROM " + VERSION_TABLE + " WHERE COMPONENT = ?";

	/**
	 * The components with tables in the content store, with the schema version this software expects.
	 */
	public enum ComponentName
	{
		/** The NC_* / R_* tables of the job scheduling and monitoring services (ncschema.sql). */
		NC(1);

		private final int m_schemaVersion;

		private ComponentName(int schemaVersion)
		{
			m_schemaVersion = schemaVersion;
		}

		public int getSchemaVersion()
		{
			return m_schemaVersion;
		}
	}

	/**
	 * @return the schema version the datastore records for the component, -1 if it records none
	 */
	public static int getDatastoreVersion(Connection conn, ComponentName component) throws SQLException
	{
		DatabaseMetaData meta = conn.getMetaData();
		// The table's existence is checked first, so a datastore without it yields -1 instead of
		// the select failing.
		ResultSet tables = meta.getTables(null, null, VERSION_TABLE, new String[] { "TABLE" });
		try
		{
			if (!tables.next())
			{
				return -1;
			}
		}
		finally
		{
			tables.close();
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement(SELECT_VERSION);
			// Rows are keyed by the enum constant's name, e.g. "NC".
			ps.setString(1, component.name());
			rs = ps.executeQuery();
			// No row gives -1; if there are several rows, only the first is read.
			return rs.next() ? rs.getInt(1) : -1;
		}
		finally
		{
			SqlResourceCloser.closeResources(rs, ps);
		}
	}

	/**
	 * Compares the schema version of the datastore with the one of this software; a difference or a
	 * failure to read it is logged as an error.
	 *
	 * @return true if they match
	 */
	public static boolean validate(ComponentName component)
	{
		JDBCConnection conn = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			int found = getDatastoreVersion(conn, component);
			// With NC expecting 1, a missing table or row (-1) is logged as a mismatch.
			if (found == component.getSchemaVersion())
			{
				return true;
			}
			logError("The database schema of " + component.name() + " has version " + found + ", this software needs version "
				+ component.getSchemaVersion());
		}
		catch (SQLException ex)
		{
			// The stack trace goes only to the debug log; the error entry carries just the
			// message.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
			logError("Unable to read the database schema version of " + component.name() + ": " + ex.getMessage());
		}
		finally
		{
			// Runs on every path; conn is still null if creating the connection threw.
			SqlResourceCloser.releaseConnection(conn);
		}
		return false;
	}

	private static void logError(String message)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { message });
	}
}
