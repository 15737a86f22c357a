/*
 * Periodically deletes old finished task records through the bulk-clean statements that match the
 * content store database type. start() spawns a thread that waits, then calls run(); run() does
 * one cleanup pass when active and schedules a TimerTask on the shared CommonTimerTasks timer that
 * calls run() again after the poll interval, so passes repeat until stop() sets m_exit and cancels
 * the pending task. A pass checks for candidates with a read-only query, then executes every
 * statement inside one transaction on a thread-local connection. The transaction helpers are
 * static and bound to the calling thread through a ThreadLocal.
 */
package com.norbevia.monitor.tse.bclean;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.props.DatabaseType;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.JDBCUtils;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.sql.util.BatchPreparedStatement;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.tse.TSE;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.TimerTask;

/*
 * Periodically deletes old finished task records using the bulk cleanup
 * statements for the content store database type. Each run reschedules
 * itself after the polling interval.
 */
public class BulkFinishedTaskCleanerThread {
	// shutdown event
	private boolean m_done = false; // set when the next run has been scheduled
	private boolean m_exit = false; // set when stop() is called
	// transaction handling
	private static ThreadLocal<JDBCConnection> trancon = new ThreadLocal<JDBCConnection>();
	private static final String REQUEST_OPERATION = "TSE."
			+ BulkFinishedTaskCleanerThread.class.getSimpleName() + ".run";
	private static final int MILLIS_IN_SECOND = 1000;
	/**
	 * Per-thread flag so each thread takes the class lock only on its first getInstance call.
	 */
	private static ThreadLocal<Boolean> initHolder = new ThreadLocal<Boolean>();
	private static BulkFinishedTaskCleanerThread instance;
	/**
	 * In seconds; 24 * 3600 = 86400, multiplied by MILLIS_IN_SECOND when scheduling.
	 */
	private int m_PollInterval = 24 * 3600; // check every 24 hrs by default
	private boolean m_isActive = true;
	private TimerTask m_timer_task = null;

	private BulkFinishedTaskCleanerThread() {
		m_isActive = CRNProperties.getProperty(
				"event.state.check.active", true);
		TSE.trace("TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName()
				+ " isActive = " + m_isActive);
		try {
			String pollInterval = CRNProperties.getInstance().getProperty(
					"event.state.check.interval");
			// A missing or empty property keeps the default. A non-numeric value makes
			// Integer.valueOf throw NumberFormatException, which the Throwable branch logs, so the
			// default is kept then too.
			if (pollInterval != null && !"".equals(pollInterval)) {
				int newPollInterval = Integer.valueOf(pollInterval);
				m_PollInterval = newPollInterval;
			}
		} catch (PropertiesException e) {
			SDSLogger
					.getLogger(MonitorCategory.RUNTIME)
					.log(
							SDSLevel.ERROR,
							MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
							new Object[] { e.getLocalizedMessage() });
		} catch (Throwable e) {
			SDSLogger
					.getLogger(MonitorCategory.RUNTIME)
					.log(
							SDSLevel.ERROR,
							MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
							new Object[] { e.getLocalizedMessage() });
			TSE.trace("TSE."
					+ BulkFinishedTaskCleanerThread.class.getSimpleName()
					+ " Error reading poll interval:  " + e.getMessage());
			e.printStackTrace();
		}

		TSE.trace("TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName()
				+ " polling interval = " + m_PollInterval);
	}

