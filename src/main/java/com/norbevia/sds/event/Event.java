package com.norbevia.sds.event;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.jsmcommon.event.EventStatus;

import java.util.Comparator;
import java.util.Date;

import jaltevio.scheduling.core.ISchedulable;

/**
 * A scheduled occurrence of a task. Two events are equal when their event ids are equal; status,
 * dates and the other fields play no part in equality.
 */
public class Event
{
    private EventStatus m_status;
    private IEventId m_id;
    private Date m_scheduledStartTime;
    private Date m_requestedStartTime;
    private BaseClass m_history;
    private BaseClass m_runnable;
    private Integer m_priority;
    private ISchedulable m_schedulable;
    private String m_cancelUser;
    private String m_scheduledBy;
    private boolean m_isOverrideEvent;
    /** position in priority queue */
    private int position;
    private String tenantID;

	 public String duration;

    /**
     * creates a new event object with @param id and @param status
     *  
     */
    public Event(EventStatus status, IEventId id)
    {
        // The id must be non-null, because its run date becomes the scheduled start. The requested
        // start begins equal to it, so isDelayed() is false until setRequestedStartDate changes
        // it.
        m_id = id;
        m_scheduledStartTime = id.getRunDate();
        m_requestedStartTime = m_scheduledStartTime;
        m_status = status;
    }

    /** 
     * returns the current status of the event 
     */ 
    public EventStatus getStatus()
    {
        return m_status;
    }
    
    /**
     * sets the new status of the event 
     */ 
    public void setStatus(EventStatus status)
    {
        m_status = status;
    }

    /**
     * returns the IEventId that is associated with this event.
     */
    public IEventId getEventId()
    {
        return m_id;
    }
    
    /**
     * returns the requested start date on the event
     */
    public Date getRequestedStartDate()
    {
        return m_requestedStartTime;
    }

    /**
     * returns the schedule start date on the event.
     */ 
    public Date getScheduledStartDate()
    {
        return m_scheduledStartTime;
    }
    
    /**
     * getRunDate - this is the official "run time" 
     * of the object.  
     * 
     * This is an alias for getRequestedStartDate()
     * 
     * @return The latest run date. 
     */
    public Date getRunDate()
    {
        // The run date follows the requested start, not the scheduled start. After
        // setRequestedStartDate(t) this returns t, while getScheduledStartDate() still returns the
        // id's run date.
        return getRequestedStartDate();
    }
    
    /**
     * sets the requestedStartDate of this object.
     * 
     * @param requested - a new requestedStartTime
     */
    public void setRequestedStartDate(Date requested)
    {
        m_requestedStartTime = requested;
    }

    /**
     * returns the Runnable member for this event
     */ 
    public BaseClass getRunnable()
    {
        return m_runnable;
    }

    /**
     * sets the runnable member on this event
     */ 
    public void setRunnable(BaseClass runnable)
    {
        m_runnable = runnable;
    }

    /**
     * returns the history member for this event
     */ 
    public BaseClass getHistory()
    {
        return m_history;
    }

    /**
     * sets the history member on this event
     */ 
    public void setHistory(BaseClass hist)
    {
        m_history = hist;
    }

    /**
     * returns the priority member for this event
     */ 
    public Integer getPriority()
    {
        return m_priority;
    }

    /**
     * sets the new priority member on this event
     */ 
    public void setPriority(Integer priority)
    {
        m_priority = priority;
    }

    /**
     * returns a boolean indicating whether this event has been delayed
     * by the scheduler.
     */ 
    public boolean isDelayed()
    {
        // A null requested start counts as not delayed. Otherwise dates are compared by
        // millisecond value; for example, scheduled 1000 ms and requested 1500 ms means delayed.
        boolean ret = false;
        if (m_requestedStartTime != null)
            ret = (!(m_scheduledStartTime.equals(m_requestedStartTime)));
        return ret;
    }

    public ISchedulable getSchedulable() {
        return m_schedulable;
    }
    
    public void setSchedulable(ISchedulable schedulable) {
        this.m_schedulable = schedulable;
    }
    
    public String getCancelUser() {
        return m_cancelUser;
    }
    
    public void setCancelUser(String cancelUser)
    {
        m_cancelUser = cancelUser;
    }
    
    public String getScheduledBy()
    {
        return m_scheduledBy;
    }
    
    public void setScheduledBy(String m_scheduledBy)
    {
        this.m_scheduledBy = m_scheduledBy;
    }
    
    public boolean isOverride()
    {
        return m_isOverrideEvent;
    }

    public void setIsOverride(boolean override)
    {
        this.m_isOverrideEvent = override;
    }
    
    public int getPosition() {
    	return position;
    }
    
    public void setPosition(int position) {
    	this.position = position;
    }
    
    public String getTenantID() {
        return tenantID;
    }
    
    public void setTenantID(String id) {
        tenantID = id;
    }

    public boolean equals(Object object)
    {
        if (!(object instanceof Event))
        {
            return false;
        }
        else
        {
            Event event = (Event) object;
            // Only the ids are compared, through the id's own equals. For EventId that compares
            // the full XML strings, so guid and run date must both match.
            return m_id.equals(event.m_id);
        }
    }
    
    /**
     * Orders events by run date, then by scheduled start date.
     *
     */
    public static class RequestDateComparator implements Comparator<Event>
    {
        /**
         * Ascending is the default. Passing false reverses the whole order, tie-breakers included.
         */
        boolean m_ascending = true;
        
        public RequestDateComparator()
        {
        }
        
        public RequestDateComparator(boolean ascending)
        {
            m_ascending = ascending;
        }
        
        /**
         * Sort Events based on requestTime and then scheduled start time. 
         * 
         * @param o1 - the first event to compare
         * @param o2 - the event to compare with o1
         */
        public int compare(Event o1, Event o2)
        {
            Event event1 = null;
            Event event2 = null;
            
            // Swapping the operands, rather than negating the result, reverses every comparison
            // tier the same way.
            if (m_ascending)
            {
                event1 = o1;
                event2 = o2;
            }
            else
            {
                event1 = o2;
                event2 = o1;
            }
                   
            int result = 0;
            
            // In ascending order an event without a run date sorts before one with a run date. If
            // both lack one, the result stays 0 and the scheduled start decides.
            if (event1.getRunDate() != null && event2.getRunDate() != null)
            {
                result = event1.getRunDate().compareTo(event2.getRunDate());
            }
            else if (event1.getRunDate() != null && event2.getRunDate() == null)
            {
                result = 1;
            }
            else if (event1.getRunDate() == null && event2.getRunDate() != null)
            {
                result = -1;
            }
            
            if (result == 0)
                result = event1.getScheduledStartDate().compareTo(event2.getScheduledStartDate());   
                         
            // This last tie-break keeps distinct ids from comparing equal. The run dates are
            // already equal here, so the XML strings differ only in their leading 32-character
            // guid, and the order falls to the guid. Matching ids return 0, in line with equals().
            if      (result == 0 && !event1.m_id.equalTo(event2.m_id))
                result = event1.m_id.toXMLString().compareTo(event2.m_id.toXMLString());
             
            return result;
        }
    }
}
