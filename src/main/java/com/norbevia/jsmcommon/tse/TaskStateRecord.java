package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of the task state map (NC_TSE_STATE_MAP): the state of a task in the state machine of
 * the task scheduling engine, and of the step sequences of its child tasks.
 * <p>
 * The child tasks of a task run in sequences: the children with sequence number (SEQ) 1 run
 * first, in parallel, then those with number 2, and so on; countSeq is the number of sequences,
 * curSeq the one running and count the number of its steps still running. Every change of the
 * status counts up modCount, so a change can be made on condition that nothing changed since
 * the record was read.
 */
public class TaskStateRecord
{
	static final String TABLE = "NC_TSE_STATE_MAP"; //$NON-NLS-1$

	/**
	 * This column order is the order of the parameters in create.
	 */
	static final String COLUMNS = "TASK_ID, PARENT_ID, ROOT_ID, STATUS, FAIL_STATUS, EXECUTING, SEQ, STEP_COUNT, COUNT_SEQ, " //$NON-NLS-1$
		+ "CUR_SEQ, STEP_FAILED, STOP_ON_ERROR, WRITE_ALL_HISTORIES, RUN_VIA_MS, SEQ_ON_END, MOD_COUNT"; //$NON-NLS-1$

	/** stepFailed: no step failed */
	static final byte STEP_FAILED_NONE = 0;
	/** stepFailed: a step failed, the steps that follow are not run */
	static final byte STEP_FAILED_ABORT = 1;

	public TaskID taskID;
	/** the parent task, null for a top level task */
	public TaskID parentID;
	/** the top level task of the hierarchy the task belongs to */
	public TaskID rootID;
	public TaskStatus status = TaskStatus.PENDING;
	/** the status the task gets when its run fails */
	public TaskStatus failStatus = TaskStatus.PENDING;
	/** count of the running descendants (and the task itself) */
	public short executing;
	/** the sequence of the parent the task runs in */
	public short seq;
	/** the number of steps of the running sequence still running */
	public short count;
	/** the number of sequences of the child tasks */
	public short countSeq;
	/** the running sequence */
	public short curSeq;
	/** 0: no step failed; 1: a step failed, abort the rest; 2: a step failed, continue */
	public byte stepFailed;
	/** true if a failure of the task aborts the steps of its parent that follow it */
	public boolean stopOnError;
	/** true if a history is written for steps that are not run */
	public boolean writeAllHistories;
	/** true if the task is run at once by the monitor service that added it */
	public boolean runViaMS;
	/** true if the task has steps to run after its own end (failure, success and cleanup steps) */
	public boolean seqOnEnd;
	public int modCount;

	public TaskStateRecord()
	{
	}

	/**
	 * The state of a new task, PENDING.
	 *
	 * @param spec the task
	 * @param seq the sequence of the parent it runs in
	 * @param parentID the parent, or null
	 * @param runViaMS true if it is run at once by the monitor service that adds it
	 */
	public TaskStateRecord(SequenceSpec spec, int seq, TaskID parentID, boolean runViaMS)
	{
		this.seq = (short) seq;
		this.parentID = parentID;
		this.runViaMS = runViaMS;
		this.writeAllHistories = true;
		// Only the sequence count is derived here. Status and failStatus keep their PENDING
		// defaults, and taskID and rootID are not set.
		this.countSeq = countSequences(spec.getChildren());
	}

	private static short countSequences(List<SequenceSpec> children)
	{
		short sequences = 0;
		for (int i = 0; children != null && i < children.size(); i++)
		{
			// The first non-null child always opens a sequence, and each later child opens another
			// unless it is SEQ_SAME. Example: four children whose second and fourth are SEQ_SAME
			// give 2. Null children are skipped, and a null list gives 0.
			if (children.get(i) != null && (sequences == 0 || children.get(i).getSeqType() != SequenceSpec.SEQ_SAME))
			{
				sequences++;
			}
		}
		return sequences;
	}