	/**
	 * Performs one pass and arranges the next; properties are re-read on each call, so changes
	 * take effect without a restart.
	 */
	public void run() {
		// set these again in case they were changed since the constructor ran
		m_isActive = CRNProperties.getProperty(
				"event.finished.check.active", true);
		m_PollInterval = CRNProperties.getProperty(
				"event.finished.check.interval", m_PollInterval);

		// Every handled scheduling outcome below sets m_done, so the loop body executes once per
		// call.
		m_done = false;
		String readyStatus = "TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName() + " RUN enabled:" + m_isActive;
		TSE.trace(readyStatus);
		logtoCogserver(readyStatus, null);
		// Tags this thread's log output with the component and operation.
		ThreadProperties.setProperty("componentID", "MS");
		ThreadProperties.setProperty("requestOperation", REQUEST_OPERATION);
		TSE.trace("TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName() + " run()");
		// loop until the next run has been scheduled
		while (!m_exit && !m_done) {
			// When inactive, deletion is skipped but the next run is still scheduled, so setting
			// the property back to true resumes cleanup later.
			if (m_isActive) {
				try {
					// remove old finished records.
					// errors are caught so that the next run is still
					// scheduled
					deleteOldFinishedRecords();
				} catch (Throwable t) {
					SDSLogger
							.getLogger(MonitorCategory.RUNTIME)
							.log(
									SDSLevel.ERROR,
									MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
									new Object[0]);
					TSE.trace("TSE."
							+ BulkFinishedTaskCleanerThread.class.getSimpleName()
							+ " Fatal Error " + t.getMessage());
					t.printStackTrace();
				}
			}
			// Seconds; for example 86400 becomes 86,400,000 ms at scheduling.
			long delay = m_PollInterval;

			try {
				// resetTimerTask supplies a fresh TimerTask each time, because a
				// java.util.TimerTask that has been scheduled once cannot be scheduled again.
				CommonTimerTasks.getInstance().schedule(resetTimerTask(),
						delay * MILLIS_IN_SECOND);
				m_done = true;
			} catch (IllegalStateException e) {
				m_done = true;
				SDSLogger
						.getLogger(MonitorCategory.RUNTIME)
						.log(
								SDSLevel.ERROR,
								MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
								new Object[0]);
			} catch (IllegalArgumentException e) {
				m_done = true;
				SDSLogger
						.getLogger(MonitorCategory.RUNTIME)
						.log(
								SDSLevel.ERROR,
								MonitorI18NCode.MSG_MS_TASK_CONSISTENCY_CHECK_FAILED,
								new Object[] { "Error scheduling BulkFinishedTaskCleanerThread"
										+ e.getMessage() });
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes seconds; an interrupt is treated as a stop request.
	 */
	private void sleep(long time) {
		try {
			Thread.sleep(time * MILLIS_IN_SECOND);
		} catch (InterruptedException e) {
			stop();
		}
	}

	/**
	 * Returns 0 or 1; an SQLException is logged at debug level and also yields 0, which makes the
	 * caller skip deletion. Uses its own read-only connection, released in the finally block
	 * whatever happens.
	 */
	private int logCandidateDetails(IBulkCleanStmtsObject stmtObj) {
		int result = 0;
		String sql = stmtObj.getCandidateSQL();
		JDBCConnection connection = null;
		Statement statement = null;
		ResultSet rs = null;

		try {
			connection = NCConnection.instance().getConnectionFactory()
					.createReadOnlyConnection();
			statement = connection.createStatement();

			rs = statement.executeQuery(sql);
			StringBuffer sb = new StringBuffer();
			// only the first candidate row is read
			if (rs.next()) {
				result++;
				String taskId = rs.getString(1);
				sb.append(taskId).append(" ");
			}
			// just log the task list to the trace
			TSE.trace(result + " candidate for cleanup found "+ sb.toString());
		} catch (SQLException e) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
		} finally {
			SqlResourceCloser.closeResources(rs, statement);
			if (connection != null) {
				SqlResourceCloser.releaseConnection(connection);
			}
		}
		
		return result;
	}

	/**
	 * Returns the result of the last statement's execute, since each one overwrites allOK, and
	 * true when no statement ran.
	 */
	public boolean deleteOldFinishedRecords() throws SQLException,
			TaskPersistLayerException {
		JDBCConnection conn = null;
		boolean allOK = true;
		boolean newTransaction = false;
		BatchPreparedStatement[] bps = null;

		String cleanStart = "TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName() + " delete records checking ...";
		TSE.trace(cleanStart);
		logtoCogserver(cleanStart, null);
		
		// get DB type
		TSE.trace(JDBCConnectionProperties.instance("SDS").getUrlStr());
		DatabaseType sdsdbtype = JDBCConnectionProperties.instance("SDS").getDBType();
		IBulkCleanStmtsObject iBulkCleanStmtsObject = BulkCleanStmtsObjectFactory.getInstance().makeObject(sdsdbtype);		
		
		// Null when the database type has no statement set.
		if (null != iBulkCleanStmtsObject) {
			int candidateCount = this.logCandidateDetails(iBulkCleanStmtsObject);
			if (candidateCount > 0) {
				String[] stmts = iBulkCleanStmtsObject.getSQLstmts();

				ZipiTimer zipiTimer = ZipiBridge
						.startTimer("BulkFinishedTaskCleanerThread.deleteRecords(TaskID[])");
				int i;

				try {
					// Joins a transaction this thread already has open; commit, rollback and close
					// happen here only when this method opened it, as tracked by newTransaction.
					if (!inTransaction()) {
						newTransaction = true;
						this.startTransaction();
					}
					conn = getTransactionConnection();

					// All statements are prepared before any executes, and they execute in array
					// order.
					bps = new BatchPreparedStatement[stmts.length];
					for (i = 0; i < stmts.length; i++) 
					{
						bps[i] = new BatchPreparedStatement(conn,stmts[i]);
					}
					for (i = 0; i < bps.length; i++) 
					{
						allOK = bps[i].execute();
					}
					
					// A successful commit clears newTransaction, which both closes the connection
					// in the inner finally and skips the rollback below. If commit throws, the
					// flag stays true, so the outer finally rolls back and closes instead.
					if (newTransaction) {
						try {
							commitTransaction();
							newTransaction = false;
						} finally {
							if (!newTransaction)
								closeTransactionConnection();
						}
					}
				} finally {

					// newTransaction is still true here only when preparing, executing or
					// committing threw.
					if (newTransaction) {
						try {
							rollbackTransaction();
							TSE.trace("TSE."+ BulkFinishedTaskCleanerThread.class.getSimpleName()+ " failed so Rolled back.");
						} finally {
							closeTransactionConnection();
						}
					}
					// Entries can be null if constructing a statement failed partway through the
					// array.
					if (null != bps) {
						for (i = 0; i < bps.length; i++) {
							if (null != bps[i])
								bps[i].close();
						}
					}
					// Stopped on every path, including exceptions.
					zipiTimer.stop();
				}
				TSE.trace("TSE." + BulkFinishedTaskCleanerThread.class.getSimpleName()+ " delete records finished.");
			} else {
				TSE.trace("TSE."+ BulkFinishedTaskCleanerThread.class.getSimpleName()+ " no cleanup needed");
		}
		} else {
			TSE.trace("TSE."+ BulkFinishedTaskCleanerThread.class.getSimpleName()+ " no cleanup statements found for DB type " + sdsdbtype.toString());
		}

		return allOK;
	}

	/*
	 * Transaction Support
	 */
	private static JDBCConnection createTransactionConnection()
			throws TaskPersistLayerException {
		// Nested transactions are rejected: a thread that already holds a connection gets
		// TaskPersistLayerException. The new connection is stored before auto-commit is switched
		// off.
		JDBCConnection con = null;
		if ((con = trancon.get()) != null) {
			throw new TaskPersistLayerException(I18NCode.IO_DB_CONNECTION_ERROR);
		}
		try {
			trancon.set(con = NCConnection.instance().getOpenCloseFactory()
					.createConnection());
			con.setAutoCommit(false);
		} catch (SQLException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
					"BulkFinishedTaskCleanerThread.createTransactionConnection: "
							+ e.getLocalizedMessage());
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e, true);
			BulkFinishedTaskCleanerThread.logtoCogserver("", e);
			BulkFinishedTaskCleanerThread.throwException(e);
		}
		return con;
	}

	/**
	 * throws TaskPersistLayerException
	 */
	public static void throwException(Exception e)
			throws TaskPersistLayerException {
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		// Never returns normally; a TaskPersistLayerException is rethrown as it is and anything
		// else is wrapped.
		if (e instanceof TaskPersistLayerException)
			throw ((TaskPersistLayerException) e);
		else
			throw (new TaskPersistLayerException(e));
	}

	/**
	 * Closes a transaction connection. Sets the transaction connection to null.
	 */
	public static void closeTransactionConnection() {
		// Rolls back any uncommitted work and restores auto-commit before releasing; after a
		// commit the rollback has nothing to undo. The thread-local is cleared in the finally
		// block so the thread can open a new transaction even if release fails.
		JDBCConnection con = null;
		if ((con = trancon.get()) != null) {
			try {
				try {
					con.rollback();
					con.setAutoCommit(true);
				} finally {
					NCConnection.instance().getConnectionFactory()
							.releaseConnection(trancon.get());
				}
			} catch (SQLException e) {
				SDSLogger
						.getLogger(JSMCommonCategory.RUNTIME)
						.debug(
								"BulkFinishedTaskCleanerThread.closeTransactionConnection: "
										+ e.getLocalizedMessage());
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e, true);
			} finally {
				trancon.set(null);
			}
		}
	}

