package jaltevio.scheduling.core.memoryqueue;

import java.util.Collection;
import java.util.Date;
import java.util.TreeMap;
import java.util.TreeSet;

import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.core.ISchedulerQueue;
import jaltevio.scheduling.core.SchedulerQueueException;

/**
 * This class implements an in memory based scheduler queue.
 * It uses a TreeSet datastructure as queue and a TreeMap to store 
 * the unique schedulabledIds. As TreeSet and TreeMap use Red-Black tree 
 * implementation adding , removing and searching an element can be done 
 * in O(log n).
 */
public class SchedulerQueue implements ISchedulerQueue
{
    
    /**
     * Date-ordered set used for the next-due lookup. The map keys the same entries by ID so
     * removal works without knowing the date. The two must hold the same entries.
     */
    private TreeSet m_queue;
    private TreeMap m_sortedIds;  
    
    /**
     * Constructor
     */
    public SchedulerQueue( )
    {
        super();
        m_queue = new TreeSet();
        m_sortedIds = new TreeMap();
    }
    
    @Override
    public synchronized boolean addToQueue(IQueueEntry entry)
    {
        boolean insertedAtFrontOfQueue = false;
        if (entry == null)
        {
            return insertedAtFrontOfQueue;
        }
        
        //add obj to the queue
        m_queue.add(entry);
        
        ISchedulableId oid = ((IQueueEntry)entry).getSchedulable().getId();
        m_sortedIds.put(oid, entry);
        
        // True tells the caller that the next due time may have moved earlier.
        if (entry.equals(m_queue.first()))
        {
            insertedAtFrontOfQueue = true;
        }
        
        return insertedAtFrontOfQueue;
    }
    
    @Override
    public synchronized IQueueEntry getFirstEntry() 
    { 
        // Returns null when the queue is empty.
        // Note that other threads might be removing schedulables from the queue.
        return m_queue.isEmpty() ? null : (IQueueEntry) m_queue.first();
    }
    
    @Override
    public synchronized boolean remove(IQueueEntry toRemove 
                          )
    {
        boolean removedFromFrontOfQueue = false;
        if (toRemove == null)
        {
            return removedFromFrontOfQueue;
        }
        
        //entry - ref to QueueEntryImpl object;
        //toRemoveId - ref to SchedulableId object;
        ISchedulableId toRemoveId = toRemove.getSchedulableId();
        
        // Finds the stored entry by ID, because the passed key usually has no date and cannot be
        // located in the set.
        IQueueEntry entry = (IQueueEntry) m_sortedIds.remove(toRemoveId);
        if (entry != null)
        {    
            Object firtsObj = m_queue.first();
            if (entry.equals(firtsObj))
            {
                removedFromFrontOfQueue = true;
            }
            
            m_queue.remove(entry);
        }      
        // False both when the ID is absent and when the entry was not at the front.
        return removedFromFrontOfQueue;
    }
    
    @Override
    public synchronized boolean removeAll()
    {
        m_queue.clear();
        m_sortedIds.clear();
        return true;
    }
    
    @Override
    public synchronized Collection schedulerQueueContents()
    {
        // Shallow copy: the caller gets its own set, but the entries are shared.
        return (Collection)m_queue.clone();
    }
    
    @Override
    public synchronized Collection schedulerQueueContents(Date endDate)
    {   
    	//m_queue and m_sortedIds need to remain the same, so work on a copy:
    	//1) clone m_queue (set queueCopy)
    	//2) make a new entry with null schedulable and endDate + 1ms
    	//3) get the elements of queueCopy that are < entry by calling headSet(entry)
    	
    	Date date = new Date(endDate.getTime() + 1);
    	// headSet is strictly less-than, hence the extra millisecond. With endDate 12:00:00.000
    	// the probe is 12:00:00.001, so an entry at exactly 12:00:00.000 is included.
    	TreeSet queueCopy = (TreeSet)m_queue.clone();
    	
    	return queueCopy.headSet(new QueueEntryImpl(null, date));
    }

    @Override
    public Collection schedulerQueueContents(String[] tenantIDs, Date endDate)
    {
        // tenant IDs are ignored by the in memory queue
        return schedulerQueueContents(endDate);
    }
    
    /**
     * No-op: each method is already synchronized on its own.
     */
    @Override
    public void beginTransaction() throws SchedulerQueueException
    {
    }

	@Override
	public void endTransaction() throws SchedulerQueueException
	{
		
	}

	@Override
	public Long getPollInterval()
	{
		// No poll cap for the in-memory queue; the Scheduler waits until the next due entry or a
		// notify.
		return null;
	}
	
	@Override
	public void setPollInterval(Long pollInterval)
	{
		throw new UnsupportedOperationException("The memory queue setPollInterval is not supported");
	}
}
