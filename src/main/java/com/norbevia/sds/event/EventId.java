package com.norbevia.sds.event;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.Date;

/**
 * Implementation of IEventId for creating eventIDs for Asynchronous NC Services
 * as well as the SDS code
 */
public class EventId implements IEventId
{
    public static final int  GUID_COMPONENT_LENGTH = 32;
    public static final int  TIME_COMPONENT_LENGTH = 13;
    
    private Date m_date;
    private NCObjectId m_id;
    private boolean m_id_known = true;
    private String m_guid_stub;
    
    /**
     * ctor
     */
    public EventId(Date date)
    {
        this((NCObjectId)null, date);
    }

    /**
     * ctor for creating EventId from ObjectId
     * should only be used with true GuidId's. 
     * it defaults the rundate to the current time.
     * 
     * @param id - an ObjectId instance.
     */
    public EventId(NCObjectId id)
    {
        this(id, new Date());
    }
    
    /**
     * ctor for creating EventId from ObjectId 
     * 
     * @param id - an Objectid instance.
     * @param date - the rundate
     */
    public EventId(NCObjectId id, Date date)
    {
        // stash away the guid as we don't need the entire (potentially invalid) id.
        m_guid_stub = EventIdUtil.getGuidStub(id);
        m_id = id;
        m_date = date;
    }
    
    /**
     * Returns a String that can be used in the SchedulingExternalService
     * as a persistent, unique XML Identifier.
     * 
     * @return the XML representation of this IEventId instance.
     */
    public String toXMLString()
    {
        return EventIdUtil.makeEventIdString(getGuid(), getRunDate());
    }
    
    /**
     * Retusn a framework assigned String representation of the
     * event.
     * 
     * @return the String representation.
     */
    public String toString()
    {
        return toXMLString();
    }
    
    /**
     * Return the runDate of the event
     * 
     * @return the runDate
     */
    public Date getRunDate()
    {
        return m_date;
    }
    
    public void setTaskId(NCObjectId id)
    {
        m_id = id;
        m_guid_stub = EventIdUtil.getGuidStub(id);
        m_id_known = true;
    }
    
    /**
     * Returns the task id, retrieving it from storage if it is not yet known.
     *
     * @return Returns a NCObjectId.
     */
    public NCObjectId getTaskId()
    {
        if (!m_id_known)
        {
            m_id = EventIdUtil.retrievePersistedId(m_guid_stub);
            m_id_known = true;
        }
        return m_id;
    }
    
    /**
     * used by the utility interface to get the guid
     * out of the eventID.
     */
    public String getGuid()
    {
        return m_guid_stub;
    }
    
    /**
     * compares two eventIDs. The other guy may or may not be of the same object type, 
     * but the same API must be supported.
     * @return true if equal.
     */
    public boolean equalTo(IEventId id)
    {
        return id.toXMLString().equals(this.toXMLString());
    }
    
    /**
     * Compares 2 objects to see if they are the same.
     *
     * @return True if the objects are the same, false otherwise.
     */
    @Override
    public boolean equals(Object another) {
        boolean equals = another instanceof EventId;
        equals = equals && equalTo((EventId)another);
        return equals;
    }
    
    /** 
     * Returns the hash code of this EventID.
     *
     * @return The hash code of this EventId.
     */
    @Override
    public int hashCode() {
        return this.toXMLString().hashCode();
    }
    
    /**
     * Returns the IEventId represented by the specified string.
     * The first 32 characters are the guid, the rest is the hex run date.
     * 
     * @param id - the String to convert to IEventId
     * 
     * @return an IEventId instance; its run date is null if the time part is missing or not valid hex.
     */
    public static IEventId valueOf(String id)
    {
        IEventId event_id = null;
        Date date = null;
        NCObjectId ncid = null;
        int guid_length = Math.min(id.length(), GUID_COMPONENT_LENGTH);
        
        try
        {
            Long date_long = Long.valueOf(id.substring(guid_length),16);
            
            date = new Date(date_long.longValue());
        }
        catch (NumberFormatException e)
        {
        }
        
        String guid = id.substring(0, guid_length);
        return new EventId(guid, date);
    }
    
    /**
     * ctor for creating EventId from a String representation.
     * 
     * @param guid - the guid portion of the event id
     * @param date - the rundate portion of the event id.
     */
    private EventId(String guid, Date date)
    {
        m_guid_stub = guid;
        m_date = date;
        m_id_known = false;
    }
    
}
