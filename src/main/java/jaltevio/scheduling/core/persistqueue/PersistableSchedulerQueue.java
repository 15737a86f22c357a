/*
 * Keeps the scheduler's queue of pending runs as rows in a database table, each row holding a
 * schedulable's numeric id and a run date stored as epoch milliseconds. Public synchronized
 * methods each get a connection, delegate to a private do-/read- helper that runs one SQL
 * statement, then release the connection. The shared per-thread map ties these together: after
 * beginTransaction, every call on that thread reuses one non-auto-commit connection, SQL errors
 * mark it for rollback, and endTransaction commits or rolls back and releases it. beginTransaction
 * must come before endTransaction on the same thread.
 */
package jaltevio.scheduling.core.persistqueue;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.core.ISchedulerQueue;
import jaltevio.scheduling.core.SchedulerQueueException;
import jaltevio.scheduling.nc.NCSchedulableId;

public class PersistableSchedulerQueue implements ISchedulerQueue	{
	private final String m_TABLE_NAME = "NC_SCHEDULE_QUEUE";
	private final String m_SCHEDULE_ID_COLUMN = "SCHEDULE_ID";
	/**
	 * Table-qualified column names are needed only by the tenant-filtered query, which joins the
	 * queue table with NC_TASKSCHEDULE and would otherwise have ambiguous column references.
	 */
	private final String m_SCHEDULE_ID_COLUMN_qualified = "NC_SCHEDULE_QUEUE.SCHEDULE_ID";
	private final String m_RUN_DATE_COLUMN = "RUN_DATE";
	private final String m_RUN_DATE_COLUMN_qualified = "NC_SCHEDULE_QUEUE.RUN_DATE";
	private final String m_TENANTID_COLUMN = "TENANT_ID";
	
	// add statement
	private final String m_ADD_STATEMENT = new StringBuffer("INSERT INTO ").
		append(m_TABLE_NAME).append(" (").
		append(m_SCHEDULE_ID_COLUMN).append(", ").
		append(m_RUN_DATE_COLUMN).append(") ").
		append("values (?, ?)").toString();

	// remove statement
	private final String m_DELETE_STATEMENT = new StringBuffer("DELETE FROM ").
		append(m_TABLE_NAME).append(" WHERE ").
		append(m_SCHEDULE_ID_COLUMN).append(" = ?").toString();

	/**
	 * Matches the run date to the exact millisecond, so an entry whose date differs by even one
	 * millisecond is not deleted.
	 */
	private final String m_DELETE_STATEMENT_WITH_DATE = new StringBuffer("DELETE FROM ").
		append(m_TABLE_NAME).append(" WHERE ").
		append(m_SCHEDULE_ID_COLUMN).append(" = ? AND ").
		append(m_RUN_DATE_COLUMN).append(" = ? ").toString();

	// removeAll statement
	private final String m_DELETE_ALL_STATEMENT = new StringBuffer("DELETE FROM ").
		append(m_TABLE_NAME).toString();
	//getFirstEntry statement
	private final String m_GET_FIRST_ITEM = new StringBuffer("SELECT ").
		append(m_SCHEDULE_ID_COLUMN).append(", ").
		append(m_RUN_DATE_COLUMN).append(" FROM ").
		append(m_TABLE_NAME).append(" WHERE ").
		append(m_RUN_DATE_COLUMN).append(" <= ? ").toString();

	// getNextEntryWaitTime statement
	private final String m_NEXT_ENTRY_WAIT_TIME = new StringBuffer("SELECT "). 
		append(m_SCHEDULE_ID_COLUMN).append(", ").
		append(m_RUN_DATE_COLUMN).append(" FROM ").
		append(m_TABLE_NAME).append(" ORDER BY ").
		append(m_RUN_DATE_COLUMN).toString();

