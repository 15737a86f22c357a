package com.norbevia.monitor.capacity;

/**
 * Represents a source for some kind of task, which is defined only by its
 * location in the task source. Could be a record, a queue entry, anything.
 * 
 */
public interface TaskSource
{
	/**
	 * A null return means no task is available now.
	 */
	public Object getTask(final String serviceName,
			final String serverGroup);

	public Object getTask(final String serviceName,
			final String serverGroup, final int timeoutSeconds);
	
	public void capacityUpdated();
	
	/**
	 * Called right after the task is submitted to the pool.
	 */
	public void releaseTask(Object task);


}
