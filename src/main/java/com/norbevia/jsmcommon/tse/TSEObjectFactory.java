package com.norbevia.jsmcommon.tse;

/**
 * Makes the record objects of the task scheduling engine.
 */
public class TSEObjectFactory
{
	private static final TSEObjectFactory s_instance = new TSEObjectFactory();

	private TSEObjectFactory()
	{
	}

	public static TSEObjectFactory getInstance()
	{
		return s_instance;
	}

	/**
	 * @return an empty task state record
	 */
	public TaskStateRecord createTaskStateRecord()
	{
		// An empty record, to be filled by its find.
		return new TaskStateRecord();
	}

	/**
	 * @return the run history details of a task
	 */
	public TaskHistoryDetailRecord createTaskRunHistoryDetail(TaskID taskID)
	{
		// The details come in the order they were added, because no sorter is given.
		return new TaskHistoryDetailRecord(taskID);
	}
}
