package com.norbevia.sds.event.handlers;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.List;

/**
 * Base class for all handlers which retrieve events.
 * 
 */
public abstract class QueryEventHandler
	implements
		ProcessHandler
{
	public abstract void invoke(ProcessContext context)
		throws ProcessHandlerException;

	/**
	 * Adds these events to the current event list in the context
	 * 
	 * @param context the context to set the events in
	 * @param events the events to add to the context
	 */
	protected void setEvents(EventsContext context, List events)
		throws ProcessHandlerException
	{
		try
		{
			// The cast works because the array is typed Event[]; the list must hold only Event
			// objects.
			Event[] to_add = (Event[])events.toArray(new Event[events.size()]);
			Event[] old_events = context.getEvents();

			Event[] new_events = new Event[to_add.length + old_events.length];
			System.arraycopy(old_events, 0, new_events, 0, old_events.length);
			System.arraycopy(to_add, 0, new_events, old_events.length, to_add.length);

			context.setEvents(new_events);
		}
		catch (ProcessHandlerException e)
		{
			ProcessHandlerException phe = new ProcessHandlerException(
					I18NCode.EVENT_RETRIEVE_ERROR, e);
			// Both the cause and the wrapping EVENT_RETRIEVE_ERROR are logged before the wrapper
			// is thrown.
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, e);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);
			throw phe;
		}
	}
}
