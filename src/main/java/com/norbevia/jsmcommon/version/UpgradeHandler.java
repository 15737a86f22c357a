/*
 * Works out, once for the life of the class, what state the content-store datastore is in, and can
 * create its schema. getRepositoryStatus takes the NCConnection instance, runs checkRepository
 * under the class lock only while no status is cached, and keeps the result. checkRepository opens
 * a connection from the factory and compares the datastore's schema version with the expected one.
 * A matching or newer version is reported without change, and a lower one with existing NC tables
 * is left alone. Only a store with no NC tables gets the statements of the schema resource, run by
 * applySchema.
 */
package com.norbevia.jsmcommon.version;

import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidator;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.version.repository.RepositoryErrorCode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Decides, once, the status of the content-store datastore: when none of its tables exist, the
 * schema (the DDL resource <code>ncschema.sql</code> beside this class) is applied first.
 */
public class UpgradeHandler
{
	/**
	 * The name has no leading slash, so getResourceAsStream looks for it in this class's package.
	 */
	private static final String SCHEMA_RESOURCE = "ncschema.sql";

	/**
	 * Null until the first call decides it, and read and written only under the
	 * UpgradeHandler.class lock. It is never reset, so a DATASTORE_UNAVAILABLE result stays for
	 * later calls too.
	 */
	private static RepositoryErrorCode s_status;

	/**
	 * @return the status of the datastore, decided on the first call
	 */
	public static RepositoryErrorCode getRepositoryStatus()
	{
		// outside the lock below: the first use of NCConnection comes back here
		NCConnection connection = NCConnection.instance();
		// A second thread arriving during the first check blocks here and then gets the cached
		// value, so the check and any schema creation run only once.
		synchronized (UpgradeHandler.class)
		{
			if (s_status == null)
			{
				// Each return of checkRepository is a constant, so this is non-null unless an
				// unchecked exception escapes; in that case s_status stays null and the next call
				// tries again.
				s_status = checkRepository(connection.getOpenCloseFactory());
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("Content store status: " + s_status.getErrorCodeAsString());
			}
			return s_status;
		}
	}

	private static RepositoryErrorCode checkRepository(AbstractFactory factory)
	{
		JDBCConnection conn = null;
		try
		{
			try
			{
				// If this throws, conn stays null, so the finally block has no connection to
				// release.
				conn = factory.createConnection();
			}
			catch (SQLException ex)
			{
				logError("Unable to connect to the content store: " + ex.getMessage());
				return RepositoryErrorCode.DATASTORE_UNAVAILABLE;
			}

			int expected = DBSchemaValidator.ComponentName.NC.getSchemaVersion();
			int found = DBSchemaValidator.getDatastoreVersion(conn, DBSchemaValidator.ComponentName.NC);
			if (found == expected)
			{
				return RepositoryErrorCode.OK;
			}
			// A higher version than this software expects means a newer schema, which must not be
			// touched.
			if (found > expected)
			{
				return RepositoryErrorCode.DONT_UPDATE_DATASTORE;
			}
			// The version is lower here, so existing NC tables mean a store in an unknown state
			// that is not modified; only a store without them gets the schema.
			if (hasNCTables(conn))
			{
				return RepositoryErrorCode.UNKNOWN_DATASTORE_VERSION;
			}
			return applySchema(conn);
		}
		catch (SQLException ex)
		{
			logError("Unable to read the content store: " + ex.getMessage());
			return RepositoryErrorCode.DATASTORE_UNAVAILABLE;
		}
		finally
		{
			// Null only when createConnection failed.
			if (conn != null)
			{
				try
				{
					factory.releaseConnection(conn);
				}
				catch (SQLException ex)
				{
					// A failed release is logged at debug level and does not change the status
					// already chosen.
					SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
				}
			}
		}
	}

	private static boolean hasNCTables(JDBCConnection conn) throws SQLException
	{
		DatabaseMetaData meta = conn.getMetaData();
		String escape = meta.getSearchStringEscape();
		// The escape makes the underscore literal: with an escape of "\" the pattern "NC\_%"
		// matches NC_TASK but not NCTASK, which a bare "_" wildcard would also match.
		ResultSet rs = meta.getTables(null, null, "NC" + escape + "_%", new String[] { "TABLE" });
		try
		{
			// A single row is enough to show that at least one NC table exists.
			return rs.next();
		}
		finally
		{
			rs.close();
		}
	}

	private static RepositoryErrorCode applySchema(JDBCConnection conn)
	{
		List<String> statements;
		try
		{
			// Every statement is read before any is run, so a missing or unreadable resource
			// leaves the database unchanged.
			statements = readStatements();
		}
		catch (IOException ex)
		{
			logError("Unable to read the content store schema " + SCHEMA_RESOURCE + ": " + ex.getMessage());
			return RepositoryErrorCode.UPDATE_DATASTORE_FAILED;
		}

		// Statements run in file order; the first failure stops the loop, and the statements
		// already run are not undone here.
		for (String sql : statements)
		{
			Statement stmt = null;
			try
			{
				stmt = conn.createStatement();
				stmt.execute(sql);
			}
			catch (SQLException ex)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_FAILED_SQL, new Object[] { sql, ex.getMessage() });
				return RepositoryErrorCode.UPDATE_DATASTORE_FAILED;
			}
			finally
			{
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (SQLException ex)
					{
						SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
					}
				}
			}
		}
		// Reached only when every statement ran without an SQLException.
		return RepositoryErrorCode.UPDATE_DATASTORE;
	}

	/**
	 * Reads the schema: statements end with a ';' at the end of a line; lines starting with "--" are comments.
	 */
	private static List<String> readStatements() throws IOException
	{
		InputStream in = UpgradeHandler.class.getResourceAsStream(SCHEMA_RESOURCE);
		if (in == null)
		{
			throw new IOException("resource not found");
		}
		List<String> statements = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try
		{
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
			{
				String trimmed = line.trim();
				// A "--" comment is skipped only when it starts the trimmed line; "--" later on an
				// SQL line stays in the statement.
				if (trimmed.length() == 0 || trimmed.startsWith("--"))
				{
					continue;
				}
				if (trimmed.endsWith(";"))
				{
					// The semicolon is dropped: the lines "CREATE TABLE NC_A (" and "ID INT);"
					// give "CREATE TABLE NC_A (\nID INT)".
					sql.append(trimmed, 0, trimmed.length() - 1);
					statements.add(sql.toString());
					sql.setLength(0);
				}
				else
				{
					sql.append(trimmed).append('\n');
				}
			}
			// Text after the last semicolon still becomes a statement, keeping its trailing
			// newline.
			if (sql.toString().trim().length() > 0)
			{
				statements.add(sql.toString());
			}
		}
		finally
		{
			reader.close();
		}
		return statements;
	}

	private static void logError(String message)
	{
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { message });
	}
}
