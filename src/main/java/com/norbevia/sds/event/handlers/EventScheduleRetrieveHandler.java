/*
 * Looks up, in the content manager, the schedule of each event in FUTURE_EVENTS, drops the events
 * whose schedule did not come back, and stores the retrieved schedules on the process context. One
 * query request is built per event, and each reply is reduced to its first result. The task IDs of
 * those schedules become the guids that events must match to stay in the list. A query failure is
 * logged and recorded as a fault, leaving the schedule array empty so the filter step removes
 * every future event. Users with the monitor capability skip all of this when object permissions
 * are not required.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.FutureEventSecurityHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jaltevio.services.soap.cm.CMSearchPathGenerator;

/**
 * Retrieve the schedules for the future events, add back to the schedule array
 * 
 */
public class EventScheduleRetrieveHandler extends EventHandlerBase
{
	
	public EventScheduleRetrieveHandler()
	{
	
	}
	
    /**
	 * Retrieves the schedule object for each event
     *  
	 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
	 */
	public void invoke(ProcessContext context)
		throws ProcessHandlerException
	{
	    EventsContext eventsContext = context.getEventsContext();
	    
        FutureEventSecurityHandler fesh = new FutureEventSecurityHandler();
        // No need to validate these future events if they are not required.
        boolean checkObjectPermissions = fesh.isObjectPermissionsRequired();
        // Returning here leaves FUTURE_EVENTS and the context's schedules as they were; both
        // conditions must hold, so requiring object permissions forces the lookup even for users
        // with the capability.
        if (context.hasCanUseMonitorActivyToolCapability() && !checkObjectPermissions)
        {
            return;
        }
        
		
	    // Starts empty so that when there are no events or the query fails, the guid list below is
	    // empty and setSchedules still receives an array rather than null.
	    Schedule[] schedules = new Schedule[0];
	    List events = eventsContext.getEventList("FUTURE_EVENTS");
	    
	    ContentManagerServiceClientPort cm = null;
		if (events.size() > 0)
		{
			BaseClass[] next_tasks = null;
			try
			{
				BiBusHeader header = context.getBiBusHeader();
				cm = Client.instance().getContentManagerServiceClient(
						new JobBiBusHeaders(header));
				// The requests line up with the event order, one schedule search per event, so two
				// events with the same guid produce two identical requests.
				QueryRequest[] request = buildRequest(events);
				
				QueryReply[] reply = cm.queryMultiple(request);
				schedules = processReply(reply);
			}
			catch (EMFSecurityException e)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
						"EventScheduleRetrieveHandler.invoke(): Service Exception retrieving cached binding port.");
				ProcessHandlerException phe = new ProcessHandlerException(
						I18NCode.IO_CM_COMMS_ERROR);
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);
				eventsContext.addUpdateEventFault(phe);
			}
			catch (SDKClientException e)
			{
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
						"EventScheduleRetrieveHandler.invoke(): SDKClient Exception retrieving schedule information.");
				ProcessHandlerException phe = new ProcessHandlerException(
						I18NCode.IO_CM_COMMS_ERROR, e);
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);
				eventsContext.addUpdateEventFault(phe);
			}
			catch (Throwable e)
			{
				// Any other error, including a reply result that is not a Schedule, lands here;
				// its message becomes the fault's parameter, and processing goes on to the filter
				// step.
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug(
						"EventScheduleRetrieveHandler.invoke(): Error retrieving schedule information.["+e.getLocalizedMessage() +"]");
				ProcessHandlerException phe = new ProcessHandlerException(
						I18NCode.GEN_THROWABLE_ERROR, new String[] {e.getLocalizedMessage()});
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);
				eventsContext.addUpdateEventFault(phe);
			}
			finally
			{
				// The port is closed whether or not the query succeeded; it is null only when the
				// failure came before the client was obtained.
				if (cm != null)
					cm.close();
			}
		}
		
		// Events are grouped by guid so that a whole schedule's events drop out together. For
		// example, events with guids A, A, B and a schedule returned only for A give guids [A].
		// B's entry is removed, a no-privileges fault is added, and the list becomes the two A
		// events.
		Map eventMap = buildListMap(eventsContext.getEventList("FUTURE_EVENTS"));
		List guids = new ArrayList();
		for (int i = 0; i < schedules.length; i++)
		{
            guids.add(schedules[i].getTaskID().getValue());
		}
		// A single no-privileges fault is recorded however many guid entries were removed.
		if (filterListMap(eventMap, guids))
		{
		    eventsContext.addUpdateEventFault(new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES));
		}
		
        // set the reply back to the event context
        eventsContext.setEventList("FUTURE_EVENTS", getEvents(eventMap));
        
		// The filtered list written just above is rebuilt in hash-map key order, so events of one
		// guid stay together but the original order across guids is not kept.
		context.setSchedules(schedules);
	}

	private QueryRequest[] buildRequest(List events)
	{
		QueryRequest[] request = new QueryRequest[events.size()];
		// Only the credential and task ID properties are requested; the task ID is what invoke
		// matches against event guids.
		PropEnum[] props = new PropEnum[] {PropEnum.credential, PropEnum.taskID};
		Iterator itr = events.iterator();
		int i = 0;
		while (itr.hasNext())
		{
			Event next = (Event) itr.next();
			String path = CMSearchPathGenerator.getSchedule(next.getEventId()
					.getGuid());
			request[i] = new QueryRequest();
			request[i].setSearch(path);
			request[i].setProperties(props);
			i++;
		}
		return request;
	}
    
    private Schedule[] processReply(QueryReply[] reply){
        List<Schedule> schedulesList = new ArrayList<Schedule>();
		
        for(int i=0; i<reply.length;i++){
            BaseClass[] result = reply[i].getQueryResult();
            // Null or empty results are skipped and only the first result of each reply is kept,
            // so the returned array can be shorter than the request array.
            if(result != null && result.length > 0){
                schedulesList.add((Schedule)result[0]);
            }
        }
        
        return schedulesList.toArray(new Schedule[schedulesList.size()]);
    }
}
