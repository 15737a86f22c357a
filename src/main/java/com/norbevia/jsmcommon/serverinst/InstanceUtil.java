package com.norbevia.jsmcommon.serverinst;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.pogo.pdk.Tracking;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Facts about the dispatchers hosting the server instances.
 */
public class InstanceUtil
{
	private static final String SELECT_URL = "SELECT URL FROM NC_SDS_INSTANCE WHERE DISPATCHER_ID = ?";

	/**
	 * @return the id of the local dispatcher, used as the node id of conversations it is to run
	 */
	public static String getLocalDispatcherNodeIDGuid()
	{
		// The manager registers this same value as DISPATCHER_ID, so it matches the
		// NC_SDS_INSTANCE rows of the local dispatcher.
		return Tracking.getInstance().getRequestIDBaseName();
	}

	/**
	 * The path (URL) of a dispatcher, from the registration of the server instance it hosts
	 * (NC_SDS_INSTANCE, see {@link SDSInstanceManager}).
	 *
	 * @param port         the content manager port of the caller; not needed, the registry knows the dispatchers
	 * @param dispatcherId the dispatcher id
	 * @return the path, or null if no registered instance has that dispatcher
	 */
	public static String getDispatcherPath(ContentManagerServiceClientPort port, String dispatcherId)
	{
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// The registry is only queried here, so a read-only connection is enough.
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			ps = conn.prepareStatement(SELECT_URL);
			ps.setString(1, dispatcherId);
			rs = ps.executeQuery();
			// Only the first matching row counts. With no ORDER BY, if several registrations share
			// a dispatcher, the database decides which URL is returned.
			return rs.next() ? rs.getString(1) : null;
		}
		catch (SQLException ex)
		{
			// A database error is logged and answered like an unregistered dispatcher, so callers
			// get null either way.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { ex.getMessage() });
			return null;
		}
		finally
		{
			// This runs in the finally, so statement and connection are released on every path,
			// including the returns inside the try.
			SqlResourceCloser.closeResources(rs, ps);
			SqlResourceCloser.releaseConnection(conn);
		}
	}
}
