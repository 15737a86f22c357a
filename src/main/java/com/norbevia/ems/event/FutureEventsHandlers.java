/*
 * Singleton whose getHandlers builds a new list on every call, holding one new
 * FutureEventsHandler, so callers never share handler instances.
 */
package com.norbevia.ems.event;

import java.util.LinkedList;
import java.util.List;

public class FutureEventsHandlers 
{
	private static FutureEventsHandlers m_instance = new FutureEventsHandlers();
	private FutureEventsHandlers(){};
	
	public static FutureEventsHandlers getInstance()
	{
		return m_instance;
	}
	
	public java.util.List getHandlers() {
		List handlers = new LinkedList();
		handlers.add( new FutureEventsHandler());
		return handlers;
	}

}
