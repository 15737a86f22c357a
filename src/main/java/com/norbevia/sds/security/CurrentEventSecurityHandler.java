/*
 * Removes from the events context each in-progress event the requesting user may not act on,
 * across the cancel, hold, release and non-local lists. invoke reads each list, passes it through
 * validateEvents and writes the filtered list back under the same key. For each event, the task
 * record is looked up by the event's ID, and its header is checked against the requester using the
 * inherited credential, passport and object-permission checks. A failed event is dropped and its
 * fault added to the events context, without stopping the others. The context must already hold
 * the requester's account and header.
 */
package com.norbevia.sds.security;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.ISDSLogger;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CurrentEventSecurityHandler extends EventSecurityHandler
{

	public CurrentEventSecurityHandler()
	{
		super();
	}

	public CurrentEventSecurityHandler(ISDSLogger logger)
	{
		super(logger);
	}
	
	/**
	 * The whole filter is skipped only when the user holds the monitor tool capability and the
	 * permissions property is off; for example, capability true and property false leaves all four
	 * lists untouched.
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
		EventsContext eventsContext = context.getEventsContext();
		boolean mustCheckPermissions = isObjectPermissionsRequired();
        // if user have capability, do not need to check individual events
        if (! context.hasCanUseMonitorActivyToolCapability() || mustCheckPermissions){

		List cancels = eventsContext.getEventList("LOCAL_CANCEL");
		List holds = eventsContext.getEventList("LOCAL_HOLD");
		List releases = eventsContext.getEventList("LOCAL_RELASE");
		List nonLocals = eventsContext.getEventList("NON_LOCAL_EVENTS");	

		// Each list is validated with its own map, so a fault in one list never removes events
		// from another.
		cancels = validateEvents(cancels, context, eventsContext, mustCheckPermissions);
		holds = validateEvents(holds, context, eventsContext, mustCheckPermissions);
		releases = validateEvents(releases, context, eventsContext, mustCheckPermissions);
		nonLocals = validateEvents(nonLocals, context, eventsContext, mustCheckPermissions);
		

		eventsContext.setEventList("LOCAL_CANCEL", cancels);
		eventsContext.setEventList("LOCAL_HOLD", holds);
		eventsContext.setEventList("LOCAL_RELASE", releases);
		eventsContext.setEventList("NON_LOCAL_EVENTS", nonLocals);

	}
	}

	/**
	 * Returns a new list holding only the events that passed; a null or empty input yields an
	 * empty list, so the caller writes back an empty list rather than null.
	 */
	private List validateEvents(List events, ProcessContext context, EventsContext eventsContext, boolean mustCheckPermissions)
	{
		List result = new ArrayList();
		if(events != null && events.size() > 0)
		{
			// Failed events are removed from this map, not from the list being iterated, and the
			// result is rebuilt from the map once every event has been checked.
			Map eventMap = buildListMap(events);

			Iterator iter = events.iterator();
			Event event;
			while(iter.hasNext())
			{
				event = (Event)iter.next();

				try
				{
					TaskID taskID = TaskID.fromEventId(event.getEventId().toString());
					// A missing task record is treated as a retrieval fault for this event only
					// and is caught by the outer handler below.
					TaskRecord task = NCTaskQueueTable.getInstance().find(taskID, true);
					if(null == task) {					
						SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
								"CurrentEventSecurityHandler.validateEvents(): No StepObject found for event with ID ["
								+ event.getEventId().toXMLString() + "].");
						throw new ProcessHandlerException(I18NCode.EVENT_RETRIEVE_ERROR);				
					}

					BiBusHeader header = ((BiBusRunSpec)task.getRunSpec()).header;

					String credential = header.getCAM().getCAMCredentialPath();
					CAMPassport passport = header.getCAM().getCAMPassport();
	                // Without the property, a credential path is tried before a passport, and
	                // whichever is present must match the requester; with neither, the event
	                // fails.
	                if (! mustCheckPermissions){
	    				if (credential != null)
	    					validateCredential(context, credential);
	    				else if ((passport != null) && (passport.getId() != null)){
	    					validateHeaderPassport(context, header);
	    				}
	    				else {
	                        SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
	                        "CurrentEventSecurityHandler.validateEvents(): No credential or passport found for user, unable to authenticate request.");
	                        throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);        
	    				}
	                }
	                else {
	                	// With the property on, a failed owner check falls back to checking
	                	// execute and traverse rights on the task's stored object; if that also
	                	// fails, its exception reaches the outer catch and the event is dropped.
	                	try {
	        				if (credential != null)
	        					validateCredential(context, credential);
	        				else if ((passport != null) && (passport.getId() != null)){
	        					validateHeaderPassport(context, header);
	        				}
	        				else {
	                            SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
	                            "CurrentEventSecurityHandler.validateEvents(): No credential or passport found for user, unable to authenticate request.");
	                            throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);        
	        				}
	                	}
	                	catch(ProcessHandlerException pe) {
	    					// For a task store ID of abc, the search path is storeID('abc').
	    					String searchPath = "storeID"+ "('" + task.getTaskStoreId() + "')";
	    					validateObjectPermissions(context.getBiBusHeader(), searchPath);
	                	}
	                }
				}
				catch(TaskPersistLayerException tple)
				{
					// A persistence failure is reported with the event's XML ID and the original
					// exception as its cause.
					removeEvent(eventMap, event);
					eventsContext.addUpdateEventFault(new SDSServiceException(I18NCode.GUID_ERROR_RETRIEVE_LINK, new String [] { event.getEventId().toXMLString() }, tple));
				}
				catch(ProcessHandlerException phe)
				{
					removeEvent(eventMap, event);
					eventsContext.addUpdateEventFault(phe);
				}
			}

			result = getEvents(eventMap);
		}
		
		return result;
	}
}