	private void read(ResultSet rs) throws SQLException
	{
		taskID = toTaskID(rs.getString("TASK_ID")); //$NON-NLS-1$
		parentID = toTaskID(rs.getString("PARENT_ID")); //$NON-NLS-1$
		rootID = toTaskID(rs.getString("ROOT_ID")); //$NON-NLS-1$
		status = TaskStatus.fromId((byte) rs.getInt("STATUS")); //$NON-NLS-1$
		failStatus = TaskStatus.fromId((byte) rs.getInt("FAIL_STATUS")); //$NON-NLS-1$
		// A FAIL_STATUS id that maps to no status is read as PENDING, the default of a new record.
		if (failStatus == null)
		{
			failStatus = TaskStatus.PENDING;
		}
		executing = rs.getShort("EXECUTING"); //$NON-NLS-1$
		seq = rs.getShort("SEQ"); //$NON-NLS-1$
		count = rs.getShort("STEP_COUNT"); //$NON-NLS-1$
		countSeq = rs.getShort("COUNT_SEQ"); //$NON-NLS-1$
		curSeq = rs.getShort("CUR_SEQ"); //$NON-NLS-1$
		stepFailed = rs.getByte("STEP_FAILED"); //$NON-NLS-1$
		stopOnError = rs.getInt("STOP_ON_ERROR") != 0; //$NON-NLS-1$
		writeAllHistories = rs.getInt("WRITE_ALL_HISTORIES") != 0; //$NON-NLS-1$
		runViaMS = rs.getInt("RUN_VIA_MS") != 0; //$NON-NLS-1$
		seqOnEnd = rs.getInt("SEQ_ON_END") != 0; //$NON-NLS-1$
		modCount = rs.getInt("MOD_COUNT"); //$NON-NLS-1$
	}

	static TaskID toTaskID(String id)
	{
		// A blank or whitespace-only id is read as no id, so an empty PARENT_ID gives a null
		// parentID.
		return (id == null || id.trim().length() == 0) ? null : new TaskID(id);
	}

	static final TaskPersistLayer.RowReader<TaskStateRecord> READER = new TaskPersistLayer.RowReader<TaskStateRecord>()
	{
		public TaskStateRecord read(ResultSet rs) throws SQLException
		{
			TaskStateRecord record = new TaskStateRecord();
			record.read(rs);
			return record;
		}
	};

	// ------------------------------------------------------------------ reading

