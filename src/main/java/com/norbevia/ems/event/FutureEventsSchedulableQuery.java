package com.norbevia.ems.event;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.sds.event.Event;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;

import java.util.Date;

import jaltevio.scheduling.core.ISchedulable;

/**
 * Runs the future events query over a set of schedulables: their run dates
 * between start and end that pass the status, priority and tenant filters,
 * counted into the summary.
 */
public class FutureEventsSchedulableQuery
{
	private FutureEventsSchedulableQuery()
	{
	}

	/**
	 * The run dates collected by a query.
	 */
	public static class EventsWrapper
	{
		private Event[] m_scheduleRunDates = new Event[0];

		public Event[] getScheduleRunDates()
		{
			return m_scheduleRunDates;
		}

		public void setScheduleRunDates(Event[] scheduleRunDates)
		{
			m_scheduleRunDates = scheduleRunDates;
		}
	}

	/**
	 * @param maxReturn the page size
	 * @param skipCount the events before the page; negative for the last page
	 * @param statuses the status names to keep, null for all
	 * @return all the matching run dates in run date order (the caller pages
	 *         them) with the page window and the summary counts
	 */
	public static FutureEventsResponse doQuery(ISchedulable[] schedulables, SummaryResponse summaryResponse, Date start,
			Date end, int maxReturn, int skipCount, String[] statuses, PriorityEnum priority, String tenantID)
	{
		FutureEventsQueryUtil queryUtil =
			new FutureEventsQueryUtil(schedulables, summaryResponse, start, end, statuses, priority, tenantID);
		Event[] runDates = queryUtil.getEvents().getScheduleRunDates();

		int skip = skipCount;
		if (skip < 0)
		{
			// the last page
			skip = 0;
			// With a zero page size or no run dates, the last page starts at 0.
			if (runDates.length > 0 && maxReturn > 0)
			{
				// An evenly divided count still gets a full last page. With page 10, 25 dates give
				// skip 20 (dates 21 to 25), and 30 dates also give skip 20 (dates 21 to 30).
				int mod = runDates.length % maxReturn;
				skip = runDates.length - ((mod == 0) ? maxReturn : mod);
			}
		}

		// The sum is taken as a long because maxReturn may be Integer.MAX_VALUE when there is no
		// paging option, and an int sum would overflow.
		int windowEnd = (int) Math.min((long) skip + maxReturn, runDates.length);
		// The window is 1-based and inclusive: skip 20, page 10 and 25 dates give 21 to 25.
		FutureEventsResponse response = new FutureEventsResponse(skip + 1, windowEnd);
		response.setSummaryResponse(summaryResponse);
		response.setRunDates(runDates);
		response.setListSize(runDates.length);
		return response;
	}

	/**
	 * @param statuses the status names to keep, null for all
	 * @return whether status is one of statuses (case ignored)
	 */
	public static boolean checkStatusInList(EventStatus status, String[] statuses)
	{
		// Null means no status filter, while an empty array matches nothing.
		if (statuses == null)
		{
			return true;
		}
		String name = status.statusName();
		for (int i = 0; i < statuses.length; i++)
		{
			if (name.equalsIgnoreCase(statuses[i]))
			{
				return true;
			}
		}
		return false;
	}
}
