/*
 * Releases the events that an earlier sort step placed in the "LOCAL_RELASE" list by passing them
 * to the monitor service under the caller's user name, then adds the number released to the
 * context's processed-events count. A monitor-service failure is stored as an update fault on the
 * context instead of being thrown.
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

public class ReleaseEventsHandler implements ProcessHandler
{


	@Override
	public void invoke(ProcessContext ctx) throws ProcessHandlerException
	{
		EventsContext eventsContext = ctx.getEventsContext();

		// This key must match the one SortEventsHandler fills exactly, or no events are ever found
		// to release.
		List events = eventsContext.getEventList("LOCAL_RELASE");
		if (events.size() == 0)
		{
			return;
		}
		int releaseCount = 0;
		CMAssistor assistor = new CMAssistor();
		String userName = assistor.getUserName(ctx.getUserAccount());
		IMonitorService service = MonitorService.instance();
                try
                {
                    Event[] eventArray = new Event[events.size()];
                    releaseCount = service.releaseEvents((Event[])events.toArray(eventArray), userName);
                }
		catch (MonitorServiceException e)
		{
			SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.RUNTIME);
			logger.log(SDSLevel.ERROR, e);
			// invoke still returns normally here, so releaseCount stays 0 and adds nothing to the
			// count.
			eventsContext.addUpdateEventFault(new ProcessHandlerException(I18NCode.EVENT_UNABLE_RELEASE, e));
		}
		eventsContext.addToProcessedEventsCount(releaseCount);
	}
}