	/**
	 * Starts a transaction.
	 * 
	 * @throws TaskPersistLayerException
	 *             If already in a transaction or the underlying communication
	 *             to the database has exceptions
	 */
	public static void startTransaction() throws TaskPersistLayerException 
	{
		createTransactionConnection();
	}

	/**
	 * Starts a transaction. The isolation level is not applied.
	 * 
	 * @param isolationLevel
	 *            The isolation level, defined as a constant in Connection
	 * @throws TaskPersistLayerException
	 *             If already in a transaction or the underlying communication
	 *             to the database has exceptions
	 */
	public static void startTransaction(int isolationLevel)
			throws TaskPersistLayerException, SQLException {
		createTransactionConnection();
		getTransactionConnection().setAutoCommit(false);
	}

	/**
	 * Returns the transaction connection to be used to communicate with the
	 * database.
	 */
	private static JDBCConnection getTransactionConnection() {
		// Callers must have started a transaction on this thread first.
		Validate.stateIsTrue(trancon.get() != null);
		return trancon.get();
	}

	/**
	 * Commits an SQL transaction
	 * 
	 * @throws TaskPersistLayerException
	 *             If the underlying communication to the database has exceptions
	 */
	public static void commitTransaction() throws TaskPersistLayerException,
			SQLException {
		JDBCUtils.comitTransaction(getTransactionConnection());
	}

