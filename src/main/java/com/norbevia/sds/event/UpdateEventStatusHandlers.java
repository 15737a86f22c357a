/*
 * Singleton that holds the fixed, ordered handler chain that SDSEventService.updateStatus runs for
 * cancel, release and schedule requests. The list is built once in the constructor, and
 * getHandlers returns that same list object and the same handler instances to every caller, so
 * handlers are shared across calls and any change to the list changes the chain for everyone.
 * Order matters: capability and account checks come first, then sorting and both
 * schedule-retrieval steps, then future-event security, the future-event update and current-event
 * security, then cancel, hold and release, and finally non-local and orphaned events.
 */
package com.norbevia.sds.event;

import com.norbevia.sds.event.handlers.CancelEventsHandler;
import com.norbevia.sds.event.handlers.EventScheduleRetrieveHandler;
import com.norbevia.sds.event.handlers.HoldEventsHandler;
import com.norbevia.sds.event.handlers.OrphanedEventsHandler;
import com.norbevia.sds.event.handlers.ReleaseEventsHandler;
import com.norbevia.sds.event.handlers.SortEventsHandler;
import com.norbevia.sds.event.handlers.TransientEventScheduleRetrieveHandler;
import com.norbevia.sds.event.handlers.UpdateFutureEventsHandler;
import com.norbevia.sds.event.handlers.UpdateNonLocalEventsHandler;
import com.norbevia.sds.security.CurrentEventSecurityHandler;
import com.norbevia.sds.security.FutureEventSecurityHandler;
import com.norbevia.sds.security.MonitorActivityToolCapabilityHandler;
import com.norbevia.sds.security.UserAccountSecurityHandler;

import java.util.ArrayList;
import java.util.List;

public class UpdateEventStatusHandlers
{
	private static UpdateEventStatusHandlers m_instance = new UpdateEventStatusHandlers();
	private List handlers = new ArrayList();
	private UpdateEventStatusHandlers()
	{
		handlers.add(new MonitorActivityToolCapabilityHandler(false));
		handlers.add(new UserAccountSecurityHandler());
		// Sorting and both schedule-retrieval handlers run before the first event security handler
		// in this list.
		handlers.add(new SortEventsHandler());
		handlers.add(new TransientEventScheduleRetrieveHandler());
		handlers.add(new EventScheduleRetrieveHandler());
		handlers.add(new FutureEventSecurityHandler());
		handlers.add(new UpdateFutureEventsHandler());
		handlers.add(new CurrentEventSecurityHandler());
		// Cancel, hold and release come after both security handlers and the future-event update,
		// so they act on the context those steps left behind.
		handlers.add(new CancelEventsHandler());
		handlers.add(new HoldEventsHandler());
		handlers.add(new ReleaseEventsHandler());
		// Non-local and orphaned event handling come last, after all status-changing handlers.
		handlers.add(new UpdateNonLocalEventsHandler());
		handlers.add(new OrphanedEventsHandler());
	}
	
	public static UpdateEventStatusHandlers getInstance()
	{
		return m_instance;
	}
	
	public List getHandlers()
	{
		return this.handlers;
	}
}
