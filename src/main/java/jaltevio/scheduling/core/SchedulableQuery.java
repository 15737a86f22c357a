package jaltevio.scheduling.core;

import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import jaltevio.scheduling.schedules.DailySchedule;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.ScheduleType;

public class SchedulableQuery {

	/**
	 * Used in place of a count of 0.
	 */
	public static int MAX_COUNT = Integer.MAX_VALUE;
	public static int DEFAULT_COUNT = 1000;

	/**
	 * Collects the run dates of the given schedulables between start and end.
	 * 
	 * Start date is inclusive.
	 * End date is inclusive. 
	 * 
	 * In the ascending case a positive skip is the number of matching dates to skip from the
	 * start, a negative skip counts back from the end of all matching dates.
	 * In the descending case a positive skip is the number of dates to skip from the end,
	 * a negative skip limits how many dates from the start are considered before the latest
	 * ones are returned.
	 * 
	 * @param schedulables
	 * @param start
	 * @param end
	 * @param count - maximum number of elements to return, 0 means no limit
	 * @param skip
	 * @param ascending
	 * @param statuses - statuses to include, null includes all
	 * @return
	 * @throws LocalizableException only thrown if endDate - startDate > 30 days 
	 */
	public static SchedulableQueryResponse doQuery(ISchedulable [] schedulables, Date start, Date end, int count, int skip, boolean ascending, String[] statuses)
    	throws LocalizableException
	{
		// Don't attempt to query schedulables if the scheduler is not active
		Scheduler theScheduler = Scheduler.getInstance();
		// With the scheduler thread inactive nothing is queried; the response is empty, complete
		// and reports 0 skipped.
		if( !theScheduler.isSchedulerThreadActive() ) {
			return new SchedulableQueryResponse(new Event[0], true, 0);
		}

		// 0 means no limit; MAX_COUNT is Integer.MAX_VALUE.
		if (count == 0) {
            count = MAX_COUNT;
        }
		
		long diff = end.compareTo(start);

		// When end precedes start, end is set to start, so the range becomes the single instant
		// start and the 30-day check is not applied.
		if ( diff < 0 ) {
			end = start; // return empty result
		}
		else {
			// the queried range may not exceed 30 days
			Date maximumEnd = new Date( start.getTime() + 30L * 24 * 60 * 60 * 1000 );
			// An end exactly 30 days after start is still accepted.
			if ( maximumEnd.compareTo( end ) < 0 )
	        	throw new LocalizableException(EmsI18NCode.QUERY_EVENTS_MAX_DATE_RANGE_ERROR, new String[] {"30"}) { };
		}

		SchedulableQueryResponse result = null;
		if (ascending)
		{
			if ( skip >= 0 )
				result = getAscending( schedulables, start, end, count, skip, statuses );
			else
				result = getAscendingNegativeSkip(schedulables, start, end, count, skip, statuses);
		}
		else
		{
			if ( skip >= 0 )
				result = getDescending( schedulables, start, end, count, skip, statuses );
			else
				result = getDescendingNegativeSkip( schedulables, start, end, count, skip, statuses );
		}

		return result;
	}
	
