package jaltevio.datatier.guid;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.SQLParserUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import jaltevio.datatier.DTException;
import jaltevio.datatier.SQLRepositoryException;
import jaltevio.logictier.NCObjectType;

/**
 * A Guid Data Store implementation based on JDBC.
 * Creates, looks up, or removes GUIDs in the data store as needed.
 */
public class JDBCGuidImpl implements IJDBCGuid
{
	/**
	 * Each row links one guid (NID) to one object id (FK_NCID) and its TYPE.
	 */
	private static final String  T_NEWSITEMS_NCOBJECTS	= "R_NEWSITEMS_NCOBJECTS";
	private static final String  F_FK_NCID				= "FK_NCID";
	private static final String  F_NID					= "NID";
	private static final String  F_TYPE					= "TYPE";

	/**
	 * getNCObjectIds appends a WHERE clause to this and reads columns by name, so column order
	 * here is not relied on.
	 */
	private static final String SELECT_CLAUSE = "SELECT " + F_NID + ", " + F_FK_NCID + ", " + F_TYPE + " FROM " + T_NEWSITEMS_NCOBJECTS;
	
	private static final String DELETE_BY_GUID = "DELETE FROM " + T_NEWSITEMS_NCOBJECTS + " WHERE " + F_NID + " = ?";
	private static final String SELECT_GUID_BY_NCOBJECTID =
		"SELECT " + F_NID + " FROM " + T_NEWSITEMS_NCOBJECTS + " WHERE " + F_FK_NCID + " = ?";
	private static final String SELECT_GUID_BY_NCOBJECTID_AND_NCOBJECTTYPE =
		"SELECT " + F_NID + " FROM " + T_NEWSITEMS_NCOBJECTS + " WHERE " + F_FK_NCID + " = ? AND " + F_TYPE + " = ?";
	private static final String SELECT_NCOBJECTID_BY_GUID =
		"SELECT " + F_FK_NCID + " FROM " + T_NEWSITEMS_NCOBJECTS + " WHERE " + F_NID + " = ?";
	private static final String INSERT_STATEMENT =
		"INSERT INTO " + T_NEWSITEMS_NCOBJECTS + " (" + F_NID + ", " + F_FK_NCID + ", " + F_TYPE + ") VALUES (?,?,?)";


	/**
	 * Look up the given guid in the data store and return the NCObjectId it represents.
	 *
	 * If the guid is not present in the data store, we throw a NoNCObjectFoundForGuid exception.
	 * @param  connection the connection to use
	 * @param  guid       the guid of the infoview object
     * @return A NCObjectId - id of the InfoView object matching the specified guid
	 * @throws DTException if an object is not found for the given guid
	 */
	public NCObjectId getNCObjectId(Connection connection, String guid)
		throws DTException
	{
		// Throws NoNCObjectFoundForGuid when no row matches; if several rows match, the first one
		// read is returned.
		NCObjectId result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_NCOBJECTID_BY_GUID);
			ps.setString(1, guid);
			rs = ps.executeQuery();
			
