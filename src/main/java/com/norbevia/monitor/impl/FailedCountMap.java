package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.tse.TaskRecord;

import java.util.HashMap;

/**
 * A simple map/table that will hold the failed count, per instance, of a task.
 */
public class FailedCountMap
{
	// hash map of failed tasks
	// the key is the task id
	// and the value is the failed count
	static HashMap<String, Integer> failedCountHashMap = new HashMap<String, Integer>();
    
	/**
	 * All state is static, so counts are shared by every caller in the class loader, whether or
	 * not they use this instance.
	 */
	static FailedCountMap instance = new FailedCountMap();
    
    static FailedCountMap getInstance()
    {
        return instance;
    }
	
    /**
     * Store the task and update its failed count (key is the Task id)
     *
     * @param tr - the TaskRecord that failed for this instance
     * @return the failed count for this instance
     */
    public static int addFailedRecord(TaskRecord tr)
    {
    	// add the failed record by using the taskid as key and update (put) the value to the failed count
    	return addFailedRecord(tr.getTaskId().getID());
    }
    
	/**
	 * Store the task and update its failed count (key is the Task id)
	 *
	 * @param taskId - the task id (unique id) to update and that failed for this instance
	 * @return the failed count for this instance
	 */
	public static int addFailedRecord(String taskId)
	{
		// add the failed record via using the taskid as key and update (put) the failed count
		Integer count = new Integer(1);
		// The first failure stores 1 and each later call adds one: 1, 2, 3 and so on.
		if (failedCountHashMap.containsKey(taskId))  // if task has failed before
		{
		    count = failedCountHashMap.get(taskId);
		    // The Integer is unboxed, incremented and boxed again. Only the put below stores the
		    // new value in the map.
		    count++;      // update the count
		}

		// put the update even if we didn't find it since by default we want to store it initially "1"
		failedCountHashMap.put(taskId, count);
		return count.intValue();
	}
    
	/**
	 * Get the failed count for the specific task
	 *
	 * @param tr - the TaskRecord to get the failed count for
	 * @return the failed count for the task, zero if the task is not in the failed count map
	 */
	public static int getFailedCount(TaskRecord tr)
	{
		return getFailedCount(tr.getTaskId().getID());
	}
    
	/**
	 * Get the failed count for the specific task
	 *
	 * @param taskId - the task id to get the failed count for
	 * @return the failed count for the task id, zero if the task is not in the failed count map
	 */
	public static int getFailedCount(String taskId)
	{
	    // A task that never failed, or whose entry was removed, reports 0.
	    int counter = 0;
		if (failedCountHashMap.containsKey(taskId))  // if task has failed before
		{
			Integer count = failedCountHashMap.get(taskId);
			counter = count;
		}
		return counter;
	}
	
	/**
	 * Remove the task from the failed count map
	 *
	 * @param taskId - the task id to remove
	 */
	public static void removeFailedTask(String taskId)
	{
		// Removing an unknown id does nothing.
		if (failedCountHashMap.containsKey(taskId))
		{
			// remove the (key, value) taskid, failedCount pair from the map
			failedCountHashMap.remove(taskId);
		}
	}
	
	/**
	 * Remove the task record from the failed count map
	 *
	 * @param tr - the TaskRecord to remove
	 */
	public static void removeFailedTask(TaskRecord tr)
	{
	    removeFailedTask(tr.getTaskId().getID());
	}
    
    
    public static void reset()
    {
        // Clears the counts of all tasks at once.
        failedCountHashMap.clear();
    }
}
