/*
 * Entry point for event operations. cancelEvents, releaseEvents and scheduleEvents build one Event
 * per id with a target status and pass them to updateStatus. updateEvents, updateStatus,
 * queryEvents and getEventRecords each put their input and the BiBusHeader into a new
 * ProcessContext, run a singleton handler chain over it in list order, and then read results and
 * faults back from that context. Collected update faults become one APIException wrapping a
 * ChainedServiceException. A ProcessHandlerException from any handler ends the chain and is
 * rethrown as APIException.
 */
package com.norbevia.sds.event;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.ems.event.FutureEventsContext;
import com.norbevia.ems.event.FutureEventsHandlers;
import com.norbevia.ems.event.FutureEventsResponse;
import com.norbevia.ems.event.SuspendedFutureEventsHandlers;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.api.ChainedServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jaltevio.datatier.scheduling.JDBCDhTaskScheduleUtil;

public class SDSEventService
{
	private static SDSEventService m_instance = new SDSEventService();

	private SDSEventService()
	{
	}
	
	public static SDSEventService getInstance()
	{
		return m_instance;
	}
	
	public void cancelEvents(IEventId[] eventIDs, BiBusHeader bibusHeader) throws APIException
	{
		// events[i] always corresponds to eventIDs[i]. A null id array throws
		// NullPointerException.
		Event[] events = new Event[eventIDs.length];
		
		// In order to determine if we want to update the schedule or the override 
		// date/time on the events, we need to determine if the event resulted from 
		// an override of a schedule.
		for (int i=0; i<eventIDs.length; i++)
		{
			events[i] = new Event(EventStatus.CANCELLED, eventIDs[i]);
			
			// A non-null result marks the event as an override and copies the override's requested
			// start date onto it. Otherwise the event stays a plain CANCELLED status change.
			Event ev = JDBCDhTaskScheduleUtil.getOverrideEvent(eventIDs[i]);
			if (null != ev)
			{
				events[i].setIsOverride(true);
				events[i].setRequestedStartDate(ev.getRequestedStartDate());
			}
		}

		updateStatus( events, bibusHeader);
	}
	
	public void releaseEvents(IEventId[] eventIDs, BiBusHeader bibusHeader) throws APIException
	{
		Event[] events = new Event[eventIDs.length];
		
		// In order to determine if we want to update the schedule or the override 
		// date/time on the events, we need to determine if the event resulted from 
		// an override of a schedule.
		for (int i=0; i<eventIDs.length; i++)
		{
			// Release differs from cancel and schedule. Override events go back to SCHEDULED with
			// the override flag set and no start date copied, while every other event becomes
			// PENDING.
			if (JDBCDhTaskScheduleUtil.isOverrideEvent(eventIDs[i]))
			{
				events[i] = new Event(EventStatus.SCHEDULED, eventIDs[i]);
				events[i].setIsOverride(true);
			}
			else
			{
				events[i] = new Event(EventStatus.PENDING, eventIDs[i]);
			}
		}
		
		updateStatus( events, bibusHeader );
	}
	
	public void scheduleEvents(IEventId[] eventIDs, BiBusHeader bibusHeader) throws APIException
	{
		Event[] events = new Event[eventIDs.length];

		// In order to determine if we want to update the schedule or the override 
		// date/time on the events, we need to determine if the event resulted from 
		// an override of a schedule.
		for (int i=0; i<eventIDs.length; i++)
		{
			events[i] = new Event(EventStatus.SCHEDULED, eventIDs[i]);
			
			Event ev = JDBCDhTaskScheduleUtil.getOverrideEvent(eventIDs[i]);
			if (null != ev)
			{
				events[i].setIsOverride(true);
				events[i].setRequestedStartDate(ev.getRequestedStartDate());
			}
		}
		
		updateStatus( events, bibusHeader );
	}
	
	public void updateEvents(Event[] event, BiBusHeader bibusHeader) throws APIException
	{
		EventsContext eventContext = new EventsContext();
		// Events go into the "FUTURE_EVENTS" list instead of through setEvents as in updateStatus.
		// Arrays.asList wraps the caller's array rather than copying it.
		eventContext.setEventList("FUTURE_EVENTS", Arrays.asList(event));
		ProcessContext context = new ProcessContext();
		context.setEventContext(eventContext);
		context.setBiBusHeader(bibusHeader);
		try
		{
			// Runs the seven-handler chain from UpdateFutureEventsHandlers in its fixed order on
			// this one shared context.
			Iterator iter = UpdateFutureEventsHandlers.getInstance().getHandlers().iterator();
			while(iter.hasNext())
			{
				final ProcessHandler handler = (ProcessHandler)iter.next();
				handler.invoke(context);
			}
			
			// Faults are checked only after every handler has run, so a failure on one event does
			// not stop processing of the others. Any fault at all still fails the whole call.
			List faults = context.getEventsContext().getUpdateEventFaults();
			if(faults.size() > 0 )
			{
				ChainedServiceException chainedServiceException = new ChainedServiceException(faults);
				throw new APIException( chainedServiceException);
			}
		}
		catch(ProcessHandlerException e)
		{
			throw new APIException(e);
		}
	}

