/*
 * First-in, first-out queues of final-history work items, with two process-wide instances, one for
 * parent tasks and one for child tasks. put appends an item and wakes any thread waiting on that
 * queue; get removes the oldest item, or returns null at once when the queue is empty. Every
 * method synchronizes on the queue instance, so waiters must use the same monitor.
 */
package com.norbevia.monitor.tse;

import java.util.ArrayList;

public class FinalHistoryQueue {
    
    private ArrayList           taskIdList            = null;
    
    /**
     * The constructor is private, so these two static instances are the only queues that exist.
     */
    private static FinalHistoryQueue parentFinalHistoryQueue = new FinalHistoryQueue();
    private static FinalHistoryQueue childFinalHistoryQueue  = new FinalHistoryQueue();
    
    private FinalHistoryQueue()
    {
    	taskIdList = new ArrayList();
    }
    
    public synchronized void put(WriteFinalHistoryObject wfho) throws TSEException
    {
    	try
    	{
    		// An item that is null or has a null task id is dropped with a trace and does not
    		// raise an error.
    		if (wfho != null && wfho.getTaskId() != null)
    		{
        		taskIdList.add(wfho);
    			// Wakes every thread blocked in wait() on this queue's monitor so it can call get.
    			notifyAll();
    		}
    		else 
    		{
    			TSE.trace(this, "TSE_WFH ERROR: There was an error adding the task id to the final history queue. The TaskID is null.");
    		}
    	}
    	catch (Exception ex)
    	{
    		TSE.trace(this, "TSE_WFH ERROR: There was an error adding the task id to the final history queue. Exception: " + ex);
    		throw new TSEException(ex);
    	}
    }
    
    public synchronized WriteFinalHistoryObject get() throws TSEException
    {
    	WriteFinalHistoryObject wfho = null;
    	try
    	{
    		if (taskIdList != null && !taskIdList.isEmpty())
    		{
            	// Removing index 0 takes the oldest entry, which keeps the order of put.
            	wfho = (WriteFinalHistoryObject)taskIdList.remove(0);
    		}
    	}
    	catch (Exception ex)
    	{
    		TSE.trace(this, "TSE_WFH ERROR: There was an error getting a TaskID from the final history queue. Exception: " + ex);
    		throw new TSEException(ex);
    	}
    	return wfho;
    }    
    
    public synchronized boolean isEmpty()
    {
    	boolean isEmpty = false;
    	try
    	{
        	// A null list counts as empty, and an error during the check also leaves the result
        	// false.
        	if (taskIdList == null || taskIdList.isEmpty())
        		isEmpty = true;
    	}
    	catch (Exception ex)
    	{
    		TSE.trace(this, "TSE_WFH ERROR: Error checking queue size");
    	}
    	return isEmpty;
    }
    
    public static FinalHistoryQueue getParentQueue()
    {
    	return parentFinalHistoryQueue;
    }
    
    public static FinalHistoryQueue getChildQueue()
    {
    	return childFinalHistoryQueue;
    }
}
