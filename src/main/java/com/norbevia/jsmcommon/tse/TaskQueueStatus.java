package com.norbevia.jsmcommon.tse;

/**
 * Status of a task in the task queue (NC_TASK_QUEUE.STATUS).
 */
public final class TaskQueueStatus
{
	/** entered, not yet to be run */
	public static final TaskQueueStatus QUEUED        = new TaskQueueStatus(1, "QUEUED"); //$NON-NLS-1$
	/** suspended while queued */
	public static final TaskQueueStatus PAUSED_QUEUED = new TaskQueueStatus(2, "PAUSED_QUEUED"); //$NON-NLS-1$
	/** waiting for a worker of its service */
	public static final TaskQueueStatus READY         = new TaskQueueStatus(10, "READY"); //$NON-NLS-1$
	/** taken by a server instance */
	public static final TaskQueueStatus ALLOCATED     = new TaskQueueStatus(11, "ALLOCATED"); //$NON-NLS-1$
	/** suspended while ready */
	public static final TaskQueueStatus PAUSED_READY  = new TaskQueueStatus(12, "PAUSED_READY"); //$NON-NLS-1$
	/** done with */
	public static final TaskQueueStatus FINISHED      = new TaskQueueStatus(20, "FINISHED"); //$NON-NLS-1$

	/**
	 * fromId searches only this list, so a status left out of it reads back from the database as
	 * null.
	 */
	private static final TaskQueueStatus[] s_all = { QUEUED, PAUSED_QUEUED, READY, ALLOCATED, PAUSED_READY, FINISHED };

	private final int m_id;
	private final String m_name;

	private TaskQueueStatus(int id, String name)
	{
		m_id = id;
		m_name = name;
	}

	/** The value stored in the database. */
	int getId()
	{
		return m_id;
	}

	/** @return the status stored as the given value, or null */
	static TaskQueueStatus fromId(int id)
	{
		for (int i = 0; i < s_all.length; i++)
		{
			if (s_all[i].m_id == id)
			{
				return s_all[i];
			}
		}
		// An id that no status has gives null, which TaskRecord then keeps as its status.
		return null;
	}

	/**
	 * Ids are distinct, so they serve as the hash. Equality stays identity, with one instance per
	 * status since the constructor is private.
	 */
	public int hashCode()
	{
		return m_id;
	}

	public String toString()
	{
		return m_name;
	}
}
