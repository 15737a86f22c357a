/*
 * Suspends the events listed under LOCAL_HOLD through the monitor service, acting as the current
 * user, and adds the number the monitor returns to the context's processed count. A monitor
 * failure is logged and stored as a fault on the events context instead of being thrown.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.List;

import jaltevio.services.soap.cm.CMAssistor;

/**
 * Holds (suspends) local events.
 * 
 */
public class HoldEventsHandler implements ProcessHandler
{
	public void invoke(ProcessContext context)
		throws ProcessHandlerException
	{
		EventsContext events_context = context.getEventsContext();
		
		List events = events_context.getEventList("LOCAL_HOLD");
		if (events.size() == 0)
			return;

		CMAssistor cm = new CMAssistor();
		String username = cm.getUserName(context.getUserAccount());
		
		IMonitorService monitor = MonitorService.instance();
	
		int holdCount = 0;
		try
		{
			// The count comes from the monitor's return value, not from the size of the list
			// passed in.
			holdCount = monitor.suspendEvents((Event[])events.toArray(new Event[events.size()]), username);
		}
		catch (MonitorServiceException e)
		{
			ProcessHandlerException phe = new ProcessHandlerException(I18NCode.EVENT_UNABLE_HOLD, e);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, e);
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, phe);
			events_context.addUpdateEventFault(phe);
		}
		// This also runs after a failure and then adds zero, since holdCount keeps its initial
		// value when suspendEvents throws.
		events_context.addToProcessedEventsCount(holdCount);	
	}
}
