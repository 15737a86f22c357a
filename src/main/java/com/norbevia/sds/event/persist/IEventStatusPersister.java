package com.norbevia.sds.event.persist;

import com.norbevia.jsmcommon.event.EventStatus;

/**
 * The table stores getInteger() and restores it through valueOf(), so the two must invert each
 * other.
 */
public interface IEventStatusPersister 
{
	// Convert to a persistent integer
	public int getInteger();
	
	// Convert this persistent integer into a valid status value.
	public void valueOf( int event_status_integer );
	
	public EventStatus getEventStatus();
}