	// getting the whole contents of the queue
	private final String m_GET_CONTENTS = new StringBuffer("SELECT ").
		append(m_SCHEDULE_ID_COLUMN).append(", ").
		append(m_RUN_DATE_COLUMN).append(" FROM ").
		append(m_TABLE_NAME).toString();
	/**
	 * Used by schedulerQueueContents(Date); the single parameter is the end date in milliseconds,
	 * and rows at exactly that time are included.
	 */
	private final String m_GET_CONTENTS_TO_END_DATE = new StringBuilder("SELECT ").
			append(m_SCHEDULE_ID_COLUMN).append(", ").
			append(m_RUN_DATE_COLUMN).append(" FROM ").
			append(m_TABLE_NAME).append(" WHERE ").
			append(m_RUN_DATE_COLUMN).append(" <= ? ").
			toString();
	// the tenant filter clause is left open; prepareQueueQuery closes it
	private final String m_GET_CONTENTS_TO_END_DATE_tenant_filtered = new StringBuilder("SELECT ").
			append(m_SCHEDULE_ID_COLUMN_qualified).append(", ").
			append(m_RUN_DATE_COLUMN_qualified).append(" FROM ").
			append(m_TABLE_NAME).append(", ").append("NC_TASKSCHEDULE").
			append(" WHERE ").
			append(m_SCHEDULE_ID_COLUMN_qualified).
			append(" = ").
			append("NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID").
			append(" AND ").
			append(m_RUN_DATE_COLUMN_qualified).append(" <= ?").
			append(" AND (").
			append("NC_TASKSCHEDULE.TENANT_ID").
			append(" = ''").toString();

	/**
	 * Created eagerly when the class loads, so every caller of instance() shares one queue object
	 * and therefore one transaction map.
	 */
	private static ISchedulerQueue m_instance =	new PersistableSchedulerQueue();
	/**
	 * Keyed by Thread, valued by TransactionConnection; a thread has an entry only between its
	 * beginTransaction and endTransaction calls, and the synchronized methods guard all access to
	 * this HashMap.
	 */
	private Map m_transactionConnections = new HashMap();		
	/**
	 * Only stored and returned here; nothing in this class reads it to drive polling.
	 */
	private Long m_pollInterval;

	public static ISchedulerQueue instance() {
		return m_instance;
	}

	/**
	 * Adds a given entry to the queue.
	 */
	public synchronized boolean addToQueue(IQueueEntry entry){
		// Stays false when the SQL fails, so callers see a failed add rather than an exception.
		boolean result = false;
		JDBCConnection conn = null;

	    try {
		    conn = getConnection();
			result = doAdd(conn, entry);
		}
 		catch (SQLException ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_INSERT_SQL_ERROR,
				new String[] {ex.getMessage()+""});
			// Inside a transaction, the failure marks it so endTransaction rolls back instead of
			// committing.
			checkTransactionError();
 		}
		finally {
			// Inside a transaction this is a no-op; the connection stays open for later calls on
			// the same thread.
			releaseConnection(conn);
		}