	/**
	 * @param schedulables
	 * @param start
	 * @param end
	 * @param count
	 * @param skip
	 * @return
	 */
	private static SchedulableQueryResponse getAscending(ISchedulable[] schedulables, Date start, Date end, int count, int skip, String[] statuses) 
	{ 
		int skipCount = skip;

		//list for result
		final SortedSet schedulableRunDateResultSet = new TreeSet(new Event.RequestDateComparator());

		//list of earliest dates for each ISchedule in schedulables
		final Map schedulableMap = new HashMap();

		//Get minimum for each ISchedule in schedulables if one is available.
		for (int i = 0; i < schedulables.length; i++)
		{
			Event runDate = schedulables[i].getNextExecuteInclusive(start);
			if (runDate != null) {
				schedulableMap.put(schedulables[i], runDate);
			}
		}

		//find smallest of the earliest dates
		Event srd = null;
		List schedulableRunDateList = null;
		if (!schedulableMap.isEmpty()) {
			srd = (Event) Collections.min(schedulableMap.values(), new Event.RequestDateComparator());
		}

		// Merge loop: the map holds each schedulable's next pending event, and srd is always the
		// earliest of them. The isEmpty check must stay first in the loop condition, because srd
		// is null once the last schedulable runs out.
		int executeCount = 0;
		
		//loop until maps are empty, the end date is passed or count dates are collected
		while (!schedulableMap.isEmpty() && srd.getRunDate().after(end) == false && executeCount < count) {
			EventStatus theStatus = srd.getStatus();
			if ( checkStatusInList( theStatus, statuses ) ) { // ex. is it scheduled or cancelled?
				if (skipCount > 0) {
					skipCount--;
				}
				else {
					// Events the comparator ranks equal are stored once, yet executeCount still
					// rises for each.
					schedulableRunDateResultSet.add(srd);
					executeCount++;
				}
			}
			
			// Advance with the exclusive getNextExecute; the inclusive call is used only for the
			// first event, so a run exactly at start counts once.
			ISchedulable schedulable = srd.getSchedulable();
			//get following date from ISchedule
			srd = schedulable.getNextExecute(srd.getRunDate());

			//Check if next data exists for that ISchedule and add it if it does
			//If not remove that ISchedule
			if (srd == null)
			{
				schedulableMap.remove(schedulable);
			} else {
				// This replaces the current entry only if the event's getSchedulable() returns the
				// same schedulable object; that keeps one pending event per schedulable in the
				// map.
				schedulableMap.put(srd.getSchedulable(), srd);
			}

			//Get next earliest date if there is one
			if (!schedulableMap.isEmpty())
			{
				srd = (Event) Collections.min(schedulableMap.values(), new Event.RequestDateComparator());
			}
		}

		// True only when every schedulable ran out of events; stopping at the end date or at count
		// leaves entries in the map and gives false.
		boolean isComplete = schedulableMap.isEmpty();
		
		Event [] schedulableRunDateArray = new Event[schedulableRunDateResultSet.size()];
		schedulableRunDateResultSet.toArray(schedulableRunDateArray);
		// Reports how many matches were really skipped, e.g. skip 4 with only 2 matching events
		// gives 2.
		int skipped = skip - skipCount;
		
		return new SchedulableQueryResponse(schedulableRunDateArray, isComplete, skipped);
	}

	
	/**
	 * @param schedulables
	 * @param start
	 * @param end
	 * @param count
	 * @param skip
	 * @return
	 */
	private static SchedulableQueryResponse getAscendingNegativeSkip(ISchedulable[] schedulables, Date start, Date end, int count, int skip, String[] statuses) {
		
		SchedulableQueryResponse response = null;

		Event[] allRunDates = getFullRunDateArray(schedulables, start, end, statuses);

		if (allRunDates.length == 0)
		{
			// With no matches the negative skip is passed back unchanged as skipped.
			response = new SchedulableQueryResponse(allRunDates, true, skip);
		}
		
		if (response == null)
		{
			
			// recall - in this algorithm, skip is negative
	
			int modifiedSkip = skip + allRunDates.length;
	
			// skip + length is the start index counted from the front: with 7 matches and skip -2
			// it is 5, and indices 5 and 6 are returned. At 0 or below, e.g. skip -8 gives -1, the
			// first count events are returned and skipped reports all 7.
			if (modifiedSkip <= 0)
			{
				int actualSkip = allRunDates.length;
				if (count < allRunDates.length)
				{
					Event[] requiredRunDates = new Event[count];
					System.arraycopy(allRunDates, 0, requiredRunDates, 0, count);
					response = new SchedulableQueryResponse(requiredRunDates, true, actualSkip);
				} else {
					response = new SchedulableQueryResponse(allRunDates,true, actualSkip);				
				}
			}
			else
			{
				int arrayStart = modifiedSkip;
								
				if (arrayStart >= allRunDates.length)
				{
					response = new SchedulableQueryResponse(new Event[0], false, allRunDates.length);
				}
				else {			
	
					// arrayEnd is exclusive; with start 5 and count 3 it is 8, clipped to the
					// length 7.
					int arrayEnd = modifiedSkip + count;
	
					// a negative sum means the addition overflowed
					if (arrayEnd < 0 || arrayEnd >= allRunDates.length)
					{
						arrayEnd = allRunDates.length;
					}
		
					Event[] requiredRunDates = new Event[arrayEnd - arrayStart];
					System.arraycopy(allRunDates, arrayStart, requiredRunDates, 0, arrayEnd - arrayStart);	
			
					// skipped is reported as the negative skip as passed.
					response = new SchedulableQueryResponse(requiredRunDates, true, skip);
				}
			}
		}

		return response;
	}
	
	
	
	
	
