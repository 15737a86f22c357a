/*
 * Cancels the events queued under LOCAL_CANCEL through the monitor service, acting as the current
 * user. It adds both succeeded and failed cancels to the context's processed count. Any events the
 * monitor reports as non-local are appended to the NON_LOCAL_EVENTS list for separate handling. A
 * monitor failure is recorded as a fault on the events context rather than thrown.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.impl.EventResultType;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.List;

import jaltevio.services.soap.cm.CMAssistor;

/**
 * Cancel local events (note that non-local events may be part of this list,
 * they will be put in their own list and dealt with later)
 * 
 */
public class CancelEventsHandler
		implements
			ProcessHandler
{
	public void invoke(ProcessContext context)
		throws ProcessHandlerException
	{
		EventsContext events_context = context.getEventsContext();
				
		List events = events_context.getEventList("LOCAL_CANCEL");
		if (events.size() == 0)
			return;

		CMAssistor cm = new CMAssistor();
		String username = cm.getUserName(context.getUserAccount());
		
		int cancelCount = 0;
		IMonitorService monitor = MonitorService.instance();	
		EventsResult result = null;
		try
		{
			// The whole list goes in one call; if it throws, result stays null and the block below
			// is skipped, so nothing is counted or moved to the non-local list.
			result = monitor.cancelEvents((Event[])events.toArray(new Event[events.size()]), username);
		}
		catch (MonitorServiceException e)
		{
			events_context.addUpdateEventFault(new ProcessHandlerException(I18NCode.EVENT_UNABLE_CANCEL, e));
		}
		if (result != null)
		{
			// Add the total canceled to our running count
			cancelCount = result.getResultsCount(EventResultType.CANCEL_SUCCEEDED);
			// Failed cancels count as processed too; for example 5 succeeded and 2 failed add 7,
			// while non-local results add nothing to the count.
			cancelCount += result.getResultsCount(EventResultType.CANCEL_FAILED);
			
			events_context.addToProcessedEventsCount(cancelCount);
			
			List non_local = result.getResults(EventResultType.CANCEL_NON_LOCAL);
			
			if (non_local != null)
			{
				List non_local_events = events_context.getEventList("NON_LOCAL_EVENTS");
				// The list is created and registered only when absent, so an existing
				// NON_LOCAL_EVENTS list is appended to rather than replaced.
				if (non_local_events == null)
				{
					non_local_events = new ArrayList();
					events_context.setEventList("NON_LOCAL_EVENTS", non_local_events);
				}
				non_local_events.addAll(non_local);
			}
		} 
	}
}
