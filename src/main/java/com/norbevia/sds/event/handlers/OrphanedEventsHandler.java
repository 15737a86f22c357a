/*
 * Marks each event in the ORPHANED_EVENTS list as failed in its history, with a message that
 * carries the event's ID as XML. The list itself is left unchanged, and nothing is added to the
 * processed count.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.monitor.util.HistoryHelper;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Iterator;
import java.util.List;

/**
 * Processes orphaned events. Marks them as failed.
 * 
 */
public class OrphanedEventsHandler implements ProcessHandler
{
	public void invoke(ProcessContext context)
		throws ProcessHandlerException
	{
		EventsContext events_context = context.getEventsContext();
	
		List events = events_context.getEventList("ORPHANED_EVENTS");
		if (events.size() == 0)
			return;
		
		Iterator iter = events.iterator();
		while (iter.hasNext())
		{
			Event event = (Event)iter.next();
			// Each event is marked in its own call; there is no catch here, so an exception from
			// one call stops the loop and propagates to the caller.
			HistoryHelper.markFailed(event.getEventId(), I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECTS_TASK_SCHEDULE, new Object[] {event.getEventId().toXMLString()});
		}
	}
}
