package com.norbevia.sds.util;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jaltevio.logictier.NCObjectType;
import jaltevio.services.soap.cm.CMRunnablePathResolver;

/**
 * Helpers over the event lists of an events context.
 */
public class EventsUtil
{
	private EventsUtil()
	{
	}

	/**
	 * Picks the transient future events (those of run-at schedules: tasks
	 * published as job service agents, with no schedule object in the content
	 * store) out of the FUTURE_EVENTS list.
	 * 
	 * @return an empty list if there is none; otherwise two parallel lists: at
	 *         0 the transient events, at 1 the search path of the object each
	 *         one runs
	 */
	public static List getTransientFutureEvents(EventsContext eventsContext)
	{
		List result = new ArrayList();
		List events = eventsContext.getEventList(EventsContext.FUTURE_EVENTS);
		// A missing list gives the same empty result as a list with no transient events.
		if (events == null)
		{
			return result;
		}

		List transientEvents = new ArrayList();
		List searchPaths = new ArrayList();
		for (Iterator iter = events.iterator(); iter.hasNext();)
		{
			Event event = (Event) iter.next();
			NCObjectId taskId = event.getEventId().getTaskId();
			if (taskId == null)
			{
				// Events without a task are never transient.
				continue;
			}
			String guid = null;
			try
			{
				guid = PublishedGuidPersist.getInstance().getGuid(taskId, NCObjectType.JOB_SERVICE_AGENT);
			}
			catch (PublishedGuidException e)
			{
				// not published as a job service agent: a scheduled (non transient) task
			}
			// No guid means the task is not published as a job service agent, so the event is
			// skipped.
			if (guid == null)
			{
				continue;
			}
			String searchPath = CMRunnablePathResolver.getRunnablePath(taskId);
			// An event whose path does not resolve is left out of both lists. This keeps index i
			// of the two lists on the same event.
			if (searchPath != null)
			{
				transientEvents.add(event);
				searchPaths.add(searchPath);
			}
		}

		// Both lists are added or neither, so callers can test isEmpty() before reading indexes 0
		// and 1.
		if (!transientEvents.isEmpty())
		{
			result.add(transientEvents);
			result.add(searchPaths);
		}
		return result;
	}
}
