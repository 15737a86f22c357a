package com.norbevia.sds.event.handlers;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.serverinst.SDSInstance;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.util.HistoryHelper;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.Date;

/**
 * The SortEventsHandler sorts events details into the various context events
 * lists e.g. FUTURE_EVENTS, LOCAL_HOLD, etc.
 */
public class SortEventsHandler implements ProcessHandler 
{


	/**
	 * Sorts events received from request into various categories. Event sorting
	 * takes into account event cancellation, hold, release and override
	 * request types. The following event request detail categories are
	 * supported: "FUTURE_EVENTS", "NON_LOCAL_EVENTS", "LOCAL_CANCEL",
	 * "LOCAL_HOLD", "LOCAL_RELASE", "ORPHANED_EVENTS". Each category will be
	 * handled accordingly in subsequent event handlers.
	 *
	 * @param ctx ProcessContext the Process context of this config.
	 *
	 */
	@Override
	public void invoke(ProcessContext ctx) throws ProcessHandlerException
	{		
		// Retrieve events context where original event request data is kept.
		EventsContext eventsContext = ctx.getEventsContext();
		
		// Retrieval of this date is critical for event sorting
		Date now = new java.util.Date();

		// Get event request from query data from the event context.
                Event[] allEvents = eventsContext.getEvents();
		
		// The lists are replaced on every call. These keys, including "LOCAL_RELASE", must match
		// what later handlers read.
		eventsContext.setEventList("FUTURE_EVENTS",new ArrayList());
		eventsContext.setEventList("NON_LOCAL_EVENTS", new ArrayList());
		eventsContext.setEventList("LOCAL_CANCEL", new ArrayList());
		eventsContext.setEventList("LOCAL_HOLD", new ArrayList());
		eventsContext.setEventList("LOCAL_RELASE", new ArrayList());
		eventsContext.setEventList("ORPHANED_EVENTS", new ArrayList());
		for (int i = 0; i < allEvents.length; i++)
		{
			Event event = allEvents[i];
			// A rejected status throws and ends the loop, leaving earlier events sorted and later
			// ones unsorted.
			assertStatus(event.getStatus());
			if (event.getEventId().getTaskId() != null)
			{
				// Events with a task id that are overrides or start after now go to FUTURE_EVENTS
				// without a persisted-task lookup. For example, a start at 15:00 with now at 14:00
				// counts as future. Events without a task id always go through processEvent.
				if (event.isOverride() || event.getScheduledStartDate().after(now))
				{
					eventsContext.getEventList("FUTURE_EVENTS").add(event);
					continue;
				}
			}
			processEvent(eventsContext, event);
		}
	}
	
	private boolean processEvent(EventsContext context, Event event) throws ProcessHandlerException
	{
		boolean isLocal = false; //missing is ok
		TaskRecord task = null;
                TaskStateRecord state = null;
                try {
                  // Lookup errors are printed and ignored. The task stays null, and the event is
                  // handled as not running.
                  task = TaskPersistLayer.getTaskFromEventId(event.getEventId().toXMLString());
                  state = TaskPersistLayer.getTaskStateFromEventId(event.getEventId().toXMLString());
                } catch (TaskPersistLayerException e1) {
                  e1.printStackTrace();
                }
		
                EventStatus curStatus;
                if (task == null) {
                  curStatus = HistoryHelper.getHistoryStatus(event.getEventId());
                }
                else {
                  curStatus = state != null ? TaskStatus.mapStatus(state.status) : null;
                }
		
		SDSInstanceManager sdsInstanceManager = SDSInstanceManager.getInstance();		

		if(task != null){  //we have something running
			SDSInstance thisSDSInstance = sdsInstanceManager.getThisInstance();
			// A task with no instance id counts as local; only a different instance guid makes it
			// non-local.
			if (task.getSdsInstanceId()!= null && !task.getSdsInstanceId().equals(thisSDSInstance.getGuid())){
				isLocal = false; 
			} else {
				isLocal = true;
			}
			if (isLocal){
				// Only cancelled, purged or terminated, suspended, and pending statuses are routed
				// for a local task. Any other status is added to no list.
				if (event.getStatus().equals(EventStatus.CANCELLED) || event.getStatus().equals(EventStatus.PURGED)||
						event.getStatus().equals(EventStatus.TERMINATED)){
					context.getEventList("LOCAL_CANCEL").add(event);
				} else if (event.getStatus().equals(EventStatus.SUSPENDED)){
					context.getEventList("LOCAL_HOLD").add(event);
				} else if (event.getStatus().equals(EventStatus.PENDING)){
					context.getEventList("LOCAL_RELASE").add(event);
				} 

			} else {
				// non locally run.
				context.getEventList("NON_LOCAL_EVENTS").add(event);
			}
		} else {
                  // With no task record and no history status, the event is dropped silently: it
                  // goes to no list and raises no fault.
                  if (curStatus != null) { 
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("SortEventsHandler.isLocal(): No current running event found with ID [" + event.getEventId().toXMLString() +"].");
                        curStatus = HistoryHelper.getHistoryStatus(event.getEventId()); 
			// A run that already succeeded cannot change state, so a fault is recorded rather than
			// thrown. Any other history status marks the event as orphaned.
			if (EventStatus.SUCCEEDED.isEqualTo(curStatus)){
				I18NCode eventStatusCode = event.getStatus()!=null? event.getStatus().statusMsgCode(): null;
				ProcessHandlerException phe = new ProcessHandlerException(I18NCode.EVENT_ILLEGAL_TRANS,
						new Object[] { curStatus.statusMsgCode(), eventStatusCode });
				context.addUpdateEventFault(phe);
			} else {
		      		context.getEventList("ORPHANED_EVENTS").add(event);
			}
                  }
		}
		
		return isLocal;
	}

		
	/**
	 * Asserts if status is valid or not.
	 * @param status the EventStatus given at the event status update.
	 * @throws ProcessHandlerException if the status is null or the status of the event is "FAILED", 
	 * "EXECUTING" or "SUCCEEDED". There is the given reason why exception was thrown.
	 */
	private void assertStatus(EventStatus status) throws ProcessHandlerException
	{
		if (status == null){
			   SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("SortEventsHandler.assertStatus(EventStatus : null) - User cannot update status to null!");
			   throw new ProcessHandlerException(I18NCode.EVENT_UPDATE_ERROR);
		}
		
		// Callers may not set FAILED, EXECUTING or SUCCEEDED. The status name travels in the
		// nested exception given as the cause.
		if (status.isEqualTo(EventStatus.FAILED) ||
				status.isEqualTo(EventStatus.EXECUTING) ||
				status.isEqualTo(EventStatus.SUCCEEDED)) {
			String statusString = status.statusName();
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("SortEventsHandler.assertStatus(EventStatus : " 
					+ statusString + ") - User cannot update status to  " + statusString + "!");
			ProcessHandlerException phe = new ProcessHandlerException(I18NCode.EVENT_ILLEGAL_TARGET_TRANS,
	                                                                    new String[]{ status.statusName() });

			throw new ProcessHandlerException(I18NCode.EVENT_UPDATE_ERROR, phe);
		}
	}
}
