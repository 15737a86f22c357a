package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The task persistence layer of the task scheduling engine (TSE): adds tasks to the task
 * tables (NC_TASK_QUEUE, NC_TSE_STATE_MAP and their detail tables), finds and deletes them,
 * and hands out the next ready task of a service.
 * <p>
 * It also keeps the database transaction of a thread: work started while the thread is in a
 * transaction runs on the transaction's connection, other work on a connection of its own in
 * auto-commit mode.
 */
public class TaskPersistLayer
{
	private static final TaskPersistLayer s_instance = new TaskPersistLayer();

	/** the connection of the transaction of each thread */
	private static final ThreadLocal<JDBCConnection> s_transaction = new ThreadLocal<JDBCConnection>();

	/** connections opened for statements handed out outside a transaction */
	private static final Map<Statement, JDBCConnection> s_statementConnections =
		Collections.synchronizedMap(new IdentityHashMap<Statement, JDBCConnection>());

	/** tries to allocate a ready task before giving up to other servers */
	private static final int MAX_ALLOCATION_TRIES = 10;

	/**
	 * NC_TSE_STATE_MAP must stay last, because deleteRecords decides from the rows deleted in the
	 * last table whether a task was found.
	 */
	private static final String[] TASK_TABLES = {
		"NC_TASK_ANCESTOR_STOREIDS", "NC_TASK_HISTORY_DETAIL", "NC_TASK_PROPERTY", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		"NC_TASK_QUEUE", "NC_TSE_STATE_MAP" //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * The queue record and the state record of a task that was added.
	 */
	public static class TaskRecords
	{
		public TaskRecord taskRecord;
		public TaskStateRecord taskStateRecord;

		TaskRecords(TaskRecord taskRecord, TaskStateRecord taskStateRecord)
		{
			this.taskRecord = taskRecord;
			this.taskStateRecord = taskStateRecord;
		}
	}

	private TaskPersistLayer()
	{
	}

	public static TaskPersistLayer getInstance()
	{
		return s_instance;
	}

	// ------------------------------------------------------------------ adding tasks

	/**
	 * Adds queued tasks to be run in the background.
	 *
	 * @return the records of the first task
	 */
	public TaskRecords addTasks(TaskID parentID, SequenceSpec[] specs) throws TaskPersistLayerException
	{
		return addTasks(parentID, specs, true);
	}

	/**
	 * Adds tasks (with their child tasks) under a parent task, or as top level tasks.
	 *
	 * @param parentID the parent task, or null
	 * @param specs the tasks
	 * @param background false if the tasks are run at once by the monitor service that adds them
	 * @return the records of the first task
	 */
	public TaskRecords addTasks(TaskID parentID, SequenceSpec[] specs, boolean background) throws TaskPersistLayerException
	{
		// This overload never stops the following steps when a task fails.
		TaskRecords[] records = addTasksAndReturnAll(parentID, specs, background, false);
		return (records.length > 0) ? records[0] : null;
	}

	/**
	 * Adds tasks (with their child tasks) under a parent task, or as top level tasks, in one
	 * transaction. The tasks share the hierarchy (root) id of the parent; top level tasks get the
	 * id of the first of them. The tasks start PENDING; each spec starts a new step sequence of its
	 * parent unless it is to run in the same sequence as the spec before it.
	 *
	 * @param parentID the parent task, or null
	 * @param specs the tasks
	 * @param background false if the tasks are run at once by the monitor service that adds them
	 * @param stopOnError true if a failing task stops the steps of its parent that follow it
	 * @return the records of all tasks added, parents before their children
	 */
	public TaskRecords[] addTasksAndReturnAll(final TaskID parentID, final SequenceSpec[] specs, final boolean background,
		final boolean stopOnError) throws TaskPersistLayerException
	{
		BiBusSpec.initialiseHeaders(specs);

		List<TaskRecords> added = transact(new Work<List<TaskRecords>>()
		{
			public List<TaskRecords> run(JDBCConnection connection) throws SQLException, TaskPersistLayerException
			{
				List<TaskRecords> records = new ArrayList<TaskRecords>();
				TaskStateRecord parent = null;
				TaskID rootID = null;
				short seq = 0;
				if (parentID != null)
				{
					parent = new TaskStateRecord();
					// The parent is looked up through resolveTaskId, so a restart id names the
					// restarted task. An unknown parent does not fail; the tasks are added as top
					// level tasks instead.
					if (parent.find(resolveTaskId(parentID)))
					{
						// A parent with no root id is a root itself.
						rootID = (parent.rootID != null) ? parent.rootID : parent.taskID;
						// Sequences go on after the parent's last child sequence, so the new steps
						// follow the existing ones.
						seq = TaskStateTable.getLastChildSequence(parent.taskID);
					}
					else
					{
						parent = null;
					}
				}
				// Only top level tasks are run through the monitor service; children are always
				// added with false.
				addLevel((parent == null) ? null : parent.taskID, rootID, specs, seq, !background, stopOnError, records);
				return records;
			}
		});
		return added.toArray(new TaskRecords[added.size()]);
	}

	/**
	 * Adds the tasks of one level and, below each, its child tasks.
	 */
	private void addLevel(TaskID parentID, TaskID rootID, SequenceSpec[] specs, short seq, boolean runViaMS,
		boolean stopOnError, List<TaskRecords> records) throws TaskPersistLayerException
	{
		for (int i = 0; specs != null && i < specs.length; i++)
		{
			SequenceSpec spec = specs[i];
			if (spec == null || spec.getTask() == null)
			{
				continue;
			}
			// The first spec of a level always opens a sequence, even one marked SAME, because 0
			// means none is open yet. Example: NEW, SAME, NEW under a last sequence of 2 gives 3,
			// 3, 4.
			if (seq == 0 || spec.getSeqType() != SequenceSpec.SEQ_SAME)
			{
				seq++;
			}
			TaskID taskID = newTaskID(spec.getTask());
			// The first top level task becomes the root of itself, of its siblings that follow and
			// of all their children.
			if (rootID == null)
			{
				rootID = taskID;
			}

			// The queue record is created before the state record; both run in the caller's
			// transaction.
			TaskRecord task = new TaskRecord(spec, taskID, null, false);
			task.create();

			TaskStateRecord state = new TaskStateRecord(spec, seq, parentID, runViaMS);
			state.taskID = taskID;
			state.rootID = rootID;
			state.stopOnError = stopOnError;
			state.create();
			records.add(new TaskRecords(task, state));

			List<SequenceSpec> children = spec.getChildren();
			if (children != null && !children.isEmpty())
			{
				// Children start again at sequence 0, so the first of them gets 1. Records are
				// added parent first, then the parent's children in depth-first order.
				addLevel(taskID, rootID, children.toArray(new SequenceSpec[children.size()]), (short) 0, false, stopOnError, records);
			}
		}
	}

	/**
	 * The task of a scheduled event is queued under the event's id, by which clients follow it; others get a new id.
	 */
	private static TaskID newTaskID(TaskRunSpec task)
	{
		// The event id is reused only when it has the form of a task id; otherwise a new id is
		// made.
		if (task instanceof BiBusRunSpec && TaskID.isTSEID(((BiBusRunSpec) task).eventID))
		{
			return TaskID.fromEventId(((BiBusRunSpec) task).eventID);
		}
		return TaskID.create();
	}

	// ------------------------------------------------------------------ history details

	/**
	 * Stores run history details of a task, to be written with its history.
	 *
	 * @return the step ids of the details
	 */
	public Integer[] addTaskDetails(TaskID taskID, BaseHistoryDetail[] details) throws TaskPersistLayerException
	{
		return new TaskHistoryDetailRecord(taskID).add(details, TaskHistoryDetailRecord.STATUS_NONE);
	}

	/**
	 * Stores run history details of dependent steps of a task; the task stays inactive until
	 * every such step is notified as done.
	 *
	 * @return the step ids of the details, used by the notify of each step
	 */
	public Integer[] addInactiveTaskDetails(TaskID taskID, BaseHistoryDetail[] details) throws TaskPersistLayerException
	{
		return new TaskHistoryDetailRecord(taskID).add(details, TaskStatus.INACTIVE.getId());
	}

	// ------------------------------------------------------------------ the queue

	/**
	 * Allocates to this server instance the next ready task of a service (and server group):
	 * the one with the highest priority (lowest number) entered first.
	 *
	 * @return the task, or null if none is ready
	 */
	public TaskID getNextTaskFromQueue(String service, String serverGroup) throws TaskPersistLayerException
	{
		// A null or empty group matches only tasks whose group is NULL or empty.
		boolean anyGroup = (serverGroup == null || serverGroup.length() == 0);
		String sql = "SELECT TASK_ID FROM NC_TASK_QUEUE WHERE STATUS = ? AND SERVICE_NAME = ? AND " //$NON-NLS-1$
			+ (anyGroup ? "(SERVER_GROUP IS NULL OR SERVER_GROUP = '')" : "SERVER_GROUP = ?") //$NON-NLS-1$ //$NON-NLS-2$
			+ " ORDER BY PRIORITY, DATE_ENTERED FETCH FIRST 1 ROWS ONLY"; //$NON-NLS-1$
		Object[] params = anyGroup
			? new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()), service }
			: new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()), service, serverGroup };

		// The loop reads a ready task, then claims it by compare-and-set. When another server
		// wins, the query runs again. After 10 lost claims the method gives null, even if tasks
		// are still ready.
		for (int i = 0; i < MAX_ALLOCATION_TRIES; i++)
		{
			List<TaskID> ids = query(sql, TASK_ID_READER, params);
			if (ids.isEmpty())
			{
				return null;
			}
			TaskID id = ids.get(0);
			// another server may have allocated it in between
			if (NCTaskQueueTable.getInstance().stampSdsInstance(id, TaskQueueStatus.ALLOCATED, TaskQueueStatus.READY))
			{
				TaskQueueMetrics.getInstance().taskAllocated(service);
				return id;
			}
		}
		return null;
	}

	/**
	 * @return the number of tasks ready to run
	 */
	public int getCountReadyTasks() throws TaskPersistLayerException
	{
		return count("SELECT COUNT(*) FROM NC_TASK_QUEUE WHERE STATUS = ?", //$NON-NLS-1$
			new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()) });
	}

	public int getCountFailedTasks(TaskID parentID) throws TaskPersistLayerException
	{
		return countChildren(parentID, TaskStatus.FAILED);
	}

	public int getCountPendingTasks(TaskID parentID) throws TaskPersistLayerException
	{
		return countChildren(parentID, TaskStatus.PENDING);
	}

	public int getCountCompletedTasks(TaskID parentID) throws TaskPersistLayerException
	{
		return countChildren(parentID, TaskStatus.COMPLETED);
	}

	private int countChildren(TaskID parentID, TaskStatus status) throws TaskPersistLayerException
	{
		// Only direct children are counted.
		return count("SELECT COUNT(*) FROM NC_TSE_STATE_MAP WHERE PARENT_ID = ? AND STATUS = ?", //$NON-NLS-1$
			new Object[] { parentID.getID(), Integer.valueOf(status.getId()) });
	}

	// ------------------------------------------------------------------ ids

	/**
	 * @return the task the id names: the task with that id, or else the task restarted under that
	 * (restart) id; the id itself if neither is found
	 */
	public TaskID resolveTaskId(TaskID taskID) throws TaskPersistLayerException
	{
		TaskID resolved = resolveRestartId(taskID);
		return (resolved == null) ? taskID : resolved;
	}

	/**
	 * @return the task with the given id, or else the task restarted under that (restart) id;
	 * null if there is neither
	 */
	public static TaskID resolveRestartId(TaskID taskID) throws TaskPersistLayerException
	{
		if (taskID == null)
		{
			return null;
		}
		// The state map is checked first; the restart id is looked up only when no task has that
		// id.
		if (count("SELECT COUNT(*) FROM NC_TSE_STATE_MAP WHERE TASK_ID = ?", new Object[] { taskID.getID() }) > 0) //$NON-NLS-1$
		{
			return taskID;
		}
		List<TaskID> ids = query("SELECT TASK_ID FROM NC_TASK_QUEUE WHERE RESTART_ID = ?", TASK_ID_READER, //$NON-NLS-1$
			new Object[] { taskID.getID() });
		// Only the first task with that restart id is used.
		return ids.isEmpty() ? null : ids.get(0);
	}

	/**
	 * @return the queue record of the task of an event (or restart) id, or null
	 */
	public static TaskRecord getTaskFromEventId(String eventId) throws TaskPersistLayerException
	{
		TaskID taskID = (eventId == null) ? null : resolveRestartId(TaskID.fromEventId(eventId));
		return (taskID == null) ? null : NCTaskQueueTable.getInstance().find(taskID, true);
	}

	/**
	 * @return the state record of the task of an event (or restart) id, or null
	 */
	public static TaskStateRecord getTaskStateFromEventId(String eventId) throws TaskPersistLayerException
	{
		TaskID taskID = (eventId == null) ? null : resolveRestartId(TaskID.fromEventId(eventId));
		if (taskID == null)
		{
			return null;
		}
		TaskStateRecord state = new TaskStateRecord();
		return state.find(taskID) ? state : null;
	}

	/**
	 * @return the id of this server instance, stamped on the tasks it runs
	 */
	public static String getSdsInstance()
	{
		// This is also the value stored in SDS_INSTANCE_ID.
		return SDSInstanceManager.getInstance().getThisInstance().getGuid();
	}

	public static void setTaskPriority(TaskID taskID, int priority) throws TaskPersistLayerException
	{
		update("UPDATE NC_TASK_QUEUE SET PRIORITY = ? WHERE TASK_ID = ?", //$NON-NLS-1$
			new Object[] { Integer.valueOf(priority), taskID.getID() });
	}

	// ------------------------------------------------------------------ deleting tasks

	public boolean deleteRecords(TaskID taskID) throws TaskPersistLayerException
	{
		return deleteRecords(new TaskID[] { taskID });
	}

	/**
	 * Deletes the tasks from all task tables, in one transaction.
	 *
	 * @return true if the tasks were found and deleted
	 */
	public boolean deleteRecords(final TaskID[] taskIDs) throws TaskPersistLayerException
	{
		Boolean deleted = transact(new Work<Boolean>()
		{
			public Boolean run(JDBCConnection connection) throws SQLException, TaskPersistLayerException
			{
				boolean all = true;
				// A null or empty array deletes nothing and gives true. One missing task makes the
				// result false, but every delete still runs and commits.
				for (int i = 0; taskIDs != null && i < taskIDs.length; i++)
				{
					int rows = 0;
					for (int t = 0; t < TASK_TABLES.length; t++)
					{
						rows = update("DELETE FROM " + TASK_TABLES[t] + " WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
							new Object[] { taskIDs[i].getID() });
					}
					// the last table is the state map
					all &= (rows > 0);
				}
				return Boolean.valueOf(all);
			}
		});
		return deleted.booleanValue();
	}

	/**
	 * Deletes the tasks and all their descendants, in one transaction.
	 */
	public boolean deleteRecordsIncludingChildren(final TaskID[] taskIDs) throws TaskPersistLayerException
	{
		// Descendants are collected before the delete transaction starts, through PARENT_ID links
		// in the state map.
		List<TaskID> all = new ArrayList<TaskID>();
		for (int i = 0; taskIDs != null && i < taskIDs.length; i++)
		{
			collectDescendants(taskIDs[i], all);
		}
		return deleteRecords(all.toArray(new TaskID[all.size()]));
	}

	private void collectDescendants(TaskID taskID, List<TaskID> all) throws TaskPersistLayerException
	{
		// The check stops both duplicates and cycles of parent ids.
		if (all.contains(taskID))
		{
			return;
		}
		all.add(taskID);
		List<TaskID> children = query("SELECT TASK_ID FROM NC_TSE_STATE_MAP WHERE PARENT_ID = ?", TASK_ID_READER, //$NON-NLS-1$
			new Object[] { taskID.getID() });
		for (int i = 0; i < children.size(); i++)
		{
			collectDescendants(children.get(i), all);
		}
	}

	// ------------------------------------------------------------------ transactions

	/**
	 * Starts a transaction of the calling thread.
	 *
	 * @throws TaskPersistLayerException if the thread is in a transaction already, or no
	 * connection can be had
	 */
	public static void startTransaction() throws TaskPersistLayerException
	{
		// Transactions do not nest; transact joins an open one instead of calling this.
		if (s_transaction.get() != null)
		{
			throw new TaskPersistLayerException(I18NCode.IO_DB_CONNECTION_ERROR);
		}
		JDBCConnection connection = null;
		try
		{
			connection = NCConnection.instance().getConnectionFactory().createConnection();
			connection.setAutoCommit(false);
			s_transaction.set(connection);
		}
		catch (SQLException e)
		{
			// The connection goes back if setAutoCommit fails, so none is left unreleased.
			releaseQuietly(connection);
			throwException(e);
		}
	}

	/**
	 * Commits the transaction of the calling thread.
	 */
	public static void commitTransaction() throws TaskPersistLayerException
	{
		// A thread that is not in a transaction has nothing to commit. The connection stays with
		// the thread until closeTransactionConnection.
		JDBCConnection connection = s_transaction.get();
		if (connection == null)
		{
			return;
		}
		try
		{
			connection.commit();
		}
		catch (SQLException e)
		{
			throwException(e);
		}
	}

	/**
	 * Rolls back the transaction of the calling thread, if it is in one.
	 */
	public static void rollbackTransaction()
	{
		JDBCConnection connection = s_transaction.get();
		if (connection == null)
		{
			return;
		}
		try
		{
			connection.rollback();
		}
		catch (SQLException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("TaskPersistLayer.rollbackTransaction: " + e.getLocalizedMessage()); //$NON-NLS-1$
		}
	}

	/**
	 * Ends the transaction of the calling thread (work not committed is lost) and gives its
	 * connection back.
	 */
	public static void closeTransactionConnection()
	{
		JDBCConnection connection = s_transaction.get();
		// The thread leaves the transaction before the connection goes back, even if rollback
		// fails. Auto-commit is restored before the connection goes back to the factory.
		s_transaction.set(null);
		if (connection != null)
		{
			try
			{
				connection.rollback();
				connection.setAutoCommit(true);
			}
			catch (SQLException e)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("TaskPersistLayer.closeTransactionConnection: " + e.getLocalizedMessage()); //$NON-NLS-1$
			}
			releaseQuietly(connection);
		}
	}

	/**
	 * @return true if the calling thread is in a transaction
	 */
	public static boolean inTransaction()
	{
		return s_transaction.get() != null;
	}

	/**
	 * Prepares a statement on the transaction of the calling thread, or else on a connection of
	 * its own that {@link #closeStatement(PreparedStatement, ResultSet)} gives back.
	 */
	public static PreparedStatement prepareStatement(String sql) throws TaskPersistLayerException
	{
		JDBCConnection connection = null;
		try
		{
			connection = getConnection();
			PreparedStatement ps = connection.prepareStatement(sql);
			// Statements on the transaction's connection are not tracked; that connection lives
			// until closeTransactionConnection.
			if (connection != s_transaction.get())
			{
				s_statementConnections.put(ps, connection);
			}
			return ps;
		}
		catch (SQLException e)
		{
			releaseConnection(connection);
			throw new TaskPersistLayerException(e);
		}
	}

	/**
	 * Closes a result set and a statement of {@link #prepareStatement(String)}; either may be null.
	 */
	public static void closeStatement(PreparedStatement ps, ResultSet rs)
	{
		try
		{
			if (rs != null)
			{
				rs.close();
			}
		}
		catch (SQLException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
		if (ps != null)
		{
			try
			{
				ps.close();
			}
			catch (SQLException e)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
			}
			// remove gives null for a statement on the transaction's connection, and
			// releaseConnection ignores null.
			releaseConnection(s_statementConnections.remove(ps));
		}
	}

	/**
	 * Logs an exception and throws it as a TaskPersistLayerException.
	 */
	public static void throwException(Exception e) throws TaskPersistLayerException
	{
		// A TaskPersistLayerException is rethrown as it is, not wrapped a second time.
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		if (e instanceof TaskPersistLayerException)
		{
			throw (TaskPersistLayerException) e;
		}
		throw new TaskPersistLayerException(e);
	}

	// ------------------------------------------------------------------ database access of the task tables

	/** Work on a connection. */
	interface Work<T>
	{
		T run(JDBCConnection connection) throws SQLException, TaskPersistLayerException;
	}

	/** Reads one row of a result set. */
	interface RowReader<T>
	{
		T read(ResultSet rs) throws SQLException, TaskPersistLayerException;
	}

	static final RowReader<TaskID> TASK_ID_READER = new RowReader<TaskID>()
	{
		public TaskID read(ResultSet rs) throws SQLException
		{
			String id = rs.getString(1);
			return (id == null) ? null : new TaskID(id);
		}
	};

	/**
	 * @return the connection of the thread's transaction, or else a new auto-commit connection
	 */
	private static JDBCConnection getConnection() throws SQLException
	{
		JDBCConnection connection = s_transaction.get();
		// Outside a transaction every call opens a new connection, which the caller must give back
		// with releaseConnection.
		return (connection != null) ? connection : NCConnection.instance().getConnectionFactory().createConnection();
	}

	/** Gives back a connection unless it is the one of the thread's transaction. */
	private static void releaseConnection(JDBCConnection connection)
	{
		if (connection != null && connection != s_transaction.get())
		{
			releaseQuietly(connection);
		}
	}

	private static void releaseQuietly(JDBCConnection connection)
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			NCConnection.instance().getConnectionFactory().releaseConnection(connection);
		}
		catch (SQLException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
	}

	/**
	 * Runs work on the thread's transaction, or else on a connection of its own.
	 */
	static <T> T withConnection(Work<T> work) throws TaskPersistLayerException
	{
		JDBCConnection connection = null;
		try
		{
			connection = getConnection();
			return work.run(connection);
		}
		catch (SQLException e)
		{
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
			throw new TaskPersistLayerException(e);
		}
		finally
		{
			// Outside a transaction, consecutive calls run on separate connections and commit
			// separately.
			releaseConnection(connection);
		}
	}

	/**
	 * Runs work in a transaction: the thread's transaction if it is in one, or else a new one
	 * committed when the work is done.
	 */
	static <T> T transact(Work<T> work) throws TaskPersistLayerException
	{
		// Nested work joins the outer transaction, so only the outermost transact commits.
		if (inTransaction())
		{
			return withConnection(work);
		}
		// This runs before the try, so a failed start leaves nothing to roll back or close.
		startTransaction();
		boolean committed = false;
		try
		{
			T result = withConnection(work);
			commitTransaction();
			committed = true;
			return result;
		}
		finally
		{
			// Work is rolled back on any failure, a failed commit included. The connection is
			// always released.
			if (!committed)
			{
				rollbackTransaction();
			}
			closeTransactionConnection();
		}
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE statement.
	 *
	 * @return the number of rows changed
	 */
	static int update(final String sql, final Object[] params) throws TaskPersistLayerException
	{
		Integer rows = withConnection(new Work<Integer>()
		{
			public Integer run(JDBCConnection connection) throws SQLException
			{
				PreparedStatement ps = connection.prepareStatement(sql);
				try
				{
					bind(ps, params);
					return Integer.valueOf(ps.executeUpdate());
				}
				finally
				{
					ps.close();
				}
			}
		});
		return rows.intValue();
	}

	/**
	 * Runs a query.
	 *
	 * @return a value read by the reader from each row
	 */
	static <T> List<T> query(final String sql, final RowReader<T> reader, final Object[] params) throws TaskPersistLayerException
	{
		return withConnection(new Work<List<T>>()
		{
			public List<T> run(JDBCConnection connection) throws SQLException, TaskPersistLayerException
			{
				List<T> rows = new ArrayList<T>();
				PreparedStatement ps = connection.prepareStatement(sql);
				ResultSet rs = null;
				try
				{
					bind(ps, params);
					rs = ps.executeQuery();
					while (rs.next())
					{
						// A reader may give null for a row, and the null is kept in the list.
						rows.add(reader.read(rs));
					}
				}
				finally
				{
					if (rs != null)
					{
						rs.close();
					}
					ps.close();
				}
				return rows;
			}
		});
	}

	/**
	 * @return the number a COUNT query returns
	 */
	static int count(String sql, Object[] params) throws TaskPersistLayerException
	{
		List<Integer> counts = query(sql, new RowReader<Integer>()
		{
			public Integer read(ResultSet rs) throws SQLException
			{
				return Integer.valueOf(rs.getInt(1));
			}
		}, params);
		// No rows gives 0. getInt reads a NULL value as 0, which the MAX query in add relies on.
		return counts.isEmpty() ? 0 : counts.get(0).intValue();
	}

	/**
	 * Sets the parameters of a statement; null is set as a NULL, byte arrays as binary values,
	 * booleans as 0 or 1.
	 */
	static void bind(PreparedStatement ps, Object[] params) throws SQLException
	{
		for (int i = 0; params != null && i < params.length; i++)
		{
			Object param = params[i];
			if (param == null)
			{
				// A null parameter is always bound as a VARCHAR NULL, whatever the column's type.
				ps.setNull(i + 1, Types.VARCHAR);
			}
			else if (param instanceof byte[])
			{
				ps.setBytes(i + 1, (byte[]) param);
			}
			else if (param instanceof Boolean)
			{
				// Booleans are stored as 1 and 0.
				ps.setInt(i + 1, ((Boolean) param).booleanValue() ? 1 : 0);
			}
			else
			{
				ps.setObject(i + 1, param);
			}
		}
	}

	/**
	 * @return the id of a task, or null
	 */
	static String id(TaskID taskID)
	{
		// A null task id is bound as NULL.
		return (taskID == null) ? null : taskID.getID();
	}
}
