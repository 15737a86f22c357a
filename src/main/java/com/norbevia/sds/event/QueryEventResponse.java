/*
 * Collects events added by query handlers into a synchronized list and keeps a running count of
 * skipped events.
 */
package com.norbevia.sds.event;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class QueryEventResponse
{
	private List m_events;
	private int m_skipped;
	

	public QueryEventResponse()
	{
		m_events = Collections.synchronizedList(new LinkedList());
	}
	
	public Event[] getEvents()
	{
		// Returns a snapshot array in insertion order, so later additions do not change an array
		// already returned.
		return (Event[])m_events.toArray(new Event[m_events.size()]);
	}
	
	public int getEventCount()
	{
		return m_events.size();
	}

	public void addEvent(Event event)
	{
		m_events.add(event);
	}
	
	public void addEvents(Event[] events)
	{
		// Appends in array order. A null array throws NullPointerException.
		for(int i = 0; i<events.length; i++)
		{
			m_events.add(events[i]);
		}
	}
	
	public int getSkipped()
	{
		return m_skipped;
	}
	
	public void updateSkipped(int skipped)
	{
		// Adds to the total rather than replacing it, so each caller contributes its own count on
		// top of the starting value of zero.
		m_skipped += skipped;
	}				

}
