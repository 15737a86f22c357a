/*
 * Collects the upcoming runs of a set of schedulables within a detail window, filtered by
 * priority, tenant and status, and tallies runs for a summary window into the SummaryResponse
 * passed in. getEvents reads the activity limits from properties, compares the two windows and
 * picks one of three walks: one pass when the windows are equal, a summary pass then a detail pass
 * when the summary window ends before the detail one starts, or one combined pass over the span
 * covering both. Every walk steps each schedulable from its first run at or after the start
 * through each next run up to the end inclusive, stopping once a hard or soft activity limit is
 * reached. Detail results come back as an array sorted by request date and numbered from 1.
 */
package com.norbevia.ems.event;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.Event;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import jaltevio.scheduling.core.ISchedulable;

public class FutureEventsQueryUtil
{
	private ISchedulable[] 				m_schedulables;
	private Date 						m_start;
	private Date 						m_end;
	private SummaryResponse				m_summary;
	private String[]					m_statuses;
	private PriorityEnum				m_priority;
	private String						m_tenantID;
	/**
	 * Caps the runs stepped over in one walk, whether used or not; stays unlimited unless the
	 * property gives a non-negative value.
	 */
	private int							m_hardMaxActivities;
	/**
	 * Caps the runs actually used; runs rejected after passing the priority and tenant checks are
	 * taken back off this count.
	 */
	private int							m_softMaxActivities;

	public FutureEventsQueryUtil(final ISchedulable[] schedulables, final SummaryResponse summary,
								final Date start, final Date end, final String[] statuses,
								final PriorityEnum priority, final String tenantID)
	{
		m_schedulables = schedulables;
		m_summary = summary;
		m_start = start;
		m_end = end;
		m_statuses = statuses;
		m_priority = priority;
		m_tenantID = tenantID;
		m_hardMaxActivities = Integer.MAX_VALUE;
		m_softMaxActivities = Integer.MAX_VALUE;
	}
	
	public FutureEventsSchedulableQuery.EventsWrapper getEvents()
	{
		final DateRange summaryRange = new DateRange(m_summary.getStartDate(), m_summary.getEndDate());
		final DateRange detailRange = new DateRange(m_start, m_end);
		//Add configuration parameter to set max.activities
		try {
			// A missing property leaves the limit as it is and a negative one is ignored; a
			// non-numeric value throws, is logged as a warning and skips the rest of the block, so
			// the hard limit may already be set while the soft one keeps its default.
			String strMaxActivities = CRNProperties.getInstance().getProperty("max.activities.hard");
			if ((strMaxActivities != null)) {
				int newValue = (Integer.valueOf(strMaxActivities)).intValue();
				if ((newValue >= 0)) {
					m_hardMaxActivities = newValue;
					SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("m_hardMaxActivities["+m_hardMaxActivities+"]");
				}
			}
			strMaxActivities = CRNProperties.getInstance().getProperty("max.activities");
			if ((strMaxActivities != null)) {
				int newValue = (Integer.valueOf(strMaxActivities)).intValue();
				if ((newValue >= 0)) {
					m_softMaxActivities = newValue;
					SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("m_softMaxActivities["+m_softMaxActivities+"]");
				}
			}
		} catch (Exception ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, ex);
		}
		