	public int updateStatus(Event[] event, BiBusHeader bibusHeader) throws APIException
	{
		EventsContext eventContext = new EventsContext();
		eventContext.setEvents(event);
		
		ProcessContext context = new ProcessContext();
		context.setEventContext(eventContext);
		context.setBiBusHeader(bibusHeader);
		int updates=0;
		try
		{
			// Runs the thirteen-handler chain from UpdateEventStatusHandlers. That list is shared
			// by all callers, so handlers must not keep per-call state.
			Iterator iter = UpdateEventStatusHandlers.getInstance().getHandlers().iterator();
			while(iter.hasNext())
			{
				final ProcessHandler handler = (ProcessHandler)iter.next();
				handler.invoke(context);
			}
			// The processed count is read before the fault check. If faults exist, the exception
			// replaces it and the caller never receives the count.
			updates = context.getEventsContext().getEventsProcessedCount();
			
			List faults = context.getEventsContext().getUpdateEventFaults();
			if(faults.size() > 0 )
			{
				ChainedServiceException chainedServiceException = new ChainedServiceException(faults);
				throw new APIException( chainedServiceException);
			}			
		}
		catch(ProcessHandlerException e)
		{
			throw new APIException(e);
		}
		
		return updates;
	}

	public EventRecord[] queryEvents(QueryEventAdapter query, BiBusHeader bibusHeader) throws APIException
	{
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(getClass(), SDSLevel.WARN, "CALL");
		EventsContext eventFilter = new EventsContext();
		eventFilter.setQueryEventAdapter(query);
		ProcessContext context = new ProcessContext();
		context.setEventContext(eventFilter);
		context.setBiBusHeader(bibusHeader);
		// Empty-array default, replaced by whatever the handlers left in the context as the query
		// response.
		EventRecord[] events = new EventRecord[0];
		try
		{
			Iterator iter = QueryEventHandlers.getInstance().getHandlers().iterator();
			while(iter.hasNext())
			{
				final ProcessHandler handler = (ProcessHandler)iter.next();
				handler.invoke(context);
			}
			
			events = context.getEventsContext().getQueryEventResponse();
		}
		catch(ProcessHandlerException e)
		{
			throw new APIException(e);
		} finally
		{
			// Stopping the timer in finally means failed queries are timed as well.
			perf.stop();
		}
		return events;
	}

	public FutureEventsResponse getEventRecords(FutureEventsContext eventFilter, BiBusHeader bibusHeader) throws APIException {
		PerfLog perf = SDSLogger.getLogger(JSMCommonCategory.PERF).start(getClass(), SDSLevel.WARN, "CALL");
		FutureEventsResponse response = null;
		try{
			ProcessContext context = new ProcessContext();
			context.setFutureEventsContext(eventFilter);
			context.setBiBusHeader(bibusHeader);
			
	        Iterator matchingHandlers = null;		
	
	        QueryEventSpecification querySpec = eventFilter.getQuerySpecification();
	        Filters filters = querySpec.getFilters();
			// Only a filter whose status equals SUSPENDED selects the suspended chain. Missing
			// filters or a missing status use the normal future-events chain. A null query
			// specification throws NullPointerException at getFilters.
			if(null != filters && null != filters.getStatus() && filters.getStatus().equals(StatusEnum.SUSPENDED))
	        {
	        	 matchingHandlers = SuspendedFutureEventsHandlers.getInstance().getHandlers().iterator();               
	           	
	        }else{
	        	 
	             matchingHandlers = FutureEventsHandlers.getInstance().getHandlers().iterator();    
	        }
	        while(matchingHandlers.hasNext())	{
				final ProcessHandler handler = (ProcessHandler)matchingHandlers.next();
				handler.invoke(context);
			}
		// Response is whatever the chosen handlers stored in the future-events context, which may
		// be null if none set it.
		response = context.getFutureEventsContext().getFutureEventsResponse();
		}
		catch(ProcessHandlerException e){
			throw new APIException(e);
		}finally
		{
			perf.stop();
		}
		return response;
	}
}