	/**
	 * @param schedulables
	 * @param start
	 * @param end
	 * @param count
	 * @param skip
	 * @return
	 */
	private static SchedulableQueryResponse getDescending(ISchedulable[] schedulables, Date start, Date end, int count, int skip, String[] statuses) {

		SchedulableQueryResponse response = null;
		
		Event[] allRunDates = getFullRunDateArray(schedulables, start, end, statuses);

		if ((allRunDates.length == 0))
		{
			response = new SchedulableQueryResponse(allRunDates, true, skip);
		}
		
		if (response == null)
		{
			
			
			// The slice ends skip places before the last match and holds at most count events.
			// With 7 matches, skip 3 and count 3 it covers indices 1 to 3, returned as 3, 2, 1.
			int subArrayStart = allRunDates.length - (skip + count); 
			if (subArrayStart < 0) subArrayStart = 0;
	
			// in case skip > allRunDates.length 
			int subArrayEnd = (allRunDates.length - skip);
			// Example: skip 8 with 7 matches gives -1, clamped to 0, so the result is empty.
			if (subArrayEnd < 0) subArrayEnd = 0;
			
			// Keeps the array size below from going negative.
			if (subArrayEnd < subArrayStart) subArrayEnd = subArrayStart;		
	
			Event[] schedulableRunDateArray = new Event[subArrayEnd - subArrayStart]; 
			int newArrayIndex = 0;
			for (int i = subArrayStart; i < subArrayEnd ; i++)
			{
				schedulableRunDateArray[newArrayIndex] = allRunDates[i];
				newArrayIndex++;
	
			}		
	
			// Arrays.asList is backed by the array, so reversing the list reverses the array in
			// place, latest first.
			Collections.reverse(Arrays.asList(schedulableRunDateArray));
			
			// Never reports more skipped than there were matches.
			int skipped = (allRunDates.length < skip ? allRunDates.length : skip);
			
			response = new SchedulableQueryResponse(schedulableRunDateArray, true, skipped); 
		
		}
		
		return response;
	}

	
	
