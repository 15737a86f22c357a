package jaltevio.scheduling.core.memoryqueue;

import java.util.Date;

import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulableId;

/**
 * This class implements an IQueueEntry object which is
 * inserted in the queue. Stores the schedulable object 
 * itself and the date used for the ordered insertion
 * in the queue. 
 */
public class QueueEntryImpl
    implements IQueueEntry
{
    static final long serialVersionUID = 70009003L;
    
    private ISchedulable m_schedulable;
    private Date m_date;
    
    /**
     * Creates a QueueEntryImpl object for the passed schedulable and date
     * @param schedulable the schedulable object to be stored
     * @param date the date for the ordering insertion in the queue
     */
    public QueueEntryImpl(ISchedulable schedulable, Date date)
    {
        m_schedulable = schedulable;  
        m_date = date;
    }
    
    @Override
    public Date getDate()
    {   
        return m_date;
    }
    
    /**
     * Must not be called while the entry is in a sorted set, because the date decides its
     * position.
     */
    @Override
    public void setDate(Date date) 
    {
    	m_date = date;
    }
    
    @Override
    public ISchedulable getSchedulable()
    {
        return m_schedulable;  
    }
    
    @Override
    public int compareTo(Object obj)
    {
        //code for comparing this with another node
        // ordered by the date insertion
        int cmp;      
        // if the times are different they will be the sort criteria
        IQueueEntry entry = (IQueueEntry)obj;
        cmp = (this.getDate()).compareTo(entry.getDate());
        //if the times are the same then the tie breaker will be the id of the 
        // schedulable object.  This makes sure there is no overwriting in the TreeSet
        if (cmp == 0)
        {
            ISchedulableId objId = ((IQueueEntry)obj).getSchedulable().getId();
            // The comparison is reversed, so among equal dates the higher ID sorts first.
            cmp = objId.compareTo(this.getSchedulable().getId());
        }
        
        return cmp;
    }
    
    @Override
    public ISchedulableId getSchedulableId()
    {
        return m_schedulable.getId();
    }
    
    /**
     * Compares schedulable IDs only and ignores the date. Two entries for one ID with different
     * dates are equal here but compare as unequal, so lookups by ID go through the map.
     */
    @Override
    public boolean equals(Object object)
    {
        //result = false: if object is not of type IQueueEntry or the internal schedulable.m_id
        // is different than object.schedulable.m_id
        // result = true: otherwise
        boolean equals = false;
        if (object instanceof IQueueEntry)
        {
            final IQueueEntry entry = (IQueueEntry) object;
            final ISchedulable schedulable = entry.getSchedulable();
            final ISchedulableId schedulableId = schedulable.getId();
            final ISchedulableId thisSchedulableId = m_schedulable.getId();
            equals = schedulableId.equals(thisSchedulableId);
        }
        return equals;
    }
    
}
