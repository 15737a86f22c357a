package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.event.EventStatus;

/**
 * Status of a task in the task state map (NC_TSE_STATE_MAP.STATUS).
 * <p>
 * The id is the value stored in the database; ids of 20 and up are the terminating
 * (finished) statuses. The hash code of a status is its id.
 */
public final class TaskStatus
{
	public static final TaskStatus PENDING    = new TaskStatus(1, "PENDING"); //$NON-NLS-1$
	public static final TaskStatus READY      = new TaskStatus(10, "READY"); //$NON-NLS-1$
	public static final TaskStatus ALLOCATED  = new TaskStatus(11, "ALLOCATED"); //$NON-NLS-1$
	public static final TaskStatus RUNNING    = new TaskStatus(12, "RUNNING"); //$NON-NLS-1$
	public static final TaskStatus PAUSED     = new TaskStatus(13, "PAUSED"); //$NON-NLS-1$
	public static final TaskStatus INACTIVE   = new TaskStatus(14, "INACTIVE"); //$NON-NLS-1$
	public static final TaskStatus COMPLETED  = new TaskStatus(20, "COMPLETED"); //$NON-NLS-1$
	public static final TaskStatus FAILED     = new TaskStatus(21, "FAILED"); //$NON-NLS-1$
	public static final TaskStatus CANCELLED  = new TaskStatus(22, "CANCELLED"); //$NON-NLS-1$
	public static final TaskStatus PURGED     = new TaskStatus(23, "PURGED"); //$NON-NLS-1$
	public static final TaskStatus TERMINATED = new TaskStatus(24, "TERMINATED"); //$NON-NLS-1$

	/**
	 * Every constant must be listed here, because fromId searches only this array; a status left
	 * out is never found from a database id.
	 */
	private static final TaskStatus[] s_all = { PENDING, READY, ALLOCATED, RUNNING, PAUSED, INACTIVE,
		COMPLETED, FAILED, CANCELLED, PURGED, TERMINATED };

	/**
	 * Equal to COMPLETED's id. A new unfinished status needs an id below 20, and a new finished
	 * one needs an id of 20 or more.
	 */
	private static final int FIRST_TERMINATING_ID = 20;

	private final int m_id;
	private final String m_name;

	private TaskStatus(int id, String name)
	{
		m_id = id;
		m_name = name;
	}

	/**
	 * @return the id stored in the database
	 */
	public int getId()
	{
		return m_id;
	}

	/**
	 * @return the status with the given id, or null if there is none
	 */
	public static TaskStatus fromId(byte id)
	{
		// The byte id widens to an int for the comparison. For example, fromId((byte) 21) gives
		// FAILED, and an unused id such as 15 gives null.
		for (int i = 0; i < s_all.length; i++)
		{
			if (s_all[i].m_id == id)
			{
				return s_all[i];
			}
		}
		return null;
	}

	/**
	 * @return true for the statuses a task ends with
	 */
	public boolean isTerminatingStatus()
	{
		return m_id >= FIRST_TERMINATING_ID;
	}

	/**
	 * @return true if the task waits for someone else to tell how it ended
	 */
	public boolean isWaiting()
	{
		return this == INACTIVE;
	}

	/**
	 * A failed top level task can be run again; of the steps of a task also those
	 * that were purged or terminated.
	 */
	public boolean canRestart(boolean topLevel)
	{
		if (this == FAILED)
		{
			return true;
		}
		// A top-level task restarts only when FAILED; a step also restarts when PURGED or
		// TERMINATED.
		return !topLevel && (this == PURGED || this == TERMINATED);
	}

	/**
	 * @return true if a run history has been written for a task with this status
	 */
	public boolean hasWrittenHistory()
	{
		return this == RUNNING || this == INACTIVE || this == COMPLETED || this == FAILED
			|| this == CANCELLED || this == TERMINATED;
	}

	/**
	 * @return true if the records of a finished task with this status are deleted once the final
	 * history is written; the records of a task that can be restarted are kept
	 */
	public static boolean checkPurge(TaskStatus status)
	{
		// Only FAILED gives false. A null status and every other status give true, including the
		// unfinished ones.
		return status == null || !status.canRestart(true);
	}

	/**
	 * @return true for the statuses a notify of a dependent step may report
	 */
	public static boolean isValidForNotify(TaskStatus status)
	{
		return status != null && status.isTerminatingStatus();
	}

	/**
	 * @return the task status matching an event status, or null if there is none
	 */
	public static TaskStatus mapStatus(EventStatus status)
	{
		if (status == null)
		{
			return null;
		}
		// Three event statuses collapse into PENDING, so mapping back gives EventStatus.PENDING,
		// not the status given.
		if (status.isEqualTo(EventStatus.PENDING) || status.isEqualTo(EventStatus.SCHEDULED)
			|| status.isEqualTo(EventStatus.SDS_NEW))
		{
			return PENDING;
		}
		if (status.isEqualTo(EventStatus.EXECUTING))
		{
			return RUNNING;
		}
		if (status.isEqualTo(EventStatus.SUSPENDED))
		{
			return PAUSED;
		}
		if (status.isEqualTo(EventStatus.INACTIVE))
		{
			return INACTIVE;
		}
		if (status.isEqualTo(EventStatus.SUCCEEDED))
		{
			return COMPLETED;
		}
		if (status.isEqualTo(EventStatus.FAILED))
		{
			return FAILED;
		}
		if (status.isEqualTo(EventStatus.CANCELLED))
		{
			return CANCELLED;
		}
		if (status.isEqualTo(EventStatus.PURGED))
		{
			return PURGED;
		}
		if (status.isEqualTo(EventStatus.TERMINATED))
		{
			return TERMINATED;
		}
		return null;
	}

	/**
	 * @return the event status a task status is reported as, or null for null
	 */
	public static EventStatus mapStatus(TaskStatus status)
	{
		if (status == null)
		{
			return null;
		}
		// READY and ALLOCATED have no event status of their own. Mapping back from PENDING yields
		// TaskStatus.PENDING, so they do not survive a round trip.
		if (status == PENDING || status == READY || status == ALLOCATED)
		{
			return EventStatus.PENDING;
		}
		if (status == RUNNING)
		{
			return EventStatus.EXECUTING;
		}
		if (status == PAUSED)
		{
			return EventStatus.SUSPENDED;
		}
		if (status == INACTIVE)
		{
			return EventStatus.INACTIVE;
		}
		if (status == COMPLETED)
		{
			return EventStatus.SUCCEEDED;
		}
		if (status == FAILED)
		{
			return EventStatus.FAILED;
		}
		if (status == CANCELLED)
		{
			return EventStatus.CANCELLED;
		}
		if (status == PURGED)
		{
			return EventStatus.PURGED;
		}
		// Only TERMINATED can reach this line, because every other constant is handled above. A
		// new constant needs its own branch.
		return EventStatus.TERMINATED;
	}

	public int hashCode()
	{
		return m_id;
	}

	public String toString()
	{
		return m_name;
	}
}
