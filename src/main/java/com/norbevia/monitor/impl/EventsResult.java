package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.util.HashList;
import com.norbevia.jsmcommon.util.IHashList;
import com.norbevia.sds.event.Event;

import java.util.Iterator;
import java.util.List;

/**
 * This object stores the results of a cancel() request.
 * 
 * 
 */
public class EventsResult
{  
    /** IHashList<EventResultType, Event> */
    private IHashList<EventResultType, Event> m_results = (IHashList) new HashList();
    
    /**
     * Adds the result to the hash list
     * 
     * @param type The status of the event
     * @param e The event that should be added to the list
     */
    public void addResult(EventResultType type, Event e)
    {
        // Events are grouped by result type. getResults and getEventResultType read each group
        // back as a list of events.
        m_results.put(type, e);
    }
    
    /**
     * We return a list of all the events that were cancelled because we might not want to do anything once we asked to 
     * cancel the events such as logging.  This just gives control to the caller.
     * 
     * @param status
     * @return
     */
    public List<Event> getResults(EventResultType status)
    {
        return (List<Event>)m_results.get(status);
    }
    
    /**
     * Get the size for the specified status (group)
     * 
     * @param status
     * @return
     */
    public int getResultsCount(EventResultType status)
    {
        return m_results.getSize(status);
    }

    /**
     * Return the EventResultType for a given event id.
     * 
     * @param eventID
     * @return
     */
    public EventResultType getEventResultType(String eventID) 
    {
        // We assume that an event can be in only one of the event result type category
        EventResultType eventResultType = null;
        
        // The first type whose list contains the id is returned. Which type comes first depends on
        // the key order of the hash list.
        Iterator iter = m_results.keySet().iterator();
        while(iter.hasNext())
        {
            // Get the key, have this in the while loop so it gets set if we find the event in this key
            eventResultType = (EventResultType) iter.next();
            
            // Get the list and loop through looking for the event id.
            List events = (List)m_results.get(eventResultType);
            Iterator eventsIter = events.iterator();
            
            while (eventsIter.hasNext())
            {
                Event event = (Event)eventsIter.next();
                
                // Ids are compared by their XML string form, so the eventID argument must be in
                // that form.
                if (event.getEventId().toXMLString().equals(eventID)) 
                {
                    // We've got match
                    return eventResultType;
                }
            }
        }
        
        // If we're here, then there's no match
        return null;
    }
}
