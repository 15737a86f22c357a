package com.norbevia.jsmcommon.tse;

import java.util.List;

/**
 * A task to add to the task tables: its run spec, whether it starts a new step sequence
 * of its parent or runs in the same sequence as the task before it, and its child tasks.
 */
public class SequenceSpec
{
	/** How a task is placed among the tasks of its parent. */
	public enum SeqType
	{
		/** the task starts the next sequence */
		NEW,
		/** the task runs in parallel with the task before it */
		SAME
	}

	/**
	 * These are aliases of the enum constants. addLevel compares a spec against SEQ_SAME.
	 */
	public static final SeqType SEQ_NEW = SeqType.NEW;
	public static final SeqType SEQ_SAME = SeqType.SAME;

	private SeqType m_seqType;
	private final TaskRunSpec m_task;
	private List<SequenceSpec> m_children;
	/**
	 * A task is entered QUEUED unless setStatus says otherwise.
	 */
	private TaskQueueStatus m_status = TaskQueueStatus.QUEUED;

	public SequenceSpec(SeqType seqType, TaskRunSpec task)
	{
		m_seqType = seqType;
		m_task = task;
	}

	public TaskRunSpec getTask()
	{
		return m_task;
	}

	public void setSeqType(SeqType seqType)
	{
		m_seqType = seqType;
	}

	SeqType getSeqType()
	{
		return m_seqType;
	}

	/**
	 * The list is kept, not copied. Null or empty means the task has no children.
	 */
	public void setChildren(List<SequenceSpec> children)
	{
		m_children = children;
	}

	List<SequenceSpec> getChildren()
	{
		return m_children;
	}

	/**
	 * @param status the queue status the task is entered with
	 */
	public void setStatus(TaskQueueStatus status)
	{
		m_status = status;
	}

	TaskQueueStatus getStatus()
	{
		return m_status;
	}
}
