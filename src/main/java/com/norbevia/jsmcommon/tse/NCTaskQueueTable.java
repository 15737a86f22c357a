package com.norbevia.jsmcommon.tse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the task queue (NC_TASK_QUEUE): finding task records and changing their queue
 * status and the server instance they are allocated to.
 */
public class NCTaskQueueTable
{
	private static final NCTaskQueueTable s_instance = new NCTaskQueueTable();

	private NCTaskQueueTable()
	{
	}

	public static NCTaskQueueTable getInstance()
	{
		return s_instance;
	}

	/**
	 * The flag must match the columns the query selects: find adds the TASK column only when the
	 * same flag is true, so the reader never reads a column that was not selected.
	 */
	private static TaskPersistLayer.RowReader<TaskRecord> reader(final boolean withSpec)
	{
		return new TaskPersistLayer.RowReader<TaskRecord>()
		{
			public TaskRecord read(ResultSet rs) throws SQLException
			{
				return new TaskRecord(rs, withSpec);
			}
		};
	}

	/**
	 * @param withSpec true to read the run spec at once (else it is read when asked for)
	 * @return the record of a task, or null if it is not in the queue
	 */
	public TaskRecord find(TaskID taskID, boolean withSpec) throws TaskPersistLayerException
	{
		// A null id reads nothing and gives null, the same as a task that is not queued.
		if (taskID == null)
		{
			return null;
		}
		// TASK_ID is the key of the queue, so at most one row is expected and only the first is
		// used.
		List<TaskRecord> found = TaskPersistLayer.query("SELECT " + TaskRecord.COLUMNS + (withSpec ? ", TASK" : "") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ " FROM " + TaskRecord.TABLE + " WHERE TASK_ID = ?", reader(withSpec), new Object[] { taskID.getID() }); //$NON-NLS-1$ //$NON-NLS-2$
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * @return the records (with run specs) of those of the tasks that are in the queue
	 */
	public TaskRecord[] findTasks(String[] taskIDs) throws TaskPersistLayerException
	{
		List<TaskRecord> records = new ArrayList<TaskRecord>();
		// A null array gives an empty result. Ids not in the queue are left out, so the result can
		// be shorter than the input and its indexes need not match the input's.
		for (int i = 0; taskIDs != null && i < taskIDs.length; i++)
		{
			TaskRecord record = find(new TaskID(taskIDs[i]), true);
			if (record != null)
			{
				records.add(record);
			}
		}
		return records.toArray(new TaskRecord[records.size()]);
	}

	/**
	 * Counts a task that was made ready in the queue metrics of its service.
	 */
	public void addTaskToQueue(TaskRecord task)
	{
		// This only counts the task in the metrics; it does not change the record.
		TaskQueueMetrics.getInstance().taskQueued(task.getServiceName());
	}

	/**
	 * @return the services that have ready tasks
	 */
	public String[] getServicesForReadyTasks() throws TaskPersistLayerException
	{
		// STATUS holds the numeric id of a queue status, not its name. Rows with no service are
		// left out.
		List<String> services = TaskPersistLayer.query("SELECT DISTINCT SERVICE_NAME FROM " + TaskRecord.TABLE //$NON-NLS-1$
			+ " WHERE STATUS = ? AND SERVICE_NAME IS NOT NULL", STRING_READER, //$NON-NLS-1$
			new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()) });
		return services.toArray(new String[services.size()]);
	}

	/**
	 * Makes a queued task ready to run, with the given priority.
	 *
	 * @return the number of records changed (0 if the task was not queued)
	 */
	public int setReady(TaskID taskID, int priority) throws TaskPersistLayerException
	{
		// The STATUS = QUEUED condition makes this change nothing for a task that is already
		// ready, allocated or done. Clearing the instance lets any server take the task.
		return TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET STATUS = ?, PRIORITY = ?, SDS_INSTANCE_ID = NULL " //$NON-NLS-1$ //$NON-NLS-2$
			+ "WHERE TASK_ID = ? AND STATUS = ?", //$NON-NLS-1$
			new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()), Integer.valueOf(priority), TaskPersistLayer.id(taskID),
				Integer.valueOf(TaskQueueStatus.QUEUED.getId()) });
	}

	/**
	 * Sets the queue status of a task, whatever it is. A task set ALLOCATED (a task the monitor service runs at once)
	 * is allocated to this server instance, as the tasks it takes from the queue are: a cancel finds it there.
	 */
	public void setStatus(TaskID taskID, TaskQueueStatus status) throws TaskPersistLayerException
	{
		// The status and the instance are set in one statement, so no reader sees an ALLOCATED
		// task that has no instance.
		if (status == TaskQueueStatus.ALLOCATED)
		{
			TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET STATUS = ?, SDS_INSTANCE_ID = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
				new Object[] { Integer.valueOf(status.getId()), TaskPersistLayer.getSdsInstance(), TaskPersistLayer.id(taskID) });
			return;
		}
		// Other statuses leave SDS_INSTANCE_ID as it is.
		TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET STATUS = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(status.getId()), TaskPersistLayer.id(taskID) });
	}

	/**
	 * Changes the queue status of a task if it still is the old status.
	 *
	 * @return the number of records changed (0 or 1)
	 */
	public int updateStatus(TaskID taskID, TaskQueueStatus newStatus, TaskQueueStatus oldStatus) throws TaskPersistLayerException
	{
		// This is a compare-and-set: it gives 0 when another caller has already changed the
		// status.
		return TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET STATUS = ? WHERE TASK_ID = ? AND STATUS = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.id(taskID), Integer.valueOf(oldStatus.getId()) });
	}

	/**
	 * Changes the queue status of a task if it still is the old status, and allocates the task
	 * to this server instance.
	 *
	 * @return true if the task was changed
	 */
	public boolean stampSdsInstance(TaskID taskID, TaskQueueStatus newStatus, TaskQueueStatus oldStatus) throws TaskPersistLayerException
	{
		// This is a compare-and-set on the status. When servers compete for one task, only one of
		// them gets true; getNextTaskFromQueue relies on that.
		return TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET STATUS = ?, SDS_INSTANCE_ID = ? WHERE TASK_ID = ? AND STATUS = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.getSdsInstance(), TaskPersistLayer.id(taskID),
				Integer.valueOf(oldStatus.getId()) }) > 0;
	}

	/**
	 * Allocates a task to this server instance.
	 */
	public void setSdsInstance(TaskID taskID) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET SDS_INSTANCE_ID = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { TaskPersistLayer.getSdsInstance(), TaskPersistLayer.id(taskID) });
	}

	/**
	 * Takes a task from the server instance it is allocated to; its record stays.
	 */
	public void clearSdsInstance(TaskID taskID) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET SDS_INSTANCE_ID = NULL WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { TaskPersistLayer.id(taskID) });
	}

	/**
	 * @return the server instance a task is allocated to, or null
	 */
	public String getSdsInstance(TaskID taskID) throws TaskPersistLayerException
	{
		List<String> ids = TaskPersistLayer.query("SELECT SDS_INSTANCE_ID FROM " + TaskRecord.TABLE + " WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			STRING_READER, new Object[] { TaskPersistLayer.id(taskID) });
		// Gives null both for a task that is not queued and for a task with no instance.
		return ids.isEmpty() ? null : ids.get(0);
	}

	/**
	 * @return the server instances tasks are allocated to
	 */
	public String[] getSdsInstanceGuids() throws TaskPersistLayerException
	{
		// Null params means nothing is bound.
		List<String> ids = TaskPersistLayer.query("SELECT DISTINCT SDS_INSTANCE_ID FROM " + TaskRecord.TABLE //$NON-NLS-1$
			+ " WHERE SDS_INSTANCE_ID IS NOT NULL", STRING_READER, null); //$NON-NLS-1$
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Records the id a task is restarted under.
	 */
	public void setRestartId(TaskID taskID, TaskID restartID) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("UPDATE " + TaskRecord.TABLE + " SET RESTART_ID = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { TaskPersistLayer.id(restartID), TaskPersistLayer.id(taskID) });
	}

	/**
	 * Values are trimmed, as TaskID trims its id, so padding from the column does not keep them
	 * from matching. NULL stays null.
	 */
	private static final TaskPersistLayer.RowReader<String> STRING_READER = new TaskPersistLayer.RowReader<String>()
	{
		public String read(ResultSet rs) throws SQLException
		{
			String value = rs.getString(1);
			return (value == null) ? null : value.trim();
		}
	};
}
