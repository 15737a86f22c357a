package com.norbevia.jsmcommon.tse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the task state map (NC_TSE_STATE_MAP) that return the states of sets of tasks:
 * the child tasks of a task, the tasks of a server instance, of a hierarchy, and so on.
 */
public class TaskStateTable
{
	/**
	 * STEP_READER reads these columns by index, 1 to 8, in this order.
	 */
	private static final String STEP_COLUMNS = "s.TASK_ID, s.PARENT_ID, s.STATUS, s.SEQ, s.STEP_COUNT, s.COUNT_SEQ, s.CUR_SEQ, s.RUN_VIA_MS"; //$NON-NLS-1$
	private static final String FROM_STATES = " FROM NC_TSE_STATE_MAP s"; //$NON-NLS-1$
	private static final String FROM_STATES_AND_QUEUE = " FROM NC_TSE_STATE_MAP s, NC_TASK_QUEUE q WHERE q.TASK_ID = s.TASK_ID"; //$NON-NLS-1$

	/** the first of the sequence numbers of the steps run at the end of a task */
	private static final short FIRST_END_SEQUENCE = 30100;

	/**
	 * The state of a step (a task, seen as a step of its parent).
	 */
	public static class StepInfo
	{
		public TaskID taskId;
		public TaskID parentId;
		/** the id of the task status */
		public byte status;
		public short seq;
		public short count;
		public short countSeq;
		public short curSeq;
		public boolean runViaMS;

		public TaskStatus getStatus()
		{
			return TaskStatus.fromId(status);
		}

		/**
		 * @return true if the step has child tasks
		 */
		public boolean hasChildren() throws TaskPersistLayerException
		{
			return hasChildTasks(taskId);
		}
	}

	/**
	 * A step with the values of one of its properties.
	 */
	public static class StepInfoProperties
	{
		public StepInfo stepInfo;
		public Object[] properties;

		StepInfoProperties(StepInfo stepInfo, Object[] properties)
		{
			this.stepInfo = stepInfo;
			this.properties = properties;
		}
	}

	private static final TaskPersistLayer.RowReader<StepInfo> STEP_READER = new TaskPersistLayer.RowReader<StepInfo>()
	{
		public StepInfo read(ResultSet rs) throws SQLException
		{
			StepInfo step = new StepInfo();
			step.taskId = TaskStateRecord.toTaskID(rs.getString(1));
			step.parentId = TaskStateRecord.toTaskID(rs.getString(2));
			// The status is kept as its byte id, and getStatus maps it back.
			step.status = (byte) rs.getInt(3);
			step.seq = rs.getShort(4);
			step.count = rs.getShort(5);
			step.countSeq = rs.getShort(6);
			step.curSeq = rs.getShort(7);
			step.runViaMS = rs.getInt(8) != 0;
			return step;
		}
	};

	private static StepInfo[] steps(String where, Object[] params) throws TaskPersistLayerException
	{
		List<StepInfo> steps = TaskPersistLayer.query("SELECT " + STEP_COLUMNS + where, STEP_READER, params); //$NON-NLS-1$
		return steps.toArray(new StepInfo[steps.size()]);
	}

	/**
	 * @return the child tasks of a task, with the given status (null for any), in sequence order
	 */
	public static StepInfo[] getChildren(TaskID parentID, TaskStatus status) throws TaskPersistLayerException
	{
		if (status == null)
		{
			// Ordered by SEQ only, so the order of steps within one sequence is not fixed.
			return steps(FROM_STATES + " WHERE s.PARENT_ID = ? ORDER BY s.SEQ", new Object[] { TaskPersistLayer.id(parentID) }); //$NON-NLS-1$
		}
		return steps(FROM_STATES + " WHERE s.PARENT_ID = ? AND s.STATUS = ? ORDER BY s.SEQ", //$NON-NLS-1$
			new Object[] { TaskPersistLayer.id(parentID), Integer.valueOf(status.getId()) });
	}

	/**
	 * @return the child tasks of a task that have the given status
	 */
	public static StepInfo[] getStatusChildren(TaskID parentID, TaskStatus status) throws TaskPersistLayerException
	{
		return getChildren(parentID, status);
	}

	/**
	 * @return the child tasks of a task in a sequence that have the given status
	 */
	public static StepInfo[] getStatusSeqChildren(TaskID parentID, short sequence, TaskStatus status) throws TaskPersistLayerException
	{
		return steps(FROM_STATES + " WHERE s.PARENT_ID = ? AND s.SEQ = ? AND s.STATUS = ?", //$NON-NLS-1$
			new Object[] { TaskPersistLayer.id(parentID), Short.valueOf(sequence), Integer.valueOf(status.getId()) });
	}

	/**
	 * @return true if the task has child tasks
	 */
	public static boolean hasChildTasks(TaskID taskID) throws TaskPersistLayerException
	{
		return TaskPersistLayer.count("SELECT COUNT(*) FROM NC_TSE_STATE_MAP WHERE PARENT_ID = ?", //$NON-NLS-1$
			new Object[] { TaskPersistLayer.id(taskID) }) > 0;
	}

	/**
	 * @return the tasks allocated to a server instance, in the order they were entered
	 */
	public static StepInfo[] getRunningTasks(String sdsInstanceId) throws TaskPersistLayerException
	{
		// Because of the join with NC_TASK_QUEUE, tasks with no queue row are not returned.
		return steps(FROM_STATES_AND_QUEUE + " AND q.SDS_INSTANCE_ID = ? ORDER BY q.DATE_ENTERED", new Object[] { sdsInstanceId }); //$NON-NLS-1$
	}

