/*
 * Turns each event of the events context's query response into an EventRecord and appends it to
 * the context's query event response, timing the work with a performance log entry. For each
 * event, the record gets the event ID, history, requested start time, runnable and status.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.event.QueryEventResponse;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Calendar;

/**
 * Converts the events of the query event response into EventRecord objects
 * and adds them to the query event response of the events context.
 * 
 */
public class QueryEventResultHandler extends QueryEventHandler
{
	/**
	 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
		// The timer is stopped in the finally block, so its entry closes even when a conversion
		// throws.
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(),
				SDSLevel.DEBUG, "ENTER");
		EventsContext eventsContext = context.getEventsContext();

		try
		{
			QueryEventResponse queryEventResponse = eventsContext
					.getQueryEventSDSResponse();

			Event[] nc_events = queryEventResponse.getEvents();
			// The null check in the loop condition turns a missing event array into zero
			// iterations.
			for (int i = 0; nc_events != null && i < nc_events.length; i++)
			{
				EventRecord com_event = new EventRecord();

				// A missing event ID becomes an empty string rather than leaving the field unset.
				com_event
						.setEventID(nc_events[i].getEventId() != null ? nc_events[i]
								.getEventId().toXMLString()
								: "");

				// Add each of the properties from the NC Event
				if (nc_events[i].getHistory() != null)
				{
					com_event.setHistory(new BaseClass[]{nc_events[i]
							.getHistory()});
				}

				if (nc_events[i].getRequestedStartDate() != null)
				{
					// The date is converted to a UTC calendar; when it is null, the requested
					// start time is left unset.
					Calendar cal = TimeUtils.dateToUTCJavaCalendar(nc_events[i]
							.getRequestedStartDate());
					com_event.setRequestedStartTime(cal);
				}

				// Unlike history, the runnable is always wrapped in a one-element array without a
				// null check.
				com_event.setRunnable(new BaseClass[]{nc_events[i].getRunnable()});
				com_event.setStatus(nc_events[i].getStatus().statusName());

				// Now add the event to our output result
				eventsContext.addToQueryEventResponse(com_event);
			}
		}
		finally
		{
			perf.stop();
		}
	}
}