		return result;
	}

	/**
	 * Obtains the first entry that is due, or otherwise the entry with the
	 * earliest run date.
	 */
	public synchronized IQueueEntry getFirstEntry() {
		IQueueEntry queue_entry = null;
		JDBCConnection conn = null;
		
		try {
			conn = getConnection();
			// Looks first for any row that is already due; if none is, falls back to the earliest
			// future row, so the result is null only when the table is empty or a query fails.
			queue_entry = doGetFirstEntry(conn);
			if (null == queue_entry) {
				queue_entry = getNextEntryWaitTime(conn);
			}
		}
 		catch (SQLException ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR,
				new String[] {ex.getMessage()+""});
			checkTransactionError();
 		}
		finally {
			releaseConnection(conn);
		}

		return queue_entry;
	}
	

	/**
	 * Removes the entry from the underlying data store.
	 */
	public synchronized boolean remove(IQueueEntry to_remove) {
		boolean success = false;
		JDBCConnection conn = null;

		try {
			conn = getConnection();
			// True only when exactly one row was deleted.
			success = doRemove(conn, to_remove);
		}
		catch (SQLException ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_DELETE_SQL_ERROR,
				new String[] {ex.getMessage()+""});
			checkTransactionError();
		}
		finally {
			releaseConnection(conn);
		}

		return success;
	}

	/**
	 * Remove all entries from the backing store.
	 */
	public synchronized boolean removeAll() {
		// Starts true and is cleared only by an SQLException, so deleting from an already empty
		// table still reports success.
		boolean success = true;
		PreparedStatement ps = null;
		JDBCConnection conn = null;

		try {
			conn = getConnection();
			ps = conn.prepareStatement(m_DELETE_ALL_STATEMENT);
			ps.executeUpdate();
		}
		catch (SQLException ex) {
			success = false;
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_DELETE_SQL_ERROR,
				new String[] {ex.getMessage()+""});
			checkTransactionError();
		}
		finally {
			// The nested finally makes the connection release run even if closing the statement
			// throws.
			try{
				SqlResourceCloser.closeResources(null, ps);
			}
			finally{
				releaseConnection(conn);
			}
		}

		return success;
	}
	
	public synchronized Collection schedulerQueueContents() throws SchedulerQueueException
	{
		List entriesList = null;
		JDBCConnection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try	{
			conn = getConnection();
			stmt = conn.createStatement();
			// Reads every row with no filter or ordering; an empty table yields an empty list, not
			// null.
			rs = stmt.executeQuery(m_GET_CONTENTS);
			entriesList = readEntries(rs);		
		}
		catch(SQLException ex) {
											SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,ex);			
											SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
															I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR,
															new String[] {ex.getMessage()+""});
											checkTransactionError();			

											// The SQL message is already logged above; the thrown
											// exception carries only an empty argument.
											throw new SchedulerQueueException(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR, new String[] {""});
		}
		finally {
			try{
				SqlResourceCloser.closeResources(rs, stmt);
			}
			finally{
				releaseConnection(conn);
			}
		}
		return entriesList;
	}
	
	public synchronized Collection schedulerQueueContents(Date endDate) throws SchedulerQueueException
	{
		List entriesList = null;
		JDBCConnection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			connection = getConnection();
			ps = connection.prepareStatement(m_GET_CONTENTS_TO_END_DATE);
			// The end date must be non-null; a null endDate throws NullPointerException here,
			// outside the SQLException handler.
			ps.setLong(1, endDate.getTime());
			rs = ps.executeQuery();
			entriesList = readEntries(rs);
		}
		catch (SQLException ex)
		{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,ex);			
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
								I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR,
								new String[] {ex.getMessage()+""});
				checkTransactionError();			

				throw new SchedulerQueueException(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR, new String[] {""});	
		}
		finally
		{
			try{
				SqlResourceCloser.closeResources(rs, ps);
			}
			finally{
				releaseConnection(connection);
			}
		}
		return entriesList;
	}
	
	public synchronized Collection schedulerQueueContents(String[] tenantIDs, Date endDate) throws SchedulerQueueException
	{
		List entriesList = null;
		JDBCConnection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			connection = getConnection();
			// The statement is built per call because the number of tenant placeholders depends on
			// the array length.
			ps = prepareQueueQuery(connection, tenantIDs, endDate);
			rs = ps.executeQuery();
			entriesList = readEntries(rs);
		}
		catch (SQLException ex)
		{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,ex);			
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
								I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR,
								new String[] {ex.getMessage()+""});
				checkTransactionError();			

				throw new SchedulerQueueException(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_SELECT_SQL_ERROR, new String[] {""});	
		}
		finally
		{
			try{
				SqlResourceCloser.closeResources(rs, ps);
			}
			finally{
				releaseConnection(connection);
			}
		}
		return entriesList;
	}

	/**
	 * Closes the tenant clause that the base query leaves open, optionally adding an IN list. For
	 * tenantIDs {"a","b"} the tail becomes "... RUN_DATE <= ? AND (NC_TASKSCHEDULE.TENANT_ID = ''
	 * OR NC_TASKSCHEDULE.TENANT_ID IN (?,?))", with parameter 1 the end date in milliseconds,
	 * parameter 2 "a" and parameter 3 "b".
	 */
	protected PreparedStatement prepareQueueQuery(JDBCConnection connection, String[] tenantIDs, Date endDate) throws SQLException {
		StringBuffer sql = new StringBuffer(m_GET_CONTENTS_TO_END_DATE_tenant_filtered);
		if (tenantIDs != null && tenantIDs.length > 0) {
			sql.append(" OR ").append("NC_TASKSCHEDULE.TENANT_ID").append(" IN (");
			for (int i = 0; i < tenantIDs.length; i++) {
				if (i > 0) sql.append(",");
				sql.append('?');
			}
			sql.append(")");
		}
		// Always appended, even with a null or empty tenant array, so the base query's fixed
		// tenant comparison is the only tenant condition in that case.
		sql.append(")");

		PreparedStatement ps = connection.prepareStatement(sql.toString());
		ps.setLong(1, endDate.getTime());
		if (tenantIDs != null && tenantIDs.length > 0) {
			// Tenant parameters start at index 2 because index 1 holds the end date.
			for (int i = 0; i < tenantIDs.length; i++)
				ps.setString(i+2, tenantIDs[i]);
		}
		return ps;
	}

	public synchronized void beginTransaction() throws SchedulerQueueException	{
		// An existing entry only produces a warning; the method still goes on to register a new
		// transaction for the current thread.
		if (m_transactionConnections.size() > 0) {
			String s = "Error: " + m_transactionConnections.size() + " transaction(s) in progress when begin transaction called(violates single threaded model)";
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_BEGIN_TRANSACTION_ERROR, new String[] { s }, ap);	
		}
 		try	{
			Thread currentThread = Thread.currentThread();
			// The constructor calls getConnection before this thread is put in the map, so when
			// the thread has no entry it obtains a fresh connection from the factory.
			TransactionConnection connection = new TransactionConnection();
			m_transactionConnections.put(currentThread,  connection);
		}
		catch(SQLException ex) {
			AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_UPDATE_SQL_ERROR,
				new String[] {ex.getMessage()+""}, ap);	
			throw new SchedulerQueueException(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_UPDATE_SQL_ERROR,
				new Object[] { ex.getMessage() });
		}
	}
 
	public synchronized void endTransaction() throws SchedulerQueueException {
		try {
			Thread currentThread = Thread.currentThread();
			// The entry is removed before commit or rollback, so even if those fail, the thread is
			// no longer treated as being in a transaction.
			Object tcObj = m_transactionConnections.remove(currentThread);
			// Calling endTransaction without a matching beginTransaction on this thread throws
			// this exception; it is not caught by the SQLException handler below.
			if (tcObj == null)
				throw new SchedulerQueueException(I18NCode.SQL_UNEND_TRANS_ERROR);
			((TransactionConnection) tcObj).endTransaction();
 		}
 		catch(SQLException ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
				I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_UPDATE_SQL_ERROR,
				new String[] {ex.getMessage()+""});
			throw new SchedulerQueueException(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_UPDATE_SQL_ERROR,
				new Object[] { ex.getMessage() });
 		}
	}
 
	public Long getPollInterval()	{
		return m_pollInterval;
	}
 
	public void setPollInterval(Long pollInterval)	{
		m_pollInterval = pollInterval;
	}
 
	// standard private methods
	private boolean doAdd(Connection connection, IQueueEntry entry)
			throws SQLException	{

		// A null entry is reported as a failed add without touching the database.
		if (entry == null)
			return false;

		boolean result = false;
		ISchedulableId	schId;
		String idString = null;
		PreparedStatement	ps = null;
		int rows;
		long idlong;
		try {
			schId = entry.getSchedulableId();
			if ( schId == null ) {
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR,
																I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_NO_ID);
				throw new SQLException(I18NUtil.getMessage(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_NO_ID,
															SDSLogger.getLocale()));
			}
			idString = schId.toString().trim();
			// The id's trimmed text must parse as a long; a non-numeric id throws
			// NumberFormatException, which the caller's SQLException handler does not catch.
			idlong = Long.valueOf(idString);
			ps = connection.prepareStatement(m_ADD_STATEMENT);
			ps.setLong(1, idlong);
			ps.setLong(2, entry.getDate().getTime());
			rows = ps.executeUpdate();
			// A zero-row insert is only logged here; the boolean result below carries the failure
			// to the caller.
			if ( rows < 1 ) {
					SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
														I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_NOT_ADDED_ERROR,
														new String [] {"rows < 1 - ID: " + idlong});
			}
		}
		finally
		{
			closeStatement(ps);
		}

		// Reached only when executeUpdate returned, since any exception leaves the method through
		// the finally block.
		result = (rows == 1);

		return result;
	}

	private IQueueEntry doGetFirstEntry(Connection connection) throws SQLException	{
		IQueueEntry result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		ZipiTimer zipiTimer = ZipiBridge.startTimer("PersistableScheduleQueue.doGetFirstEntry");
		try	{
			ps = connection.prepareStatement(m_GET_FIRST_ITEM);
			// Only one row is fetched; the query has no ORDER BY, so it returns one due row, not
			// necessarily the earliest.
			ps.setMaxRows(1);

			// Due means a run date at or before the current wall-clock time in milliseconds, the
			// same unit the run dates are stored in.
			long now = (new java.util.Date()).getTime();
			ps.setLong(1, now);
			rs = ps.executeQuery();
			//Read data from the database...
			result = this.readFirstEntry(rs);
		}
		finally 
		{
			SqlResourceCloser.closeResources(rs, ps);
			zipiTimer.stop();
		}

		return result;
	}

	private IQueueEntry getNextEntryWaitTime(Connection conn) throws SQLException {
		IQueueEntry result = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		ZipiTimer zipiTimer = ZipiBridge.startTimer("PersistableScheduleQueue.getNextEntryWaitTime");
		try 
		{
			stmt = conn.createStatement();
			// With ORDER BY RUN_DATE and one row, this yields the entry with the earliest run
			// date, whether or not it is due.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery(m_NEXT_ENTRY_WAIT_TIME);
			//Read data from the database...
			result = this.readFirstEntry(rs);
		}
		finally 
		{
			closeStatement(stmt);		
			zipiTimer.stop();
		}

		return result;
	}

	private boolean doRemove(Connection connection, IQueueEntry entry) throws SQLException {
		// A null date deletes every row for the id; a non-null date deletes only the row with that
		// exact millisecond.
		boolean useDate = (entry.getDate() != null);
		boolean success = false;
		PreparedStatement ps = null;
		
		try
		{		
			if (useDate)
				ps = connection.prepareStatement(m_DELETE_STATEMENT_WITH_DATE);
			else 
				ps = connection.prepareStatement(m_DELETE_STATEMENT);

			ISchedulableId	schId = entry.getSchedulableId();

			if ( schId == null ) {
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
																I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_NO_ID);
				throw new SQLException(I18NUtil.getMessage(I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_NO_ID,
															SDSLogger.getLocale()));
			}
			String idString = schId.toString().trim();
			long idlong = Long.valueOf(idString);
			ps.setLong(1, idlong);
			if (useDate)
			{
				ps.setLong(2, entry.getDate().getTime());
			}

			int result = ps.executeUpdate();
			// Success requires exactly one deleted row, so an id-only delete that removes two rows
			// for the same id reports false.
			success = (result == 1);
		}
		finally 
		{
			closeStatement(ps);
		}

		return success;	
	}

	private List readEntries(ResultSet result_set) throws SQLException
	{
		//temporary structure to assemble the list on
		List entriesList = new ArrayList();
		
		while (result_set.next())
		{
			// Column 1 holds the schedule id and column 2 the run date, matching the column order
			// of every SELECT in this class.
			NCObjectId ncObjectId = NCObjectIdUtil.instance().createObjectId(result_set, 1);
			ISchedulableId id = new NCSchedulableId(ncObjectId);
			
			long dateLong = result_set.getLong(2);
			java.util.Date date = new java.util.Date(dateLong);

			entriesList.add(new PersistableSchedulerQueueEntry(id, date));
		}
	
		//return the assembled list
		return entriesList;
	}

	private IQueueEntry readFirstEntry(ResultSet result_set) throws SQLException {
		IQueueEntry queue_entry = null;

		// Reads at most the first row; an empty result set returns null.
		if (result_set.next()) {
			NCObjectId ncObjectId = NCObjectIdUtil.instance().createObjectId(result_set, 1);
			ISchedulableId id = new NCSchedulableId(ncObjectId);
			long dateLong = result_set.getLong(2);
			java.util.Date date = new java.util.Date(dateLong);

			queue_entry = new PersistableSchedulerQueueEntry(id, date);
		} 

		return queue_entry;
	}

	/**
	 * Inside a transaction this returns the thread's shared connection; otherwise each call gets a
	 * new connection that releaseConnection later gives back.
	 */
	private JDBCConnection getConnection() throws SQLException {
		Thread currentThread = Thread.currentThread();
		Object tcObj = m_transactionConnections.get(currentThread);
		
		if (tcObj == null)	{	
			return NCConnection.instance().getConnectionFactory().createConnection();
		}
		else{
			return ((TransactionConnection) tcObj).getTransactionConnection();
		}
	}

	/**
	 * Close failures are logged and swallowed so they cannot hide the result or exception of the
	 * statement that ran.
	 */
	private void closeStatement(Statement statement) {
		try	{	
			if (statement != null)
				statement.close(); 
		}
		catch(SQLException ex)	{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(ex);			
	    	SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN,
			   	                                         I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_CLOSE_SQL_ERROR,
		    	                                         new String[] {ex.getMessage()+""});
		}
	}


	/**
	 * Has an effect only inside a transaction; outside one each statement ran on its own
	 * auto-commit connection and nothing is marked.
	 */
	private void checkTransactionError() {
		Thread currentThread = Thread.currentThread();
		Object tcObj = m_transactionConnections.get(currentThread);
		if (tcObj != null) {
			((TransactionConnection) tcObj).transactionError();
		}
	}




	/**
	 * Skips the release while the thread is in a transaction, because that connection must survive
	 * until endTransaction commits or rolls back.
	 */
	private void releaseConnection(JDBCConnection conn) {
		Thread currentThread = Thread.currentThread();
		Object tcObj = m_transactionConnections.get(currentThread);
		if (tcObj == null) {
			SqlResourceCloser.releaseConnection(conn);
		}
	}

	// ---------------- private classes --------------------
	private class TransactionConnection {
		private JDBCConnection m_transactionConnection;
		private boolean m_transactionError;

		public TransactionConnection() throws SQLException {
			m_transactionConnection = getConnection();
			m_transactionConnection.setAutoCommit(false);
		}

		public void transactionError() {
			m_transactionError = true;
		}

		public JDBCConnection getTransactionConnection() {
			return m_transactionConnection;
		}

		/**
		 * Rolls back if any operation since beginTransaction failed, otherwise commits; either way
		 * auto-commit is restored and the connection released, and the nested finally blocks keep
		 * a failed commit or rollback from skipping the release.
		 */
		public void endTransaction() throws SQLException {
			try {
				if (m_transactionError) {
					m_transactionConnection.rollback();
				} else {
					m_transactionConnection.commit();
				}
			}
			finally {
				try{
					m_transactionConnection.setAutoCommit(true);
				}
				finally{
				SqlResourceCloser.releaseConnection(m_transactionConnection);
				m_transactionConnection = null;
				}
			}
		}
	}
 
}
