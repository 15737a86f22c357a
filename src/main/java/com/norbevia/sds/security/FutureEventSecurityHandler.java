/*
 * Filters the future events list by checking each schedule on the process context: the requester
 * must own the schedule's credential or, when the permissions property is on, hold rights on the
 * schedule's parent object. A schedule that fails has the events for its task ID removed and its
 * fault recorded, and the remaining events are written back. The whole step is skipped when the
 * requester has the monitor tool capability and the property is off.
 */
package com.norbevia.sds.security;

import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.core.task.ScheduleCredentialHandler;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Map;

public class FutureEventSecurityHandler extends EventSecurityHandler
{
	
	public FutureEventSecurityHandler()
	{
		super();
	}

	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
		EventsContext eventsContext = context.getEventsContext();
		boolean mustCheckPermissions = isObjectPermissionsRequired();
        // if user have capability, do not need to check individual events
        if (! context.hasCanUseMonitorActivyToolCapability() || mustCheckPermissions){

		Schedule[] schedules = context.getSchedules();
		
		Map eventMap = buildListMap(eventsContext.getEventList("FUTURE_EVENTS"));

		for(int i = 0; schedules != null && i < schedules.length; i++)
		{
			try
			{
				ScheduleAdapter adapter = new ScheduleAdapter(schedules[i]);
				// The adapter is put on the context before ScheduleCredentialHandler runs, since
				// that handler is given only the context.
				context.setScheduleAdapter(adapter);
				
				ScheduleCredentialHandler.getInstance().invoke(context);
				String credential = adapter.getCredentialSearchPath();
				
				if (! mustCheckPermissions){
					validateCredential(context, credential);
				}
                else {
                	try {
                		validateCredential(context, credential);
                	} catch (ProcessHandlerException e){
    					String searchPath = "storeID"+ "('" + adapter.getParentStoreID() + "')";
    					validateObjectPermissions(context.getBiBusHeader(), searchPath);
                	}
                }
			}
			catch(ProcessHandlerException phe)
			{
				removeEvents(eventMap, schedules[i].getTaskID().getValue());
				eventsContext.addUpdateEventFault(phe);
			}

		}

		// A null schedule array skips the loop, so the list is rewritten from the unchanged map.
		eventsContext.setEventList("FUTURE_EVENTS", getEvents(eventMap));
	}
	}

}
