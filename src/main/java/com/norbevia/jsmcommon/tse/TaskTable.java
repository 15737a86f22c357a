package com.norbevia.jsmcommon.tse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Queries of the task queue joined with the task states about finished tasks.
 */
public class TaskTable
{
	/**
	 * A finished task and the run history written for it.
	 */
	public static class StoreInfo
	{
		public TaskID taskId;
		/** store id of the history, null if it is not known */
		public String storeId;
		/** the id the task was restarted under, or null */
		public TaskID restartId;
		/** when the task started, null if it did not */
		public Date executionTime;
	}

	private TaskTable()
	{
	}

	/**
	 * @return finished top level tasks whose records are kept after their final history was written
	 * (they are no longer allocated to a server instance), or those of the given server instance;
	 * at most maxTasks of them
	 */
	public static StoreInfo[] getCompletedStoreInfo(String sdsInstanceId, int maxTasks) throws TaskPersistLayerException
	{
		// STATUS >= 20 selects the finished statuses, and PARENT_ID IS NULL keeps only top-level
		// tasks. A null instance id needs IS NULL, because "= ?" never matches NULL in SQL. Rows
		// come oldest first. A maxTasks of 0 or less still fetches 1 row.
		String sql = "SELECT q.TASK_ID, q.HISTORY_STORE_ID, q.RESTART_ID, q.ACTUAL_EXECUTION_TIME FROM NC_TASK_QUEUE q, NC_TSE_STATE_MAP s " //$NON-NLS-1$
			+ "WHERE q.TASK_ID = s.TASK_ID AND s.PARENT_ID IS NULL AND s.STATUS >= ? AND " //$NON-NLS-1$
			+ ((sdsInstanceId == null) ? "q.SDS_INSTANCE_ID IS NULL" : "q.SDS_INSTANCE_ID = ?") //$NON-NLS-1$ //$NON-NLS-2$
			+ " ORDER BY q.DATE_ENTERED FETCH FIRST " + Math.max(maxTasks, 1) + " ROWS ONLY"; //$NON-NLS-1$ //$NON-NLS-2$
		// The order must follow the placeholders: the status first, then the instance id only when
		// the SQL has its placeholder.
		Object[] params = (sdsInstanceId == null)
			? new Object[] { Integer.valueOf(TaskStatus.COMPLETED.getId()) }
			: new Object[] { Integer.valueOf(TaskStatus.COMPLETED.getId()), sdsInstanceId };
		List<StoreInfo> infos = TaskPersistLayer.query(sql, new TaskPersistLayer.RowReader<StoreInfo>()
		{
			public StoreInfo read(ResultSet rs) throws SQLException
			{
				StoreInfo info = new StoreInfo();
				info.taskId = TaskStateRecord.toTaskID(rs.getString(1));
				String storeId = rs.getString(2);
				// A blank store id becomes null; any other store id is trimmed.
				info.storeId = (storeId == null || storeId.trim().length() == 0) ? null : storeId.trim();
				info.restartId = TaskStateRecord.toTaskID(rs.getString(3));
				// getLong returns 0 for SQL NULL, so 0 or less means the task never started.
				long executionTime = rs.getLong(4);
				info.executionTime = (executionTime > 0) ? new Date(executionTime) : null;
				return info;
			}
		}, params);
		return infos.toArray(new StoreInfo[infos.size()]);
	}
}
