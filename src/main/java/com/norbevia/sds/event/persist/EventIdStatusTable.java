package com.norbevia.sds.event.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.serverinst.SDSInstance;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.sds.event.EventIdUtil;
import com.norbevia.sds.event.IEventId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

public class EventIdStatusTable 
{
	private static final String m_JDBC_TABLE = "NC_EVENTSTATUS";
	private static final String m_F_EVENT_ID = "PK_EVENT_ID"; 
	private static final String m_F_EVENT_STATUS = "EVENT_STATUS"; 
	private static final String m_F_SDS_INSTANCE_ID = "SDS_INSTANCE_ID"; 
	
	private static final String m_INSERT_SQL = (new StringBuffer("")).
			append( "INSERT INTO " ). append( m_JDBC_TABLE ).
			append( " ("     ). 
			append( m_F_EVENT_ID       ). append( ", " ).
			append( m_F_EVENT_STATUS   ). append( ", " ).
			append( m_F_SDS_INSTANCE_ID).
			append( ")  VALUES (?,?,?)"  ).
			toString();
	private static final String m_SELECT_STATUS = (new StringBuffer("")).
			append( "SELECT " ).append( m_F_EVENT_STATUS ).
			append( " FROM " ).
			append( m_JDBC_TABLE                ).
			append( " WHERE "  ).
			append( m_F_EVENT_ID  ).append( " = ?" ).
			toString();
	// Will return the EventStatus for the event and the GUID of the SDSInstance that 
	// that is processing the event
	private static final String m_SELECT_ENTRY_BY_ID = (new StringBuffer("")).
			append( "SELECT " ).
			append( m_F_EVENT_STATUS  ).
			append( ", " ).
			append( m_F_SDS_INSTANCE_ID ).
			append( " FROM " ).
			append( m_JDBC_TABLE                ).
			append( " WHERE "  ).
			append( m_F_EVENT_ID  ).append( " = ?" ).
			toString();
	private static final String m_SELECT_EVENTIDS_BY_STATUS = (new StringBuffer("")).
			append( "SELECT " ). 
			append( m_F_EVENT_ID        ). 
			append( " FROM "    ).
			append( m_JDBC_TABLE  ).
			append( " WHERE "  ).
			append( m_F_EVENT_STATUS ).
			append( " = ?" ).toString();
	private static final String m_SELECT_EVENTIDS_BY_SDS_INSTANCE = (new StringBuffer("")).
			append( "SELECT " ). 
			append( m_F_EVENT_ID        ). 
			append( " FROM "    ).
			append( m_JDBC_TABLE  ).
			append( " WHERE "  ).
			append( m_F_SDS_INSTANCE_ID ).
			append( " = ?" ).toString();
	private static final String m_DELETE_EVENTID = (new StringBuffer("")).
			append( "DELETE FROM " ).
			append( m_JDBC_TABLE  ).
			append( " WHERE "  ).
			append( m_F_EVENT_ID ).append( " = ?" ).toString();
	private static final String m_DELETE_STATUS = (new StringBuffer("")).
			append( "DELETE FROM " ).
			append( m_JDBC_TABLE  ).
			append( " WHERE "  ).
			append( m_F_EVENT_STATUS ).append( " = ?" ).toString();
	private static final String m_UPDATE_STATUS = (new StringBuffer("")).
			append( "UPDATE " ).
			append( m_JDBC_TABLE ).
			append( " SET " ).
			append( m_F_EVENT_STATUS ).append( " = ?" ).
			append( " WHERE "  ).
			append( m_F_EVENT_ID ).append( " = ?" ).toString();
	private static final String m_UPDATE_SDSINSTANCE = (new StringBuffer("")).
			append( "UPDATE " ).
			append( m_JDBC_TABLE ).
			append( " SET " ).
			append( m_F_SDS_INSTANCE_ID ).append( " = ?" ).
			append( " WHERE "  ).
			append( m_F_EVENT_ID ).append( " = ?" ).toString();


	// The EventIdStatusTable class is a singleton.
	private static EventIdStatusTable instance = new EventIdStatusTable();

	public static EventIdStatusTable getInstance()
	{
		return instance;
	}

	private EventIdStatusTable()
	{
	
	}
	
	// Assumes event_status has a non null EventStatus in it.
	public void insertRow( IEventId event_id, IEventStatusPersister event_status )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		// An SQLException is logged at debug level and rethrown as EventIdStatusTableException
		// without message parameters.
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			// The status is bound at index 2, so the event id must fill exactly the one
			// placeholder at index 1. The same holds for every statement here that binds the id
			// first.
			ps = conn.prepareStatement( m_INSERT_SQL );
	
			// Now, fill in the events Ids stored in the event_id. 
			EventIdUtil.setIntoStatement( event_id, ps, 1 );
			
			// Set the status code in there too
			ps.setInt( 2, event_status.getInteger() );
			
