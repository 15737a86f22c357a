/*
 * Replays the future and transient future event lists from the events context through a
 * TaskScheduleEventsHandler, one task at a time. Each list's events are grouped by task id. For
 * every id, the context's task id and current events are set before the schedule handler runs. A
 * failure for one task is logged and stored as an update fault, and the loop moves on to the next
 * task.
 */
package com.norbevia.sds.event.handlers;

import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.HashList;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.core.taskschedule.TaskScheduleEventsHandler;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateFutureEventsHandler implements ProcessHandler {

    @Override
    public void invoke(ProcessContext context) throws ProcessHandlerException {
        EventsContext eventsContext = context.getEventsContext();

        // Index 0 holds the regular future events and index 1 the transient ones; either entry may
        // be null, which the checks below allow for.
        ArrayList<List> events = new ArrayList<List>();
        events.add(eventsContext.getEventList("FUTURE_EVENTS"));
        events.add(eventsContext.getEventList("FUTURE_TRANSIENT_EVENTS"));

        // if all lists are empty, simply return
        // this means that there are no
        // events to process
        boolean isEmpty = true;
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i) != null && events.get(i).size() > 0) {
                isEmpty = false;
            }
        }

        if (isEmpty) {
            return;
        }

        for (int i = 0; i < events.size(); i++) {
            TaskScheduleEventsHandler taskScheduleEventHandler = new TaskScheduleEventsHandler();
            if (events.get(i) == null || events.get(i).size() == 0) {
                continue;
            }

            Iterator iter = events.get(i).iterator();

            // Events are keyed by task id so that all events of one task are handed over together;
            // e.g. events on tasks A, A, B give two calls, A with two events and B with one.
            HashList idList = new HashList();

            while (iter.hasNext()) {
                Event event = (Event) iter.next();
                NCObjectId taskId = event.getEventId().getTaskId();

                idList.put(taskId, event);
            }

            try {
                Iterator keyIter = idList.keySet().iterator();

                while (keyIter.hasNext()) {
                    NCObjectId taskId = (NCObjectId) keyIter.next();
                    try {
                        // The context carries the task id and its events into the schedule
                        // handler, so both are set before the call.
                        context.setTaskId(taskId);

                        List eList = idList.getList(taskId);

                        eventsContext.setEvents((Event[]) eList.toArray(new Event[eList.size()]));

                        // A connection left on the context by the previous task is dropped before
                        // the next call.
                        if (context.hasConnection()) {
                            context.removeConnection();
                        }

                        taskScheduleEventHandler.invoke(context);
                    } catch (ProcessHandlerException e) {
                        SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.RUNTIME);

                        logger.log(SDSLevel.WARN, e);

                        logger.debug(
                                "UpdateFutureEventsHandler.invoke(): Error updating future scheduled event. " + e.getMessage());

                        // Recording the fault instead of rethrowing lets the remaining task ids
                        // still be processed.
                        eventsContext.addUpdateEventFault(e);
                    }
                }
            } finally {
                idList.clear();
            }
        }
    }
}