			// guid is not found
			if (rs.next() == false)
			{
				// The guid is logged before the not-found exception is thrown.
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GUID_NO_LINK_ERROR, new String[] { guid });
				throw new NoNCObjectFoundForGuid(I18NCode.GUID_NO_LINK_ERROR, new Object[] { guid });
			}

			// create NCObjectId from result set
			result = NCObjectIdUtil.instance().createObjectId(rs, 1);
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new String[] { guid.toString(), T_NEWSITEMS_NCOBJECTS } );
			throw new SQLRepositoryException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new Object[] { guid, T_NEWSITEMS_NCOBJECTS } );
		}
		finally
		{
			// Closes the PreparedStatement/ResultSet objects
			releaseResources(rs, ps);
		}

		return result;
	}


	/**
	 * Look up the given guid in the data store and return the NCObjectId it represents.
	 * @param  guid the guid of the infoview object
     * @return A NCObjectId - id of the InfoView object matching the specified guid
     * @throws DTException if an object is not found for the given guid
	 */
	public NCObjectId getNCObjectId(String guid)
		throws DTException
	{
		// Borrows a read-only connection from the factory for this one lookup and always hands it
		// back in finally. A failure to release is swallowed so it cannot replace the result or an
		// exception already thrown.
		JDBCConnection conn = null;
		NCObjectId id = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			id = getNCObjectId(conn, guid);
		}
		catch (SQLException e )
		{
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_NEW_LINK);
			throw new JDBCGuidConnectionException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_NEW_LINK);
		}
        finally 
        {
			// release the connection
            try 
            {
                if ( conn != null ) 
                {
                    NCConnection.instance().getConnectionFactory().releaseConnection(conn);
                }
            }
            catch ( SQLException e )
            {
                // failure to release is ignored
            }
        }
		return id;
	}


	/**
	 * Map a cafe NCObject ID to a unique guid string.
	 * Look up the given NCObjectId in the data store and return the guid it represents.
	 * If no match is found, return null.
	 * 
	 * @param   connection the connection to use
	 * @param   ncId       The NCObjectId to be looked up.
	 * @return  A String - the guid of the InfoView object
	 * @throws  DTException if the data store can not be read
	 */
	public String getGuid(Connection connection, NCObjectId ncId)
			throws DTException
	{
		// Returns null when no row matches; if several rows match, the guid of the first row read
		// is returned.
		String guid = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_GUID_BY_NCOBJECTID);
			// The id is bound through NCObjectIdUtil, the same way storeNew writes FK_NCID.
			NCObjectIdUtil.instance().setIntoStatement(ncId, 1, ps);

			rs = ps.executeQuery();
			if (rs.next())
			{
				guid = rs.getString(F_NID);
			}
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GUID_CREATE_ERROR, new String[] { ncId.toString() });
			throw new SQLRepositoryException(I18NCode.GUID_CREATE_ERROR, new Object[] { ncId });
		}
		finally
		{
			// Closes the PreparedStatement/ResultSet objects
			releaseResources(rs, ps);
		}

		return guid;
	}


	/**
	 * Map a cafe NCObject ID to a unique guid string.
	 * Look up the given NCObjectId in the data store and return the guid it represents.
	 * If no match is found, return null.
	 * This method should retrieve the supplied object type as well to increase the efficency of
	 * the data store retrieve.
	 * 
	 * @param   connection the connection to use
	 * @param   ncId       The NCObjectId to be looked up.
	 * @param   objectType an object type of the object to be identified by ncId
	 * @return  A String - the guid of the InfoView object
	 * @throws  DTException if the data store can not be read
	 */
	public String getGuid(Connection connection, NCObjectId ncId, NCObjectType objectType)
			throws DTException
	{
		// Same as the two-argument lookup, but a row whose TYPE differs from objectType is not
		// returned even when the id matches, so a mismatched type yields null.
		String guid = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SELECT_GUID_BY_NCOBJECTID_AND_NCOBJECTTYPE);
			NCObjectIdUtil.instance().setIntoStatement(ncId, 1,ps);
			NCObjectType.setValue(ps, 2, objectType);

			rs = ps.executeQuery();
			if (rs.next())
			{
				guid = rs.getString(F_NID);
			}
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GUID_CREATE_ERROR, new String[] { ncId.toString() });
			throw new SQLRepositoryException(I18NCode.GUID_CREATE_ERROR, new Object[] { ncId });
		}
		finally
		{
			// Closes the PreparedStatement/ResultSet objects
			releaseResources(rs, ps);
		}

		return guid;
	}


	/**
	 * Map a cafe NCObject ID to a unique guid string.
	 * Look up the given NCObjectId in the data store and return the guid it represents.
	 * If no match is found, return null.
	 * 
	 * @param   ncId       The NCObjectId to be looked up.
	 * @return  A String - the guid of the InfoView object
	 * @throws  DTException if the data store can not be read
	 */
	public String getGuid(NCObjectId ncId)
			throws DTException
	{
		// Same connection handling as getNCObjectId(String): read-only, released in finally,
		// release failures ignored.
		JDBCConnection conn = null;
        String guid = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
            guid = getGuid(conn, ncId);
		}
		catch (SQLException e )
		{
            String[] params = new String[1];
            // Appending "" turns a null message into the text "null", so the log parameter is
            // never null.
            params[0] = e.getMessage()+"";
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( SDSLevel.DEBUG, I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM,
                                                                   params );
			throw new JDBCGuidConnectionException(I18NCode.GUID_CREATE_ERROR,
												  new Object[] { ncId } );
		}
        finally 
        {
			// release the connection
            try 
            {
                if ( conn != null ) 
                {
                    NCConnection.instance().getConnectionFactory().releaseConnection(conn);
                }
            }
            catch ( SQLException e )
            {
                // failure to release is ignored
            }
        }
		return guid;
	}


	/**
	 * Look up the cafe object ID for the provided NCObject in the data store and return its guid.
	 * If no match is found, return null.
	 * This method should retrieve the supplied object type as well to increase the efficency of
	 * the data store retrieve.
	 * @param  objId       The NCObjectId to be looked up.
	 * @param  objectType an object type of the object to be identified by objId
	 * @return  A String - the guid of the InfoView object
	 * @throws  DTException if the data store can not be read
	 */
	public String getGuid(NCObjectId objId, NCObjectType objectType)
			throws DTException
	{
		// Type-filtered variant of getGuid(NCObjectId) with the same connection handling.
		JDBCConnection conn = null;
        String guid = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
            guid = getGuid(conn, objId, objectType);
		}
		catch (SQLException e )
		{
            String[] params = new String[1];
            params[0] = e.getMessage()+"";
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( SDSLevel.DEBUG, I18NCode.MSG_SQL_ERROR_UNABLE_TO_GET_CONNECTION_FROM,
                                                                   params );
			throw new JDBCGuidConnectionException(I18NCode.GUID_CREATE_ERROR,
												  new Object[] { objId } );
		}
        finally 
        {
			// release the connection
            try 
            {
                if ( conn != null ) 
                {
                    NCConnection.instance().getConnectionFactory().releaseConnection(conn);
                }
            }
            catch ( SQLException e )
            {
                // failure to release is ignored
            }
        }
		return guid;
	}


	/**
	 * Stores a guid for a given NCObjectId into the data store.
	 *
	 * @param  connection the connection to use
	 * @param  guid       the guid to be associated with objectId
	 * @param  objectId   the id of the InfoView object to store in the data store
	 * @param  objectType an object type of the object to be identified by objectId
	 * @throws DTException if the guid can not be stored
	 */
	public void storeNew(Connection connection, String guid, NCObjectId objectId, NCObjectType objectType)
		throws DTException
	{
		// Inserts exactly one row and issues no commit, so whether it persists is up to the
		// caller's connection.
		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement(INSERT_STATEMENT);
			// Parameter positions follow INSERT_STATEMENT: 1 NID, 2 FK_NCID, 3 TYPE.
			ps.setString(1, guid);
			NCObjectIdUtil.instance().setIntoStatement(objectId, 2, ps);
			NCObjectType.setValue(ps, 3, objectType);
			ps.executeUpdate();
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new String[] { NCObjectType.TASK.toString(), T_NEWSITEMS_NCOBJECTS } );
			throw new SQLRepositoryException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new Object[] { NCObjectType.TASK, T_NEWSITEMS_NCOBJECTS } );
		}
		finally
		{
			// Closes the PreparedStatement object
			releaseResources(null, ps);
		}

	}


	/**
	 * Deletes the guid for a given NCObjectId in the data store.
	 *
	 * @param  connection the connection to use
	 * @param  guid       The guid to be deleted from the data store
	 */
	public void deleteGuid(Connection connection, String guid)
			throws DTException
	{
		// Note that we do not throw an exception if the NID is not found.
		// If a NID was passed in and it is not found, there should NOT be a problem
		// since the client will be deleting anyway.  Also, to throw an exception
		// here would mean putting the clients in a state of having to check for this
		// condition.
		int rowCount = 0;
		PreparedStatement ps = null;
		try
		{
			ps = connection.prepareStatement(DELETE_BY_GUID);

			ps.setString(1, guid);
			rowCount = ps.executeUpdate();
			// Covers both 0 rows (guid absent) and more than one row (guid stored twice); either
			// is logged but the call still succeeds.
			if (rowCount != 1)
			{
				SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, new String[] { guid, T_NEWSITEMS_NCOBJECTS } );
			}

		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, new String[] { guid, T_NEWSITEMS_NCOBJECTS } );
			throw new SQLRepositoryException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, new Object[] { guid, T_NEWSITEMS_NCOBJECTS } );
		}
		finally
		{
			// Closes the PreparedStatement object
			releaseResources(null, ps);
		}
	}


	/**
	 * guids must not be null. The result has one slot per input guid, in input order; guids with
	 * no row stay null, and a guid given twice gets the same id in both slots.
	 */
	public NCObjectId[] getNCObjectIds(Connection connection, String[] guids)
		throws DTException
	{
		// object to return
		NCObjectId[] ncObjectIds = new NCObjectId[guids.length];

		// Create a list of "in" clauses to use in the "select".  We need to
		// do this because we could exceed the number of parameters allowed in
		// an "in" clause.  We are constructing a string that contains a list
		// of all the guids that need to be looked up.
		boolean quoteStrings = true;
		String[] inClauses = SQLParserUtils.createInClauses(F_NID, guids, quoteStrings);

		Statement stmt = null;
		ResultSet rs = null;
		String sqlStatementString = null; // ie, SELECT NID, FK_NCID, TYPE FROM R_NEWSITEMS_NCOBJECTS WHERE NID IN ('a','b',...)
		String guid = null;
		NCObjectId id = null;
		Map guidToNcObjectIdMap = new HashMap(); // key = guid, value = NCObjectId

		try
		{

			// Each clause is run as its own query, and rows from every clause are merged into one
			// map; if the same NID comes back twice, the last row read wins.
			for (int i = 0; i < inClauses.length; i++)
			{
				sqlStatementString = SELECT_CLAUSE + " WHERE " + inClauses[i];

				// close the previous query's resources before running the next one
				releaseResources(rs, stmt);

				// run the query
				stmt = connection.createStatement();
				// A plain Statement is used because the guids are already written into the clause
				// text.
				rs = stmt.executeQuery(sqlStatementString);

				// process the results
				while (rs.next())
				{
					guid = rs.getString(F_NID);
					id = NCObjectIdUtil.instance().createObjectId(rs, F_FK_NCID);
					guidToNcObjectIdMap.put(guid, id);
				}
			}

			// create an array of NCObjectId's from the hashMap that we
			// just filled in.  Make sure this list is in the same order as the
			// array of guids that were passed to us.
			for (int i = 0; i < guids.length; i++)
			{
				// The map lookup uses exact Java string equality, so a row the database matched
				// under a different case or padding would still leave this slot null.
				ncObjectIds[i] = (NCObjectId)guidToNcObjectIdMap.get(guids[i]);
			}
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR, new String[] { NCObjectType.TASK.toString(), T_NEWSITEMS_NCOBJECTS } );
			throw new SQLRepositoryException(I18NCode.SQL_RETRIEVE_LIST_BY_TYPE_ERROR, new Object[] { NCObjectType.TASK, T_NEWSITEMS_NCOBJECTS } );
		}
		finally
		{
			// Closes the last clause's result set and statement; earlier ones are closed at the
			// top of each loop pass.
			releaseResources(rs, stmt);
		}
		return ncObjectIds;
	}


	/**
	 * Either argument may be null. Close failures are logged at WARN and not rethrown, so they
	 * never replace a result or an exception already in flight.
	 */
	private void releaseResources(ResultSet rs, Statement stmt)
	{
			// Release the result set and statement object as early as possible
			// rather than waiting for the connection to be closed.
		try
		{
			if (rs != null) rs.close();
			if (stmt != null) stmt.close();
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES);
		}
	}


} // JDBCGuidImpl