	/**
	 * @return the inactive tasks allocated to a server instance
	 */
	public static StepInfo[] getInactiveTasks(String sdsInstanceId) throws TaskPersistLayerException
	{
		return steps(FROM_STATES_AND_QUEUE + " AND q.SDS_INSTANCE_ID = ? AND s.STATUS = ? ORDER BY q.DATE_ENTERED", //$NON-NLS-1$
			new Object[] { sdsInstanceId, Integer.valueOf(TaskStatus.INACTIVE.getId()) });
	}

	/**
	 * @return finished top level tasks whose records are no longer kept (those of tasks that
	 * can be restarted are), of a server instance (null for all), oldest first
	 */
	public static StepInfo[] getTasksForPurge(String sdsInstanceId, int maxTasks) throws TaskPersistLayerException
	{
		List<Object> params = new ArrayList<Object>();
		StringBuffer where = new StringBuffer(FROM_STATES_AND_QUEUE + " AND s.PARENT_ID IS NULL AND s.STATUS IN ("); //$NON-NLS-1$
		TaskStatus[] finished = { TaskStatus.COMPLETED, TaskStatus.FAILED, TaskStatus.CANCELLED, TaskStatus.PURGED, TaskStatus.TERMINATED };
		for (int i = 0; i < finished.length; i++)
		{
			// Only the finished statuses for which checkPurge is true go into the IN list.
			if (TaskStatus.checkPurge(finished[i]))
			{
				where.append(params.isEmpty() ? "?" : ", ?"); //$NON-NLS-1$ //$NON-NLS-2$
				params.add(Integer.valueOf(finished[i].getId()));
			}
		}
		where.append(")"); //$NON-NLS-1$
		if (sdsInstanceId != null)
		{
			where.append(" AND q.SDS_INSTANCE_ID = ?"); //$NON-NLS-1$
			params.add(sdsInstanceId);
		}
		where.append(" ORDER BY q.DATE_ENTERED FETCH FIRST " + Math.max(maxTasks, 1) + " ROWS ONLY"); //$NON-NLS-1$ //$NON-NLS-2$
		return steps(where.toString(), params.toArray());
	}

	/**
	 * @return the tasks of a hierarchy: the top level task(s) and all their descendants
	 */
	public static StepInfo[] getTaskTree(String rootID) throws TaskPersistLayerException
	{
		return steps(FROM_STATES + " WHERE s.ROOT_ID = ? ORDER BY s.SEQ", new Object[] { rootID }); //$NON-NLS-1$
	}

	/**
	 * Allocates the descendants of a task to this server instance.
	 */
	public static void setChildrensInstanceID(TaskID taskID) throws TaskPersistLayerException
	{
		// A null status returns the children of every status.
		StepInfo[] children = getChildren(taskID, null);
		for (int i = 0; i < children.length; i++)
		{
			NCTaskQueueTable.getInstance().setSdsInstance(children[i].taskId);
			// Depth first: each child is allocated before its own children, and the recursion goes
			// as deep as the hierarchy.
			setChildrensInstanceID(children[i].taskId);
		}
	}

	/**
	 * Turns the child tasks of a task into top level tasks with the given status.
	 *
	 * @return the number of child tasks
	 */
	public static int setParentToNullOnChildren(TaskID taskID, TaskStatus status) throws TaskPersistLayerException
	{
		try
		{
			// An SQLException is wrapped, so callers see only TaskPersistLayerException.
			return NCTSEStateMapTable.getInstance().setParentToNullOnChildren(new TaskID[] { taskID }, status);
		}
		catch (SQLException e)
		{
			throw new TaskPersistLayerException(e);
		}
	}

	/**
	 * @return the child tasks of a task with the given status (null for any), each with the values
	 * of a property
	 */
	public static StepInfoProperties[] getChildrenProperties(TaskID parentID, TaskStatus status, String property)
		throws TaskPersistLayerException
	{
		// With Short.MAX_VALUE as the bound, every child is kept except one with SEQ 32767,
		// because withProperties keeps only SEQ below the bound.
		return withProperties(getChildren(parentID, status), property, Short.MAX_VALUE);
	}

	/**
	 * @return the child tasks of a task, in the sequences before the given one, with the given status
	 * (null for any), each with the values of a property
	 */
	public static StepInfoProperties[] getChildrenPropertiesBeforeSequence(String parentID, TaskStatus status, String property,
		short sequence) throws TaskPersistLayerException
	{
		return withProperties(getChildren(new TaskID(parentID), status), property, sequence);
	}

	private static StepInfoProperties[] withProperties(StepInfo[] steps, String property, short beforeSequence)
		throws TaskPersistLayerException
	{
		List<StepInfoProperties> result = new ArrayList<StepInfoProperties>();
		for (int i = 0; i < steps.length; i++)
		{
			// Strictly below, so the steps of the given sequence itself are left out. Example:
			// sequence 3 keeps the steps of sequences 1 and 2.
			if (steps[i].seq < beforeSequence)
			{
				result.add(new StepInfoProperties(steps[i], TaskPropertyRecord.getValues(steps[i].taskId, property)));
			}
		}
		return result.toArray(new StepInfoProperties[result.size()]);
	}

	/**
	 * @return the last sequence the child tasks of a task run in (not counting the steps run at
	 * its end), 0 if it has none
	 */
	static short getLastChildSequence(TaskID parentID) throws TaskPersistLayerException
	{
		// Keeping SEQ below 30100 leaves out the steps run at the end of the task, so the maximum
		// covers only the ordinary sequences and fits in a short.
		return (short) TaskPersistLayer.count("SELECT MAX(SEQ) FROM NC_TSE_STATE_MAP WHERE PARENT_ID = ? AND SEQ < ?", //$NON-NLS-1$
			new Object[] { TaskPersistLayer.id(parentID), Short.valueOf(FIRST_END_SEQUENCE) });
	}
}
