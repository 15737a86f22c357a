package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The number of ready tasks in the task queue per service: loaded from the queue at start,
 * counted up when a task is made ready and down when a server takes it.
 */
public class TaskQueueMetrics
{
	private static final TaskQueueMetrics s_instance = new TaskQueueMetrics();

	private final Map<String, Integer> m_ready = new HashMap<String, Integer>();

	private TaskQueueMetrics()
	{
	}

	public static TaskQueueMetrics getInstance()
	{
		return s_instance;
	}

	/**
	 * Clears the metrics; they are loaded again by {@link #initPersistedMetrics()}.
	 */
	public synchronized void configure()
	{
		m_ready.clear();
	}

	/**
	 * Loads the number of ready tasks of each service from the task queue.
	 */
	public void initPersistedMetrics()
	{
		try
		{
			// One count per service, of READY rows only. Rows without a service are left out, as
			// add() also ignores them.
			List<Object[]> counts = TaskPersistLayer.query("SELECT SERVICE_NAME, COUNT(*) FROM NC_TASK_QUEUE WHERE STATUS = ? " //$NON-NLS-1$
				+ "AND SERVICE_NAME IS NOT NULL GROUP BY SERVICE_NAME", new TaskPersistLayer.RowReader<Object[]>() //$NON-NLS-1$
			{
				public Object[] read(ResultSet rs) throws SQLException
				{
					return new Object[] { rs.getString(1), Integer.valueOf(rs.getInt(2)) };
				}
			}, new Object[] { Integer.valueOf(TaskQueueStatus.READY.getId()) });
			// The query runs outside the lock. Clearing and refilling under it keeps taskQueued,
			// taskAllocated and toString from seeing a half-filled map.
			synchronized (this)
			{
				m_ready.clear();
				for (int i = 0; i < counts.size(); i++)
				{
					m_ready.put((String) counts.get(i)[0], (Integer) counts.get(i)[1]);
				}
			}
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("TaskQueueMetrics: ready tasks " + this); //$NON-NLS-1$
		}
		catch (TaskPersistLayerException e)
		{
			// A failed load leaves the previous counts as they were and is only logged.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(e);
		}
	}

	/** A task of the service was made ready. */
	synchronized void taskQueued(String service)
	{
		add(service, 1);
	}

	/** A ready task of the service was taken by a server. */
	synchronized void taskAllocated(String service)
	{
		add(service, -1);
	}

	private void add(String service, int delta)
	{
		if (service == null)
		{
			return;
		}
		Integer current = m_ready.get(service);
		int value = ((current == null) ? 0 : current.intValue()) + delta;
		// Never below zero: allocating for a service with no count stores 0, not -1.
		m_ready.put(service, Integer.valueOf(Math.max(value, 0)));
	}

	public synchronized String toString()
	{
		return m_ready.toString();
	}
}
