/*
 * Declares a scheduler queue: add, read the first entry, remove one or all, list contents overall,
 * by date, or by types and date, and bracket work in transactions.
 */
package jaltevio.scheduling.core;

import java.util.Collection;
import java.util.Date;

/** 
 *  Abstraction of a queue.
 */
public interface ISchedulerQueue {
    public boolean addToQueue( IQueueEntry entry );
    public IQueueEntry getFirstEntry();
    public boolean remove( IQueueEntry entry );
    public boolean removeAll();
    public Collection schedulerQueueContents() throws SchedulerQueueException;
    public Collection schedulerQueueContents( Date date ) throws SchedulerQueueException;
    public Collection schedulerQueueContents( String[] types, Date date ) throws SchedulerQueueException;
   
    public void beginTransaction() throws SchedulerQueueException;
    public void endTransaction() throws SchedulerQueueException;
    /**
     * The poll interval may be null, since QueueFactory passes null when no valid interval is
     * configured.
     */
    public Long getPollInterval();
    public void setPollInterval(Long pollInterval);
}
