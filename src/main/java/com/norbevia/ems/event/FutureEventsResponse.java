/*
 * Carries one page of future-event results: the run-date events, the inclusive window bounds, the
 * total list size, detail event records and the summary counts. Event records accumulate in a list
 * and are handed out as a fresh array. Summary-based calls depend on setSummaryResponse having
 * been called.
 */
package com.norbevia.ems.event;

import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.sds.event.Event;

import java.util.LinkedList;
import java.util.List;

public class FutureEventsResponse {
	private Event[] 				m_runDates;
	private int 					m_listSize;
	private int						m_windowStart;
	private int						m_windowEnd;
	private List<AsynchDetailEventRecord>	m_eventRecords;
	private SummaryResponse		m_summaryResponse;

	public FutureEventsResponse( final int windowStart, final int windowEnd )
	{
		m_eventRecords = new LinkedList<AsynchDetailEventRecord>();
		m_windowEnd = windowEnd;
		m_windowStart = windowStart;
	}

	public void setRunDates(Event[] runDates)
	{
		m_runDates = runDates;
	}

	public Event[] getRunDates()
	{
		return m_runDates;
	}

	public void setSuspendedCount( final int suspendedCount )
	{
		// Needs a summary set through setSummaryResponse first; with none, this dereferences null.
		m_summaryResponse.setSuspendedCount(suspendedCount);
	}
	
	public SummaryResponse getSummaryResponse()
	{
		return m_summaryResponse;
	}

	public void setSummaryResponse(SummaryResponse summaryResponse)
	{
		m_summaryResponse = summaryResponse;
	}

	public int getWindowStart() {
		return m_windowStart;
	}

	public int getWindowEnd() {
		return m_windowEnd;
	}

	public int getWindowSize() {
		// The window is inclusive at both ends, so start 0 and end 9 give 10.
		return (m_windowEnd - m_windowStart) + 1;
	}

	/**
	 * @return the listSize
	 */
	public int getListSize() {
		return m_listSize;
	}

	/**
	 * @param listSize the listSize to set
	 */
	public void setListSize(int listSize) {
		m_listSize = listSize;
	}

	public AsynchDetailEventRecord[] getEventRecords() {
		return m_eventRecords.toArray( new AsynchDetailEventRecord[m_eventRecords.size()] );
	}

	public void setEventRecords(AsynchDetailEventRecord[] eventRecords) {
		// Appends to the records already held rather than replacing them, so repeated calls
		// accumulate.
		for ( int i=0; i<eventRecords.length; i++ )
			m_eventRecords.add( eventRecords[i] );
	}

	public AsynchDetailParameterValues getTotalCounts()
	{
		// Returns null when no summary has been set.
		if ( m_summaryResponse == null ) return null;
		return m_summaryResponse.getSummary();
	}
}