	/**
	 * @param schedulables
	 * @param start
	 * @param end
	 * @param count
	 * @param negativeSkip
	 * @return
	 */
	private static SchedulableQueryResponse getDescendingNegativeSkip(ISchedulable[] schedulables, Date start, Date end,
		int count, int negativeSkip, String[] statuses) { //skip < 0

		// Only the first |skip| matching events from start are visited; of those, the latest count
		// are kept. With 7 matches, skip -5 and count 3, d1 to d5 are visited, d3 to d5 kept and
		// returned as d5, d4, d3.
		int skip = Math.abs( negativeSkip );
		int skipCount = 0;

		//list for result
		final SortedSet schedulableRunDateResultSet = new TreeSet(new Event.RequestDateComparator());

		//list of earliest dates for each ISchedule in schedulables
		final Map schedulableMap = new HashMap();

		//Get minimum for each ISchedule in schedulables if one is available.
		for (int i = 0; i < schedulables.length; i++)
		{
			Event runDate = schedulables[i].getNextExecuteInclusive(start);
			if (runDate != null) {
				schedulableMap.put(schedulables[i], runDate);
			}
		}

		//find smallest of the earliest dates
		Event srd = null;
		List schedulableRunDateList = null;
		if (!schedulableMap.isEmpty()) {
			srd = (Event) Collections.min(schedulableMap.values(), new Event.RequestDateComparator());
		}

		int executeCount = 0;

		//loop until maps are empty, the end date is passed or skip dates are visited
		while (!schedulableMap.isEmpty() && srd.getRunDate().after(end) == false && skipCount < skip) {
			EventStatus theStatus = srd.getStatus();
			if ( checkStatusInList( theStatus, statuses ) ) { 
				skipCount++;
				schedulableRunDateResultSet.add(srd);
				// first() is the earliest under the comparator, so the earliest visited event is
				// dropped.
				if ( schedulableRunDateResultSet.size() > count ) { // keep only the latest count dates
					schedulableRunDateResultSet.remove( schedulableRunDateResultSet.first() );
				}
			}
			
			ISchedulable schedulable = srd.getSchedulable();
			//get following date from ISchedule
			srd = schedulable.getNextExecute(srd.getRunDate());

			//Check if next data exists for that ISchedule and add it if it does
			//If not remove that ISchedule
			if (srd == null)
			{
				schedulableMap.remove(schedulable);
			} else {
				schedulableMap.put(srd.getSchedulable(), srd);
			}

			//Get next earliest date if there is one
			if (!schedulableMap.isEmpty())
			{
				srd = (Event) Collections.min(schedulableMap.values(), new Event.RequestDateComparator());
			}
		}

		// False when the loop stopped at |skip| or the end date while events were still pending.
		boolean isComplete = schedulableMap.isEmpty();
		
		Event [] schedulableRunDateArray = new Event[schedulableRunDateResultSet.size()];
		schedulableRunDateResultSet.toArray(schedulableRunDateArray);
		// Negative, as the number of matching events visited.
		int skipped = -skipCount; 
		
		// Reverse the order so it becomes descending.
		Collections.reverse( Arrays.asList( schedulableRunDateArray ) );
		
		return new SchedulableQueryResponse(schedulableRunDateArray, isComplete, skipped);
		
	}

	
	/**
	 * This function checks if the passed in status of the schedulable is in the list of statuses.
	 * 
	 * @param status - The status of the scheduable.
	 * @param statuses - a list of valid statuses
	 * @return boolean. null statuses list returns true.
	 */
	private static boolean checkStatusInList( EventStatus status, String [] statuses ) {
		if ( statuses == null ) 
			return true; // if no list, then all are valid statuses.
		
		// Matching is by statusName, ignoring case; an empty statuses array lets nothing through.
		String aStatus = status.statusName();
		for ( int i = 0; i < statuses.length; i++ ) { // search for which one is allowed
			if ( aStatus.compareToIgnoreCase( statuses[ i ] ) == 0 ) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Collects every matching event in [start, end] from all schedulables, ignoring count and
	 * skip, sorted by Event's natural ordering; a TreeSet without comparator needs Event to be
	 * Comparable, and equal events are kept once.
	 */
	private static Event[] getFullRunDateArray(ISchedulable[] schedulables, Date start, Date end, String[] statuses)
	{
		//list for result
		final SortedSet schedulableRunDateSet = new TreeSet();

		//Get all Dates for each ISchedule in schedulables if one is available.
		for (int i = 0; i < schedulables.length; i++)
		{
			Event srd = schedulables[i].getNextExecuteInclusive(start);
			//loop until there are no more dates or until get dates after endDate
			while (srd != null && (srd.getRunDate().before(end) || srd.getRunDate().equals(end)))
			{				
				EventStatus theStatus = srd.getStatus();
				if ( checkStatusInList( theStatus, statuses ) ) { // ex. is it scheduled or cancelled?
					schedulableRunDateSet.add(srd);
				}
				 
				// Exclusive advance so the current run is not visited again.
				srd = schedulables[i].getNextExecute(srd.getRunDate());
			}		
		}
	
		//load and return array of results
		Event [] schedulableRunDateArrayFull = new Event[schedulableRunDateSet.size()];
		schedulableRunDateSet.toArray(schedulableRunDateArrayFull);		
		return schedulableRunDateArrayFull;
	}
	
	/**
	 * main() - test cases
	 * 
	 * Runs ascending and descending queries with zero, positive and negative skip values
	 * and prints the results.
	 * 
	 * Result counts should be n, or *less than* n (impossible to have more than n).
	 * 
	 * @param args
	 */
	public static void main(String[] args) 
	{
		//Date format
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a zzz");
        
        // Parsing reads the explicit zone in each string; this zone only sets how results are
        // printed.
        formatter.setTimeZone( TimeZone.getDefault() );

		ISchedule schedule1 = getDailySchedule(formatter, "2002.05.01 at 11:00:00 AM GMT", "2002.05.04 at 11:00:00 AM GMT", false, 1);
		ISchedule schedule2 = getDailySchedule(formatter, "2002.05.07 at 11:00:00 AM GMT", "2002.05.09 at 11:00:00 AM GMT", false, 1);
		Date start = null;
		Date end = null;
		
		try
		{
			start = formatter.parse("2002.05.01 at 11:00:00 AM GMT");
			end = formatter.parse("2002.05.09 at 11:00:00 AM GMT");
		}
		catch (ParseException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		
		//set up schedulables
		ISchedulable sched1 = new TestSchedulable(schedule1, EventStatus.SCHEDULED);
		ISchedulable sched2 = new TestSchedulable(schedule2, EventStatus.CANCELLED);
		ISchedulable[] schedulables = { sched1, sched2 };
		
		//Test cases.
		Object[][] data = {
			// schedulables, start, end, count, skip, ascending
			// *** ascending ***
			{ schedulables, start, end, new Integer(0), new Integer(0), new Boolean(true) },
			{ schedulables, start, end, new Integer(-1), new Integer(0), new Boolean(true) },
			{ schedulables, start, end, new Integer(4), new Integer(0), new Boolean(true) },
			{ schedulables, start, end, new Integer(0), new Integer(4), new Boolean(true) },
			{ schedulables, start, end, new Integer(3), new Integer(-2), new Boolean(true) },
			{ schedulables, start, end, new Integer(3), new Integer(-6), new Boolean(true) },
			{ schedulables, start, end, new Integer(3), new Integer(-7), new Boolean(true) },
			{ schedulables, start, end, new Integer(3), new Integer(-8), new Boolean(true) },
			{ schedulables, start, end, new Integer(3), new Integer(-30), new Boolean(true) },
			
			// *** descending ***
			{ schedulables, start, end, new Integer(0), new Integer(0), new Boolean(false) },

			{ schedulables, start, end, new Integer(-1), new Integer(0), new Boolean(false) },
			
			{ schedulables, start, end, new Integer(3), new Integer(0), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(3), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(6), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(7), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(8), new Boolean(false) },
		
			{ schedulables, start, end, new Integer(0), new Integer(-3), new Boolean(false) },

			{ schedulables, start, end, new Integer(3), new Integer(-5), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(-7), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(-8), new Boolean(false) },
			{ schedulables, start, end, new Integer(3), new Integer(-30), new Boolean(false) }
		};
		
		// Both statuses are allowed, so the filter passes every event of either test schedulable.
		String [] statuses = new String [ 2 ];
		statuses[ 0 ] = "scheduled";
		statuses[ 1 ] = "cancelled";

	    try {
		    for (int i = 0; i < data.length; i++)
			{
				System.out.println("Test[" + i + "]");
				System.out.print("Count:" + ((Integer) data[i][3]).toString());
				System.out.print("  Skip:" + ((Integer) data[i][4]).toString());
				System.out.print(((Boolean) data[i][5]).booleanValue() ? "  Ascending:" : "  Descending");
				System.out.println();
	
				// Integer and Boolean are unboxed automatically for the int and boolean
				// parameters.
				SchedulableQueryResponse response = doQuery(
					(ISchedulable[]) data[i][0],
					(Date) data[i][1],
					(Date) data[i][2], 
					(Integer) data[i][3],
					(Integer) data[i][4],
					(Boolean) data[i][5],
					statuses);
	
				outputTestResult(response, formatter);
			}
	    } catch (LocalizableException e) {
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * @param formatter
	 * @param startDateString
	 * @param endDateString
	 * @param repeatForever
	 * @param interval
	 * @return
	 */
	private static ISchedule getDailySchedule(DateFormat formatter, String startDateString, String endDateString, boolean repeatForever, int interval)
	{
		Date startDate = null;
		Date endDate = null;
		
		try
		{
			startDate = formatter.parse(startDateString);
			endDate = formatter.parse(endDateString);
		}
		catch (ParseException ex)
		{
			ex.printStackTrace();
			System.exit(-1);
		}
		
		ISchedule schedule = new DailySchedule(ScheduleType.DAILY_SCHEDULE, startDate, endDate, false, 1, com.norbevia.i18n.TimeZone.getDefault());
		
		return schedule;		
	}
	
	
	/**
	 * @param response
	 */
	private static void outputTestResult(SchedulableQueryResponse response, SimpleDateFormat formatter)
	{
		if (response == null) { 
			System.out.println("Response in null!");		
			return;
		}
		
		Event[] dates = response.getRunDates();

		if (dates != null) {
			
			if (dates.length == 0)
			{
				System.out.println("No dates returned (array length = 0)");		
			}
			
			for (int i = 0; i < dates.length; i++)
			{
				Date responseDate = dates[i].getRunDate();
				System.out.println(formatter.format(responseDate));		
			}
		}

		System.out.println("Returned objects:" + dates.length);
		System.out.println("Skipped objects:" + response.getSkipped());
		System.out.println();		
	}
	
	/**
	 * private TestSchedulable class
	 */
	private static class TestSchedulable implements ISchedulable
	{
		/**
		 * Wraps an ISchedule for main; each call builds a new Event with the same id, status
		 * SCHEDULED and this as its schedulable, which the merge loops use as map key.
		 */
		private EventStatus m_status;
		private ISchedule m_schedule;
		
		/**
		 * 
		 * @param schedule
		 */
		public TestSchedulable(ISchedule schedule, EventStatus x)
		{
			m_schedule = schedule;
			m_status = x;
		}
		
		@Override
		public Date getNextExecution() { return null; }
		/**
		 * Returns null once the schedule has no later date, which ends this schedulable's part in
		 * a query.
		 */
		@Override
		public Event getNextExecute(Date after) {
			Date resultDate = m_schedule.getNextExecute(after);
			Event srd = null;
			if (resultDate != null) {
				srd = new Event(EventStatus.SCHEDULED, EventId.valueOf("1234"));
				srd.setRequestedStartDate( resultDate );
				srd.setPriority(new Integer(3));
				srd.setSchedulable(this);
			}
			return srd;
		}
		@Override
		public Event getNextExecuteInclusive(Date date) {
			Date resultDate = m_schedule.getNextExecuteInclusive(date);
			Event srd = null;
			if (resultDate != null) {
				srd = new Event(EventStatus.SCHEDULED, EventId.valueOf("1234"));
				srd.setRequestedStartDate( resultDate );
				srd.setPriority(new Integer(3));
				srd.setSchedulable(this);
			}
			return srd;
		}
		@Override
		public void runTask() {}
		@Override
		public ISchedulableId getId() { return null; }
	}
}