			// There is one more complication. If the status is EXECUTING, then
			// also set the GUID of this SDSInstance in here. Set null for any other status code.
			EventStatus status = event_status.getEventStatus();
			// Only EXECUTING rows carry an instance GUID; every other status stores NULL.
			// selectEventIds(SDSInstance) relies on this column to find the events an instance is
			// running.
			if( status != null && status.equals( EventStatus.EXECUTING ) )
			{
				// We are Executing. Set the GUID of this sds instance in there.
				 SDSInstanceManager instanceManager = SDSInstanceManager.getInstance();
				 ps.setString( 3, instanceManager.getThisInstance().getGuid() );
			}
			else
			{
				// This status means that we must set null in there.
				ps.setNull( 3, java.sql.Types.VARCHAR );
			}

			// Execute the update.
			ps.executeUpdate();
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "", this.getClass().toString() } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.EVENT_PERSIST_ERROR );
		}
		finally
		{
			// The cast selects the overload that takes the result set first. The statement is
			// closed before the connection is released.
			SqlResourceCloser.closeResources( (ResultSet)null, ps );
			// A failure to release is swallowed, so it cannot replace an exception already leaving
			// the try block.
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
	}
	
	/**
	 * Loads the stored status into event_status. With no row, the persister is left untouched.
	 * With EventStatusPersister, a stored code that has no mapping sets its status to null.
	 */
	public void selectStatus( IEventId event_id, IEventStatusPersister event_status )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_SELECT_STATUS );
	
			// Now, fill in the events Ids stored in the event_id. 
			EventIdUtil.setIntoStatement( event_id, ps, 1 );
			
			rs = ps.executeQuery();
			
			// rs may or may not have anything at all.
			if( rs.next() == true )
			{
				int event_status_int = rs.getInt( 1 );
				event_status.valueOf( event_status_int );
			}
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_RETRIEVE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } );
		}
		finally
		{
			// Uses the private helper, which closes the result set before the statement and
			// ignores close errors.
			closeResources( ps, rs );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}		
	}
	
	/**
	 * Returns the ids of every row whose stored code equals status.getInteger(), or an empty
	 * iterator when none match.
	 */
	public Iterator selectEventIds( IEventStatusPersister status )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Rows are copied into a list so the returned iterator stays usable after the result set
		// and connection are closed.
		ArrayList array = new ArrayList();

		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_SELECT_EVENTIDS_BY_STATUS );
			ps.setInt( 1, status.getInteger() );
			rs = ps.executeQuery();
			while( rs.next() )
			{
				// Retrieve a single EventId.
				IEventId event_id = EventIdUtil.readFromResultSet( rs, 1 );
				
				// And add it to the list.
				array.add( event_id );
			}
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "", this.getClass().toString() } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_RETRIEVE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			SqlResourceCloser.closeResources( rs, ps );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
		
		// We now have an array of EventIds. Get an iterator and return it.
		return array.iterator();
	}	

	/**
	 * Matches on SDS_INSTANCE_ID, which only insertRow with EXECUTING and updateSdsInstance set.
	 * updateStatus leaves that column as it was, so the result can include events whose status has
	 * since changed.
	 */
	public Iterator selectEventIds( SDSInstance sdsInstance )
		throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		ArrayList array = new ArrayList();

		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_SELECT_EVENTIDS_BY_SDS_INSTANCE );
			ps.setString( 1, sdsInstance.getGuid() );
			rs = ps.executeQuery();
			while( rs.next() )
			{
				// Retrieve a single EventId.
				IEventId event_id = EventIdUtil.readFromResultSet( rs, 1 );
				
				// And add it to the list.
				array.add( event_id );
			}
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_RETRIEVE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			SqlResourceCloser.closeResources( rs, ps );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
		
		// We now have an array of EventIds. Get an iterator and return it.
		return array.iterator();
	}	
	
	/**
	 * Removes every row holding this status code, not a single event. Finding no match is not an
	 * error.
	 */
	public void deleteStatus( IEventStatusPersister status )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_DELETE_STATUS );
			ps.setInt( 1, status.getInteger() );
			ps.executeUpdate();
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + ""} );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_DELETE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			SqlResourceCloser.closeResources( (ResultSet)null, ps );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
	}

	/**
	 * Deleting an id that has no row is not an error, because the affected-row count is ignored.
	 */
	public void deleteEventID( IEventId event_id )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_DELETE_EVENTID );
			EventIdUtil.setIntoStatement( event_id, ps, 1 );
			ps.executeUpdate();
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_DELETE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			SqlResourceCloser.closeResources( (ResultSet)null, ps );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
	}

	/**
	 * Changes only EVENT_STATUS; SDS_INSTANCE_ID keeps its previous value. If no row exists for
	 * the id, nothing is inserted and no error is raised.
	 */
	public void updateStatus( IEventId event_id, IEventStatusPersister statusPersister )
	throws EventIdStatusTableException
	{
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			// Here the status is bound first, so the event id goes at index 2.
			ps = conn.prepareStatement( m_UPDATE_STATUS );
			ps.setInt( 1, statusPersister.getInteger() );
			EventIdUtil.setIntoStatement( event_id, ps, 2 );
			ps.executeUpdate();
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_UPDATE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			SqlResourceCloser.closeResources( (ResultSet)null, ps );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}
	}

	/**
	 * Update the SDSInstanceId field for a given event.  This method uses
	 * the transaction associated with the given connection thus ensuring 
	 * transactional consistency.
	 * 
	 * @param conn currently associated connection
	 * @param event_id id of the event of interested.
	 * 
	 * @throws EventIdStatusTableException
	 */
	public void updateSdsInstance( Connection conn, IEventId event_id )
	throws EventIdStatusTableException
	{
		// Get a prepared statement on the given connection
		PreparedStatement ps = null;
		try
		{
			// Runs on the caller's connection and neither commits nor releases it. The caller owns
			// both the connection and its transaction.
			ps = conn.prepareStatement( m_UPDATE_SDSINSTANCE );
			
			// Update the event with the id of this SDSInstance...
			SDSInstanceManager instanceManager = SDSInstanceManager.getInstance();
			// Writes this instance's GUID whatever the row's current status is.
			ps.setString( 1, instanceManager.getThisInstance().getGuid() );
			
			EventIdUtil.setIntoStatement( event_id, ps, 2 );
			ps.executeUpdate();
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// And throw an exception
			throw new EventIdStatusTableException( I18NCode.MSG_ERROR_UPDATE_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() } ); 
		}
		finally
		{
			// Only the statement is closed; the connection stays open for the caller.
			SqlResourceCloser.closeResources( (ResultSet)null, ps );
		}
	}

	/**
	 * A read-only snapshot of one row. As a non-static inner class, each entry holds a reference
	 * to the table instance. The GUID is null unless the row was inserted as EXECUTING or passed
	 * through updateSdsInstance.
	 */
	public class StatusTableEntry
	{
		IEventId m_eventId;
		EventStatus m_status;
		String m_sdsInstanceGuid;
	
		public StatusTableEntry( IEventId eventId, EventStatus status, String sdsInstanceGuid )
		{
			m_eventId =eventId;
			m_status = status;
			m_sdsInstanceGuid = sdsInstanceGuid;
		}
		
		public IEventId getEventId()
		{
			return m_eventId;
		}
		
		public EventStatus getStatus()
		{
			return this.m_status;
		}
		
		public String getSDSInstanceGuid()
		{
			return this.m_sdsInstanceGuid;
		}
	}

	/**
	 * Returns null both when no row exists and when the query fails. A failure is only logged,
	 * never thrown. The entry's status is null if the stored code has no mapping.
	 */
	public StatusTableEntry getStatusTableEntry( IEventId eventId )
	{
		StatusTableEntry result = null;
		
		// Open a JDBC connection, and get a prepared statement
		JDBCConnection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			conn = NCConnection.instance().getConnectionFactory().createConnection();
			ps = conn.prepareStatement( m_SELECT_ENTRY_BY_ID );
	
			// Now, fill in the events Ids stored in the event_id. 
			EventIdUtil.setIntoStatement( eventId, ps, 1 );
			
			rs = ps.executeQuery();
			
			// rs may or may not have anything at all.
			if( rs.next() == true )
			{
				int eventStatusInt = rs.getInt( 1 );
				String sdsInstanceGuid = rs.getString( 2 );
				
				// Convert the EventStatus int value into an EventStatus object.
				EventStatusPersister persister = new EventStatusPersister();
				// A fresh persister is used here only to decode the stored integer.
				persister.valueOf( eventStatusInt );

				EventStatus status = persister.getEventStatus();
				
				// Build the StatusTableEntry from the query result - eventStatus and SDS instance GUID.
				result = new StatusTableEntry( eventId, status, sdsInstanceGuid );
			}
		}
		catch( SQLException sqle )
		{
			// Log a debug dump message.
			SDSLogger.getLogger( EventManagementCategory.TRACE )
			.log( SDSLevel.DEBUG, I18NCode.MSG_ERROR_INSERT_EVENT_STATUS_TABLE, new String[] { sqle.getMessage() + "" } );
			
			// Does not throw an exception
		}
		finally
		{
			closeResources( ps, rs );
			if( conn != null ) try { NCConnection.instance().getConnectionFactory().releaseConnection( conn ); } catch( SQLException sqle ) {}
		}		
		
		return result;
	}

	/**
	 * Closes the result set before the statement, and any SQLException is discarded.
	 */
	private void closeResources( Statement statement, ResultSet rs )
	{
		try
		{
			if( rs != null )
			{
				rs.close();
			}
			
			if( statement != null )
			{
				statement.close();
			}
		}
		catch( SQLException sqle )
		{
		}
	}
}
