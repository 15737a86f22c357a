/*
 * Singleton that holds the handler chain SDSEventService.updateEvents runs. It is the status chain
 * without the sorting step and without the cancel, hold, release, non-local and orphaned steps.
 * The list and its handler instances are created once and shared by every caller through
 * getHandlers.
 */
package com.norbevia.sds.event;

import com.norbevia.sds.event.handlers.EventScheduleRetrieveHandler;
import com.norbevia.sds.event.handlers.TransientEventScheduleRetrieveHandler;
import com.norbevia.sds.event.handlers.UpdateFutureEventsHandler;
import com.norbevia.sds.security.CurrentEventSecurityHandler;
import com.norbevia.sds.security.FutureEventSecurityHandler;
import com.norbevia.sds.security.MonitorActivityToolCapabilityHandler;
import com.norbevia.sds.security.UserAccountSecurityHandler;

import java.util.ArrayList;
import java.util.List;

public class UpdateFutureEventsHandlers
{
	private static UpdateFutureEventsHandlers m_instance = new UpdateFutureEventsHandlers();
	private List handlers = new ArrayList();
	private UpdateFutureEventsHandlers()
	{
		handlers.add(new MonitorActivityToolCapabilityHandler(false));		
		handlers.add(new UserAccountSecurityHandler());		
		// Both schedule-retrieval steps come before the future-event security check and the
		// future-event update, matching their relative order in UpdateEventStatusHandlers.
		handlers.add(new TransientEventScheduleRetrieveHandler());
		handlers.add(new EventScheduleRetrieveHandler());
		handlers.add(new FutureEventSecurityHandler());
		handlers.add(new UpdateFutureEventsHandler());
		// The chain ends with the current-event security check, so no status-changing handler runs
		// for updateEvents.
		handlers.add(new CurrentEventSecurityHandler());

	}
	
	public static UpdateFutureEventsHandlers getInstance()
	{
		return m_instance;
	}
	public List getHandlers()
	{
		return this.handlers;
	}
}
