/*
 * Translates between EventStatus values and the integer codes 0 to 8 that are stored for them. Two
 * static maps, shared by all instances, hold the code-to-status and status-to-code directions.
 * Each constructor fills them, and each instance holds one current status, which valueOf sets from
 * a code and getInteger turns back into a code.
 */
package com.norbevia.sds.event.persist;

import com.norbevia.jsmcommon.event.EventStatus;

import java.util.HashMap;

public class EventStatusPersister implements IEventStatusPersister
{
	private EventStatus m_status = null;

	// A data structure for keeping the mappings of the persistent values to 
	// enum values available.
	private static HashMap m_id_keyed = new HashMap();
	/**
	 * The two maps must stay exact inverses, which holds because associate always writes each pair
	 * into both.
	 */
	private static HashMap m_status_keyed = new HashMap();
	
	// These values are to be written to the DB when a particular state
	// of the event occurs.
	private static final Integer m_EXECUTING_CODE = new Integer( 0 );
	private static final Integer m_FAILED_CODE = new Integer( 1 );
	private static final Integer m_PENDING_CODE = new Integer( 2 );
	private static final Integer m_PURGED_CODE = new Integer( 3 );
	private static final Integer m_SCHEDULED_CODE = new Integer( 4 );
	private static final Integer m_SUCCEEDED_CODE = new Integer( 5 );
	private static final Integer m_CANCELLED_CODE = new Integer( 6 );
	private static final Integer m_SUSPENDED_CODE = new Integer( 7 );
	private static final Integer m_TERMINATED_CODE = new Integer( 8 );
	
	/**
	 * Repeating a pair overwrites equal keys with equal values, so every construction after the
	 * first leaves the maps unchanged.
	 */
	private static void associate( Integer code, EventStatus status )
	{
		m_id_keyed.put( code, status );
		m_status_keyed.put( status, code );
	}
		
	public EventStatusPersister()
	{
		associate( m_EXECUTING_CODE, EventStatus.EXECUTING );
		associate( m_FAILED_CODE, EventStatus.FAILED );
		associate( m_PENDING_CODE, EventStatus.PENDING );
		associate( m_PURGED_CODE, EventStatus.PURGED );
		associate( m_SCHEDULED_CODE, EventStatus.SCHEDULED );
		associate( m_SUCCEEDED_CODE, EventStatus.SUCCEEDED );
		associate( m_CANCELLED_CODE, EventStatus.CANCELLED );
		associate( m_SUSPENDED_CODE, EventStatus.SUSPENDED );
		associate( m_TERMINATED_CODE, EventStatus.TERMINATED );
	}
	
	public EventStatusPersister( EventStatus status )
	{
		associate( m_EXECUTING_CODE, EventStatus.EXECUTING );
		associate( m_FAILED_CODE, EventStatus.FAILED );
		associate( m_PENDING_CODE, EventStatus.PENDING );
		associate( m_PURGED_CODE, EventStatus.PURGED );
		associate( m_SCHEDULED_CODE, EventStatus.SCHEDULED );
		associate( m_SUCCEEDED_CODE, EventStatus.SUCCEEDED );
		associate( m_CANCELLED_CODE, EventStatus.CANCELLED );
		associate( m_SUSPENDED_CODE, EventStatus.SUSPENDED );
		associate( m_TERMINATED_CODE, EventStatus.TERMINATED );
		
		// A null or unmapped status is accepted here but makes a later getInteger call fail.
		m_status = status;
	}

	// Convert to a persistent integer
	public int getInteger()
	{
		// For an unmapped or null status the lookup returns null and unboxing throws
		// NullPointerException; SUSPENDED gives 7.
		return ((Integer)m_status_keyed.get(m_status)).intValue();
	}
	
	// Convert this persistent integer into a valid status value.
	public void valueOf( int event_status_integer )
	{
		// A code outside 0 to 8 finds no entry, so the status becomes null without an error;
		// valueOf(4) yields SCHEDULED.
		m_status = (EventStatus)m_id_keyed.get( new Integer( event_status_integer ) );
	}
	
	public EventStatus getEventStatus()
	{
		return m_status;
	}
}
