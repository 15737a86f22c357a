/*
 * Singleton that supplies the ordered handler chain used by SDSEventService.queryEvents: the
 * scheduled-events handler first, then the result handler.
 */
package com.norbevia.sds.event;

import com.norbevia.sds.event.handlers.QueryEventResultHandler;
import com.norbevia.sds.event.handlers.QueryEventScheduledHandler;

import java.util.LinkedList;
import java.util.List;

public class QueryEventHandlers
{
	private static QueryEventHandlers m_instance = new QueryEventHandlers();
	
	private QueryEventHandlers(){}
	
	public static QueryEventHandlers getInstance()
	{
		return m_instance;
	}
	
	public List getHandlers()
	{
		// A fresh list with new handler instances is built on every call, so concurrent queries
		// never share handler objects.
		List handlers = new LinkedList();
		handlers.add(new QueryEventScheduledHandler());
		handlers.add(new QueryEventResultHandler());
		return handlers;
	}
}
