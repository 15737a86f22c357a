package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The run history details of a task kept in the task tables (NC_TASK_HISTORY_DETAIL) until
 * they are written with the task's history. Each detail has a step id (1, 2, ... per task), a
 * status (the id of a task status; INACTIVE for a dependent step whose end is still to be
 * notified), its severity and time; the detail itself is stored with Java serialization.
 */
public class TaskHistoryDetailRecord
{
	/** status of a detail that is no dependent step */
	static final int STATUS_NONE = 0;

	private static final String TABLE = "NC_TASK_HISTORY_DETAIL"; //$NON-NLS-1$

	/** severities in increasing order; the SEVERITY column holds the index + 1 */
	private static final SeverityEnum[] s_severities = { SeverityEnum.debug, SeverityEnum.info, SeverityEnum.warn,
		SeverityEnum.error, SeverityEnum.fatal };

	private final TaskID m_taskID;
	private final DetailTimeSorter m_sorter;

	/**
	 * Sorts details by their time.
	 */
	public static class DetailTimeSorter
	{
		private final boolean m_ascending;

		public DetailTimeSorter(boolean ascending)
		{
			m_ascending = ascending;
		}

		String orderBy()
		{
			// STEP_ID breaks ties between details with the same time, so the order stays stable.
			return m_ascending ? " ORDER BY DETAIL_TIME ASC, STEP_ID ASC" : " ORDER BY DETAIL_TIME DESC, STEP_ID DESC"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The details of a task, in the order they were added.
	 */
	public TaskHistoryDetailRecord(TaskID taskID)
	{
		this(taskID, null);
	}

	/**
	 * The details of a task, sorted by time (in the order they were added if sorter is null).
	 */
	public TaskHistoryDetailRecord(TaskID taskID, DetailTimeSorter sorter)
	{
		m_taskID = taskID;
		m_sorter = sorter;
	}

	// ------------------------------------------------------------------ reading

	public BaseHistoryDetail[] readAll() throws TaskPersistLayerException
	{
		return readAll(null, null);
	}

	/**
	 * @return the details of at least the given severity (null for all)
	 */
	public BaseHistoryDetail[] readAll(SeverityEnumProp minimumSeverity) throws TaskPersistLayerException
	{
		return readAll(minimumSeverity, null);
	}

	/**
	 * @return the details of the given kind (null for any) and of at least the given severity (null for all)
	 */
	public BaseHistoryDetail[] readAll(SeverityEnumProp minimumSeverity, Class<?> kind)
		throws TaskPersistLayerException
	{
		// A null minimum becomes 0, and SEVERITY >= 0 then matches every row. Example: minimum
		// warn gives 3, which matches warn, error and fatal.
		int minimum = (minimumSeverity == null) ? 0 : toSeverity(minimumSeverity.getValue());
		List<BaseHistoryDetail> details = TaskPersistLayer.query("SELECT DETAIL FROM " + TABLE + " WHERE TASK_ID = ? AND SEVERITY >= ?" //$NON-NLS-1$ //$NON-NLS-2$
			+ ((m_sorter == null) ? " ORDER BY STEP_ID" : m_sorter.orderBy()), //$NON-NLS-1$
			new TaskPersistLayer.RowReader<BaseHistoryDetail>()
			{
				public BaseHistoryDetail read(ResultSet rs) throws SQLException, TaskPersistLayerException
				{
					return readDetail(rs.getBytes(1));
				}
			}, new Object[] { m_taskID.getID(), Integer.valueOf(minimum) });

		List<BaseHistoryDetail> result = new ArrayList<BaseHistoryDetail>();
		for (int i = 0; i < details.size(); i++)
		{
			BaseHistoryDetail detail = details.get(i);
			// Rows whose DETAIL is NULL are dropped. The kind is checked here, after
			// deserializing, because no column holds it.
			if (detail != null && (kind == null || kind.isInstance(detail)))
			{
				result.add(detail);
			}
		}
		return result.toArray(new BaseHistoryDetail[result.size()]);
	}

	/**
	 * @return the number of details with the given status
	 */
	public int countByStatus(int status) throws TaskPersistLayerException
	{
		return TaskPersistLayer.count("SELECT COUNT(*) FROM " + TABLE + " WHERE TASK_ID = ? AND STATUS = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { m_taskID.getID(), Integer.valueOf(status) });
	}

	/**
	 * @return the number of details
	 */
	public int count() throws TaskPersistLayerException
	{
		return TaskPersistLayer.count("SELECT COUNT(*) FROM " + TABLE + " WHERE TASK_ID = ?", new Object[] { m_taskID.getID() }); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the severity stored as the given number, or null for none
	 */
	public static SeverityEnum getSeverityEnum(int severity)
	{
		// 0 and values out of range give null. Example: 3 gives warn.
		return (severity >= 1 && severity <= s_severities.length) ? s_severities[severity - 1] : null;
	}

	// ------------------------------------------------------------------ writing

	/**
	 * Stores details of the task.
	 */
	public void store(HistoryDetail[] details) throws TaskPersistLayerException
	{
		add(details, STATUS_NONE);
	}

	/**
	 * Stores details of the task with the given status.
	 *
	 * @return the step ids of the details
	 */
	Integer[] add(BaseHistoryDetail[] details, int status) throws TaskPersistLayerException
	{
		final List<Integer> ids = new ArrayList<Integer>();
		// A null array stores nothing and gives an empty result.
		if (details == null)
		{
			return new Integer[0];
		}
		// The class lock keeps two threads of this process from taking the same MAX + 1 step id.
		// It covers this process only.
		synchronized (TaskHistoryDetailRecord.class)
		{
			// MAX over no rows is NULL, and getInt reads NULL as 0, so the first id is 1. Example:
			// ids 1 to 3 exist, so the next id is 4.
			int next = TaskPersistLayer.count("SELECT MAX(STEP_ID) FROM " + TABLE + " WHERE TASK_ID = ?", new Object[] { m_taskID.getID() }) + 1; //$NON-NLS-1$ //$NON-NLS-2$
			for (int i = 0; i < details.length; i++)
			{
				BaseHistoryDetail detail = details[i];
				// A null entry takes no id, so the ids returned are consecutive and can be fewer
				// than the details given.
				if (detail == null)
				{
					continue;
				}
				int severity = (detail.getSeverity() == null) ? 0 : toSeverity(detail.getSeverity().getValue());
				// A detail with no time of its own is stored with the current time, in
				// milliseconds.
				long time = new Date().getTime();
				if (detail.getDetailTime() != null && detail.getDetailTime().getValue() != null)
				{
					time = detail.getDetailTime().getValue().getTimeInMillis();
				}
				TaskPersistLayer.update("INSERT INTO " + TABLE + " (TASK_ID, STEP_ID, STATUS, SEVERITY, DETAIL_TIME, DETAIL) VALUES (?, ?, ?, ?, ?, ?)", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { m_taskID.getID(), Integer.valueOf(next), Integer.valueOf(status), Integer.valueOf(severity),
						Long.valueOf(time), writeDetail(detail) });
				// The ids come back in the order of the non-null details.
				ids.add(Integer.valueOf(next));
				next++;
			}
		}
		return ids.toArray(new Integer[ids.size()]);
	}

	/**
	 * Sets the status of a detail.
	 */
	public void setStatus(int stepID, int status) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("UPDATE " + TABLE + " SET STATUS = ? WHERE TASK_ID = ? AND STEP_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(status), m_taskID.getID(), Integer.valueOf(stepID) });
	}

	/**
	 * Deletes a detail.
	 */
	public void deleteRecord(int stepID) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("DELETE FROM " + TABLE + " WHERE TASK_ID = ? AND STEP_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { m_taskID.getID(), Integer.valueOf(stepID) });
	}

	/**
	 * Deletes the details of the given tasks.
	 */
	public static void deleteAll(String[] taskIDs) throws TaskPersistLayerException
	{
		// A null array deletes nothing. Each id runs its own statement, which is in one
		// transaction only when the caller is in one.
		for (int i = 0; taskIDs != null && i < taskIDs.length; i++)
		{
			TaskPersistLayer.update("DELETE FROM " + TABLE + " WHERE TASK_ID = ?", new Object[] { taskIDs[i] }); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	// ------------------------------------------------------------------ conversions

	private static int toSeverity(SeverityEnum severity)
	{
		// Null, or a severity not in the table, gives 0.
		for (int i = 0; severity != null && i < s_severities.length; i++)
		{
			if (s_severities[i].equals(severity))
			{
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * This is Java serialization. A detail that cannot be serialized fails here with an
	 * IOException, passed on as a TaskPersistLayerException. Changing the detail classes
	 * incompatibly makes stored rows unreadable in readDetail.
	 */
	private static byte[] writeDetail(BaseHistoryDetail detail) throws TaskPersistLayerException
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(detail);
			out.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new TaskPersistLayerException(e);
		}
	}

	private static BaseHistoryDetail readDetail(byte[] bytes) throws TaskPersistLayerException
	{
		// A NULL column gives null, which readAll drops.
		if (bytes == null)
		{
			return null;
		}
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try
			{
				return (BaseHistoryDetail) in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new TaskPersistLayerException(e);
		}
		catch (ClassNotFoundException e)
		{
			throw new TaskPersistLayerException(e);
		}
	}
}