		// The disjoint test only checks that the summary ends before the detail starts; a detail
		// window ending before the summary begins falls through to the combined pass, which then
		// also walks the gap between them.
		if ( isIdentical(summaryRange, detailRange) )
			return processSummaryAndDetail(detailRange);
		else if ( isDisjoint(summaryRange, detailRange) )
		{
			processSummary(summaryRange);
			return processDetail(detailRange);
		}
		else
			return processSummaryAndDetail(summaryRange, detailRange);
	}

	private FutureEventsSchedulableQuery.EventsWrapper processSummaryAndDetail(final DateRange summaryRange, final DateRange detailRange)
	{
		// The walk covers the union of both windows: a summary of days 1 to 10 and a detail of
		// days 5 to 20 give a walk over days 1 to 20.
		final Date minStart = ( summaryRange.getStart().before(detailRange.getStart()) ? summaryRange.getStart() : detailRange.getStart() );
		final Date maxEnd = ( summaryRange.getEnd().after(detailRange.getEnd()) ? summaryRange.getEnd() : detailRange.getEnd() );

		FutureEventsSchedulableQuery.EventsWrapper wrapper = new FutureEventsSchedulableQuery.EventsWrapper();
		boolean isInSummaryRange, isInDetailRange;
		isInSummaryRange = false;
		isInDetailRange = false;

		final int priorityVal = m_priority.getType();

		// Ordered by request date; of two events the comparator ranks equal, only the first one
		// added is kept.
		final SortedSet<Event> schedulableRunDateSet = new TreeSet<Event>(new Event.RequestDateComparator());
		Event srd;
		EventStatus theStatus;
		// Both counters run across all schedulables, so once a limit is reached the remaining
		// schedulables add nothing.
		int hardCounter = 0;
		int softCounter = 0;
		boolean isIncreased = false;
		for ( int i=0; i<m_schedulables.length; i++ )
		{
			srd = m_schedulables[i].getNextExecuteInclusive(minStart);
			if (srd != null) {
				isInSummaryRange = summaryRange.isInRange( srd.getRunDate() );
				isInDetailRange = detailRange.isInRange( srd.getRunDate() );
			}
			// The end is inclusive: a run exactly at maxEnd is still visited.
			while ( !isMaximumActivities(hardCounter, softCounter, "processSummaryAndDetail") && srd != null && ( srd.getRunDate().before(maxEnd) || srd.getRunDate().equals(maxEnd) ) )
			{
				hardCounter++;
				softCounter++;
				theStatus = srd.getStatus();
				isIncreased = false;
				// A run failing the priority or tenant check still counts against both limits.
				if ( m_priority.equals(PriorityEnum.ANY) || (priorityVal == srd.getPriority().intValue()) )
				{
				  if ( ((m_tenantID == null) || (m_tenantID.equals(srd.getTenantID()))) )
				  {
					// Only runs with a listed status go into the detail set, while summary counts
					// take any status.
					if ( isInDetailRange && FutureEventsSchedulableQuery.checkStatusInList(theStatus, m_statuses))
					{
						schedulableRunDateSet.add( srd );
						isIncreased = true;
					}

					if ( isInSummaryRange )
					{
						m_summary.incrementCount( srd.getRunDate(), theStatus );
						isIncreased = true;
					}
					
					// A run inside neither window, or only in the detail window with an unlisted
					// status, is given back to the soft count, so only the hard limit bounds it.
					if (!isIncreased) {
						softCounter--;
					}
				  }
				}

				// Steps to the run after the current one, so each run is visited once.
				srd = m_schedulables[i].getNextExecute( srd.getRunDate() );
				if (srd != null) {
					isInSummaryRange = summaryRange.isInRange( srd.getRunDate() );
					isInDetailRange = detailRange.isInRange( srd.getRunDate() );
				}
			}
		}

		final Event[] schedulableRunDateArrayFull = new Event[ schedulableRunDateSet.size() ];
		schedulableRunDateSet.toArray( schedulableRunDateArrayFull );
		wrapper.setScheduleRunDates(schedulableRunDateArrayFull);
		
		// Positions are written onto the same Event objects the wrapper holds, numbered 1, 2, 3 in
		// request-date order.
		for ( int i=0; i<schedulableRunDateArrayFull.length; i++ )
			schedulableRunDateArrayFull[i].setPosition(i+1);


		return wrapper;
	}
	/**
	 * Used when both windows are equal: each run passing priority and tenant is counted in the
	 * summary whatever its status, and is added to the detail set only if its status is listed.
	 */
	private FutureEventsSchedulableQuery.EventsWrapper processSummaryAndDetail(final DateRange range)
	{
		final Date start = range.getStart();
		final Date end = range.getEnd();

		FutureEventsSchedulableQuery.EventsWrapper wrapper = new FutureEventsSchedulableQuery.EventsWrapper();
		
		int priorityVal = m_priority.getType();

		final SortedSet<Event> srdSet = new TreeSet<Event>(new Event.RequestDateComparator());
		
		Event srd;
		EventStatus theStatus;
		int hardCounter = 0;
		int softCounter = 0;
		for ( int i=0; i<m_schedulables.length; i++ )
		{
			for ( srd= m_schedulables[i].getNextExecuteInclusive(start); !isMaximumActivities(hardCounter, softCounter, "processSummaryAndDetail_single") && srd != null && ( srd.getRunDate().before(end) || srd.getRunDate().equals(end) ); srd = m_schedulables[i].getNextExecute( srd.getRunDate() ) )
			{
				  hardCounter++;
				  softCounter++;
				  theStatus = srd.getStatus();
				  if ( m_priority.equals(PriorityEnum.ANY) || (priorityVal == srd.getPriority().intValue()) )
				  {
					if ( ((m_tenantID == null) || (m_tenantID.equals(srd.getTenantID()))) )
					{
					  if ( FutureEventsSchedulableQuery.checkStatusInList(theStatus, m_statuses) )
						srdSet.add(srd);
					  else 
						softCounter--;
					  m_summary.incrementCount(srd.getRunDate(), theStatus);
					}
				  }
			}
		}

		final Event[] srdArrayFull = new Event[srdSet.size()];
		srdSet.toArray(srdArrayFull);
		wrapper.setScheduleRunDates(srdArrayFull);
		
		for ( int i=0; i<srdArrayFull.length; i++ )
			srdArrayFull[i].setPosition(i+1);
				

		return wrapper;
	}
	/**
	 * Counts only, with no status filter; here a tenant mismatch is given back to the soft count,
	 * but a priority mismatch is not.
	 */
	private void processSummary(final DateRange summaryRange)
	{
		final Date start = summaryRange.getStart();
		final Date end = summaryRange.getEnd();
		
		int priorityVal = m_priority.getType();

		Event srd;
		EventStatus theStatus;
		int hardCounter = 0;
		int softCounter = 0;
		for ( int i=0; i<m_schedulables.length; i++ )
		{
			for ( srd= m_schedulables[i].getNextExecuteInclusive(start); !isMaximumActivities(hardCounter, softCounter, "processSummary") && srd != null && ( srd.getRunDate().before(end) || srd.getRunDate().equals(end) ); srd = m_schedulables[i].getNextExecute( srd.getRunDate() ) )
			{
				hardCounter++;
				softCounter++;
				theStatus = srd.getStatus();
				if ( m_priority.equals(PriorityEnum.ANY) || (priorityVal == srd.getPriority().intValue()) )
				{
				  if ( ((m_tenantID == null) || (m_tenantID.equals(srd.getTenantID()))) )
				    m_summary.incrementCount(srd.getRunDate(), theStatus );
				  else 
					  softCounter--;
				}
			}
		}
	}
	/**
	 * Builds only the detail set; the summary is left untouched, since processSummary has already
	 * filled it.
	 */
	private FutureEventsSchedulableQuery.EventsWrapper processDetail(final DateRange detailRange)
	{
		final Date start = detailRange.getStart();
		final Date end = detailRange.getEnd();

		FutureEventsSchedulableQuery.EventsWrapper wrapper = new FutureEventsSchedulableQuery.EventsWrapper();
		
		int priorityVal = m_priority.getType();

		final SortedSet<Event> srdSet = new TreeSet<Event>(new Event.RequestDateComparator());
		Event srd;
		EventStatus theStatus;
		int hardCounter = 0;
		int softCounter = 0;
		for ( int i=0; i<m_schedulables.length; i++ )
		{
			srd = m_schedulables[i].getNextExecuteInclusive(start);
			while ( !isMaximumActivities(hardCounter, softCounter, "processDetail") && srd != null && ( srd.getRunDate().before(end) || srd.getRunDate().equals(end) ) )
			{
				hardCounter++;
				softCounter++;
				theStatus = srd.getStatus();
				if ( m_priority.equals(PriorityEnum.ANY) || (priorityVal == srd.getPriority().intValue()) )
				{
				  if ( ((m_tenantID == null) || (m_tenantID.equals(srd.getTenantID()))) )
				  {
					if ( FutureEventsSchedulableQuery.checkStatusInList(theStatus, m_statuses))
						srdSet.add( srd );
					else
						softCounter--;
				  }
				}

				srd = m_schedulables[i].getNextExecute( srd.getRunDate() );
			}
		}

		final Event[] srdArrayFull = new Event[srdSet.size()];
		srdSet.toArray( srdArrayFull );
		wrapper.setScheduleRunDates(srdArrayFull);
		
		for ( int i=0; i<srdArrayFull.length; i++ )
			srdArrayFull[i].setPosition(i+1);
				

		return wrapper;
	}
	
	private boolean isDisjoint(final DateRange range1, final DateRange range2)
	{
		// True only when range1 ends strictly before range2 starts; an end equal to the other
		// start counts as overlapping.
		return range1.getEnd().before( range2.getStart() );
	}
	private boolean isIdentical(final DateRange range1, final DateRange range2)
	{
		return range1.equals(range2);
	}
	
	
	/**
	 * Either limit alone stops a walk, and a limit of 0 stops it before the first run. With hard
	 * 100 and soft 10, a walk ends after 100 runs stepped or 10 kept, whichever comes first.
	 */
	private boolean isMaximumActivities(int hardCounter, int softCounter, String funcName)
	{
		boolean result = false; 
		if ((m_hardMaxActivities <= hardCounter) || (m_softMaxActivities <= softCounter)) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("["+funcName+"] The number of activities reached the limit. Hard_Limit["+m_hardMaxActivities+"] Soft_Limit["+m_softMaxActivities+"].  hardCounter["+hardCounter+"] softCounter["+softCounter+"]");
			result = true;
		}
		return result;	
	}
}