	/**
	 * Rolls back an SQL transaction
	 */
	public static void rollbackTransaction() {
		// SQL errors are only logged, so this can run from finally blocks without replacing the
		// exception already in flight.
		try {
			JDBCConnection conn = getTransactionConnection();
			if (conn != null) {
				conn.rollback();
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
					"BulkFinishedTaskCleanerThread.rollbackTransaction: "
							+ e.getLocalizedMessage());
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e, true);
		}
	}

	/**
	 * Returns whether this thread is currently in a transaction.
	 * 
	 * @return Boolean
	 */
	public static boolean inTransaction() {
		return trancon.get() != null;
	}

	// //////////////////////// Threading functionality
	// ///////////////////////////////////
	public void start() {
		// set these again in case they were changed since the constructor ran
		m_PollInterval = CRNProperties.getProperty("event.state.check.interval", m_PollInterval);
				
		// start in new thread so boot does not have to wait for the thread
		// to run
		m_exit = false;
		Thread thread = new Thread(new Runnable() {
			public void run() {
					// The first pass runs on this new thread and later passes on the timer's
					// thread; because the transaction connection is thread-local, each thread
					// keeps its own.
					BulkFinishedTaskCleanerThread.getInstance().sleep(30); // wait
																    // for system
			    												  // to finish starting
				BulkFinishedTaskCleanerThread.getInstance().run();
			}
		});
		thread.start();
	}

	/**
	 * m_exit is only checked at the top of run()'s loop, so a pass already under way still
	 * finishes and schedules one more run, which then does nothing.
	 */
	public void stop() {
		m_exit = true;
		if (m_timer_task != null) {
			m_timer_task.cancel();
		}
		m_timer_task = null;
	}

	/**
	 * Cancels and forgets any earlier task so that getTimerTask builds a new one.
	 */
	private TimerTask resetTimerTask() {
		// cancel the last schedule if any
		if (m_timer_task != null) {
			m_timer_task.cancel();
			m_timer_task = null;
		}

		return getTimerTask();
	}

	private TimerTask getTimerTask() {
		if (m_timer_task == null) {

			m_timer_task = new TimerTask() {
				public void run() {
					BulkFinishedTaskCleanerThread.getInstance()
							.run();
				}
			};
		}
		return m_timer_task;
	}

	// //////////////////////// Singleton methods ///////////////////////////
	public static BulkFinishedTaskCleanerThread getInstance() {
		// The instance field is created under the class lock; after its first call a thread
		// returns it without locking.
		if (initHolder.get() == null) {
			synchronized (BulkFinishedTaskCleanerThread.class) {
				if (instance == null) {
					instance = new BulkFinishedTaskCleanerThread();
				}
			}
			initHolder.set(Boolean.TRUE);
		}
		return instance;
	}

	
	/**
	 * Writes an INFO audit entry, putting the exception's message in the third field when one is
	 * given. All exceptions are swallowed so that logging never interrupts cleanup or transaction
	 * handling.
	 */
	private static void logtoCogserver(String msg, Exception e)
	{
		try
		{
			AuditProperties props = new AuditProperties("Run", msg, "", "Run");
			
			if (e != null) 
			{
				props = new AuditProperties("Run", msg, e.getMessage(), "Run");
			}
			
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.INFO, props);
		}
		catch (Exception e1)
		{
		}
	}
}
