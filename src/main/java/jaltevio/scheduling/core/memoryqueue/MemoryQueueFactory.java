package jaltevio.scheduling.core.memoryqueue;

import java.util.Date;

import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.IQueueFactory;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulerQueue;

/**
 * This class implements IQueueFactory and creates scheduler
 * queues of type SchedulerQueue, which use a TreeSet
 * datastructure as queue and a TreeMap to store the
 * unique schedulabledIds. 
 */
public class MemoryQueueFactory implements IQueueFactory
{
    /**
     * Creates a new in memory SchedulerQueue.
     */
    @Override
    public ISchedulerQueue createQueue()
    {
        // Each call returns a new, independent queue. The Scheduler creates one queue in its
        // constructor.
        return new SchedulerQueue();
    }
    
    /**
     * Method creates a queue entry for the passed queue.
     * @param schedulable the ISchedulable object to be added to the queue
     * @param date the min time the item should be executed
     */
    @Override
    public IQueueEntry createQueueEntry(ISchedulable schedulable, Date date) 
    {
           // The date may be null when the entry only serves as a removal key, as in
           // Scheduler.remove.
           return new QueueEntryImpl(schedulable, date);
    }
    
    /**
     * Always true for the in memory queue.
     */
    @Override
    public boolean initializeOnRestart()
    {
    	// Nothing survives a restart in memory, so there is nothing to restore.
    	return true;
    }

}