	/**
	 * Reads the state of a task into this record.
	 *
	 * @return false if the task has no state
	 */
	public boolean find(TaskID id) throws TaskPersistLayerException
	{
		// A null id returns false without a query.
		if (id == null)
		{
			return false;
		}
		List<TaskStateRecord> found = TaskPersistLayer.query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new TaskPersistLayer.RowReader<TaskStateRecord>()
			{
				public TaskStateRecord read(ResultSet rs) throws SQLException
				{
					// Fills this record rather than a new one. With no matching row nothing is
					// read, so the fields keep whatever they held before.
					TaskStateRecord.this.read(rs);
					return TaskStateRecord.this;
				}
			}, new Object[] { id.getID() });
		return !found.isEmpty();
	}

	/**
	 * @return the state of a task
	 * @throws TaskPersistLayerException if the task has no state
	 */
	public static TaskStateRecord findRecord(TaskID id) throws TaskPersistLayerException
	{
		TaskStateRecord record = new TaskStateRecord();
		if (!record.find(id))
		{
			throw new TaskPersistLayerException(I18NCode.EVENT_ID_INVALID, new Object[] { id });
		}
		return record;
	}

	/**
	 * @return the states of the ancestors of this task, its parent first and the top level task last
	 */
	public TaskStateRecord[] findAncestors() throws TaskPersistLayerException
	{
		return findAncestors(parentID);
	}

	/**
	 * @return the states of the given task and its ancestors, the top level task last
	 */
	public TaskStateRecord[] findAncestors(TaskID firstID) throws TaskPersistLayerException
	{
		List<TaskStateRecord> ancestors = new ArrayList<TaskStateRecord>();
		Set<TaskID> seen = new HashSet<TaskID>();
		TaskID id = firstID;
		// The seen set ends the walk if the parent links form a cycle. A missing ancestor also
		// ends it, and the chain found so far is returned.
		while (id != null && seen.add(id))
		{
			TaskStateRecord ancestor = new TaskStateRecord();
			if (!ancestor.find(id))
			{
				break;
			}
			ancestors.add(ancestor);
			id = ancestor.parentID;
		}
		return ancestors.toArray(new TaskStateRecord[ancestors.size()]);
	}

	public TaskID getParentId()
	{
		return parentID;
	}

	/**
	 * @return the status a task is reported with: a running task none of whose steps is executing
	 * is pending
	 */
	public static TaskStatus getActualStatus(TaskStatus status, int executing)
	{
		if (status == TaskStatus.RUNNING && executing == 0)
		{
			return TaskStatus.PENDING;
		}
		return status;
	}

	// ------------------------------------------------------------------ writing

	public void create() throws TaskPersistLayerException
	{
		// The parameters follow the order of COLUMNS. The flags are written as Boolean and read
		// back as an int that means true when it is not 0.
		TaskPersistLayer.update("INSERT INTO " + TABLE + " (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			new Object[] { TaskPersistLayer.id(taskID), TaskPersistLayer.id(parentID), TaskPersistLayer.id(rootID),
				Integer.valueOf(status.getId()), Integer.valueOf(failStatus.getId()), Short.valueOf(executing),
				Short.valueOf(seq), Short.valueOf(count), Short.valueOf(countSeq), Short.valueOf(curSeq),
				Byte.valueOf(stepFailed), Boolean.valueOf(stopOnError), Boolean.valueOf(writeAllHistories),
				Boolean.valueOf(runViaMS), Boolean.valueOf(seqOnEnd), Integer.valueOf(modCount) });
	}

	/**
	 * Changes the status of this task if it still is the old status.
	 *
	 * @return the number of records changed (0 or 1)
	 */
	public int updateStatus(TaskStatus newStatus, TaskStatus oldStatus) throws TaskPersistLayerException
	{
		int rows = updateStatus(taskID, newStatus, oldStatus);
		// Status and modCount change locally only when the row still had oldStatus. 0 rows means
		// the stored status differed, and this record is left as it was.
		if (rows > 0)
		{
			status = newStatus;
			modCount++;
		}
		return rows;
	}

	/**
	 * Changes the status of this task if it still is the old status and nothing changed since
	 * the given modification count.
	 *
	 * @return the number of records changed (0 or 1)
	 */
	public int updateStatus(TaskStatus newStatus, TaskStatus oldStatus, int oldModCount) throws TaskPersistLayerException
	{
		int rows = updateStatus(taskID, newStatus, oldStatus, oldModCount);
		if (rows > 0)
		{
			status = newStatus;
			// Set from oldModCount rather than counted up, so the local copy equals the stored
			// count whatever this record held before.
			modCount = oldModCount + 1;
		}
		return rows;
	}

	/**
	 * Changes the status of a task if it still is the old status.
	 *
	 * @return the number of records changed (0 or 1)
	 */
	public static int updateStatus(TaskID id, TaskStatus newStatus, TaskStatus oldStatus) throws TaskPersistLayerException
	{
		return TaskPersistLayer.update("UPDATE " + TABLE + " SET STATUS = ?, MOD_COUNT = MOD_COUNT + 1 WHERE TASK_ID = ? AND STATUS = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.id(id), Integer.valueOf(oldStatus.getId()) });
	}

	/**
	 * Changes the status of a task if it still is the old status and nothing changed since the
	 * given modification count.
	 *
	 * @return the number of records changed (0 or 1)
	 */
	public static int updateStatus(TaskID id, TaskStatus newStatus, TaskStatus oldStatus, int oldModCount)
		throws TaskPersistLayerException
	{
		return TaskPersistLayer.update("UPDATE " + TABLE + " SET STATUS = ?, MOD_COUNT = MOD_COUNT + 1 " //$NON-NLS-1$ //$NON-NLS-2$
			+ "WHERE TASK_ID = ? AND STATUS = ? AND MOD_COUNT = ?", //$NON-NLS-1$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.id(id), Integer.valueOf(oldStatus.getId()),
				Integer.valueOf(oldModCount) });
	}

	/**
	 * Sets the status of this task, whatever it is.
	 */
	public void setStatus(TaskStatus newStatus) throws TaskPersistLayerException
	{
		setStatus(taskID, newStatus);
		status = newStatus;
		modCount++;
	}

	/**
	 * Sets the status of a task, whatever it is.
	 */
	public static void setStatus(TaskID id, TaskStatus newStatus) throws TaskPersistLayerException
	{
		// There is no condition on the status, but MOD_COUNT still goes up. A conditional update
		// based on an earlier read of the row fails afterwards.
		TaskPersistLayer.update("UPDATE " + TABLE + " SET STATUS = ?, MOD_COUNT = MOD_COUNT + 1 WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.id(id) });
	}

	/**
	 * Counts down the running steps of this task by one.
	 *
	 * @return true if that was the last running step
	 */
	public boolean decStepCount() throws TaskPersistLayerException
	{
		boolean last = decStepCount(taskID);
		// The local count stops at zero like the stored one. It is counted down even when no row
		// changed.
		if (count > 0)
		{
			count--;
		}
		return last;
	}

	/**
	 * Counts down the running steps of a task by one.
	 *
	 * @return true if that was the last running step
	 */
	public static boolean decStepCount(TaskID id) throws TaskPersistLayerException
	{
		// STEP_COUNT > 0 keeps the stored count from going below zero. The result is true only
		// when the count read after the decrement is 0: from 2 it gives false, from 1 true, and at
		// 0 the row is left as it is and it gives false.
		int rows = TaskPersistLayer.update("UPDATE " + TABLE + " SET STEP_COUNT = STEP_COUNT - 1 WHERE TASK_ID = ? AND STEP_COUNT > 0", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { TaskPersistLayer.id(id) });
		if (rows == 0)
		{
			return false;
		}
		return TaskPersistLayer.count("SELECT STEP_COUNT FROM " + TABLE + " WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { TaskPersistLayer.id(id) }) == 0;
	}

	/**
	 * Records that a step of this task failed: 1 to abort the steps that follow, 2 to go on with
	 * them. An abort is not turned into a go on.
	 *
	 * @return the number of records changed (0 if the failure was recorded already)
	 */
	public int updateStepFailed(byte failed) throws TaskPersistLayerException
	{
		int rows = updateStepFailed(taskID, failed);
		if (rows > 0)
		{
			stepFailed = failed;
		}
		return rows;
	}

	/**
	 * Records that a step of a task failed (see {@link #updateStepFailed(byte)}).
	 */
	public static int updateStepFailed(TaskID id, byte failed) throws TaskPersistLayerException
	{
		// The WHERE clause skips rows already at abort (1) and rows already holding the new value.
		// An abort is never turned into a go on, and writing the same value again returns 0.
		// Example: from 0, writing 2 and then 1 changes the row each time; after 1, writing 2
		// changes nothing.
		return TaskPersistLayer.update("UPDATE " + TABLE + " SET STEP_FAILED = ? WHERE TASK_ID = ? AND STEP_FAILED <> ? AND STEP_FAILED <> ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Byte.valueOf(failed), TaskPersistLayer.id(id), Byte.valueOf(STEP_FAILED_ABORT), Byte.valueOf(failed) });
	}

	/**
	 * Records that a step of a task failed and the steps that follow are not to run.
	 */
	public static void setStepFailedAbort(TaskID id) throws TaskPersistLayerException
	{
		TaskPersistLayer.update("UPDATE " + TABLE + " SET STEP_FAILED = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Byte.valueOf(STEP_FAILED_ABORT), TaskPersistLayer.id(id) });
	}

	/**
	 * Gives the pending steps of a sequence of a task a new status (READY to run them).
	 *
	 * @return the number of steps changed
	 */
	public static int setStepsAsReady(TaskID parent, short sequence, TaskStatus newStatus) throws TaskPersistLayerException
	{
		// Only the PENDING steps of the given sequence change, and each counts up its own
		// MOD_COUNT.
		return TaskPersistLayer.update("UPDATE " + TABLE + " SET STATUS = ?, MOD_COUNT = MOD_COUNT + 1 " //$NON-NLS-1$ //$NON-NLS-2$
			+ "WHERE PARENT_ID = ? AND SEQ = ? AND STATUS = ?", //$NON-NLS-1$
			new Object[] { Integer.valueOf(newStatus.getId()), TaskPersistLayer.id(parent), Short.valueOf(sequence),
				Integer.valueOf(TaskStatus.PENDING.getId()) });
	}

	/**
	 * Moves a task to a sequence of its steps, with the number of steps running in it.
	 *
	 * @return the number of records changed
	 */
	public static int nextStep(TaskID id, short sequence, int steps) throws TaskPersistLayerException
	{
		// MOD_COUNT is not counted up here, so moving to another sequence does not make a
		// conditional status update fail.
		return TaskPersistLayer.update("UPDATE " + TABLE + " SET CUR_SEQ = ?, STEP_COUNT = ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Short.valueOf(sequence), Integer.valueOf(steps), TaskPersistLayer.id(id) });
	}

	/**
	 * @return the steps of a sequence of a task that have the given status
	 */
	public static TaskID[] getSeqSteps(TaskID parent, short sequence, TaskStatus stepStatus) throws TaskPersistLayerException
	{
		List<TaskID> steps = TaskPersistLayer.query("SELECT TASK_ID FROM " + TABLE + " WHERE PARENT_ID = ? AND SEQ = ? AND STATUS = ?", //$NON-NLS-1$ //$NON-NLS-2$
			TaskPersistLayer.TASK_ID_READER,
			new Object[] { TaskPersistLayer.id(parent), Short.valueOf(sequence), Integer.valueOf(stepStatus.getId()) });
		return steps.toArray(new TaskID[steps.size()]);
	}

	/**
	 * Adds to the count of the executing descendants of a task.
	 */
	public static void updateExecutingCount(int delta, TaskID id) throws TaskPersistLayerException
	{
		// A negative delta counts down, and the statement keeps no bound on the result.
		TaskPersistLayer.update("UPDATE " + TABLE + " SET EXECUTING = EXECUTING + ? WHERE TASK_ID = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new Object[] { Integer.valueOf(delta), TaskPersistLayer.id(id) });
	}

	/**
	 * Resets this task to be run again: no step failed or running, nothing executing.
	 *
	 * @param sequence the sequence the restart goes on after
	 * @param sequences the number of sequences of the child tasks
	 * @param steps the number of running steps
	 * @param newStatus READY for the task the restart runs, PENDING for a task that waits for its turn
	 * @param run true for the task the restart runs
	 */
	public void resetForRestart(short sequence, short sequences, short steps, TaskStatus newStatus, boolean run)
		throws TaskPersistLayerException
	{
		// The fields are set first because the update below writes them as its parameters.
		curSeq = sequence;
		countSeq = sequences;
		count = steps;
		status = newStatus;
		stepFailed = STEP_FAILED_NONE;
		executing = 0;
		// a restarted task is run by the task scheduling engine, not by the one who ran it before
		runViaMS = false;
		TaskPersistLayer.update("UPDATE " + TABLE + " SET CUR_SEQ = ?, COUNT_SEQ = ?, STEP_COUNT = ?, STATUS = ?, STEP_FAILED = ?, " //$NON-NLS-1$ //$NON-NLS-2$
			+ "EXECUTING = ?, RUN_VIA_MS = ?, MOD_COUNT = MOD_COUNT + 1 WHERE TASK_ID = ?", //$NON-NLS-1$
			new Object[] { Short.valueOf(curSeq), Short.valueOf(countSeq), Short.valueOf(count), Integer.valueOf(status.getId()),
				Byte.valueOf(stepFailed), Short.valueOf(executing), Boolean.valueOf(runViaMS), TaskPersistLayer.id(taskID) });
		// Counted up only after the row was written, to match MOD_COUNT + 1 in the statement.
		modCount++;
	}
}
