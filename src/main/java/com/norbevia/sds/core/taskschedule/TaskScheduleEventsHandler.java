package com.norbevia.sds.core.taskschedule;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.sds.adapter.Duration;
import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.persist.UpdatePersistAction;
import com.norbevia.sds.core.task.TaskScheduleRetrieveHandler;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventTransition;
import com.norbevia.sds.event.EventsContext;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Date;

import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.RunTimeManager;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.ScheduleLink;

/**
 * Applies a batch of event overrides to a task's schedule and validates status transitions. It
 * persists the schedule in a transaction and refreshes the live runtime when an affected event
 * falls at or before the next execution.
 */
public class TaskScheduleEventsHandler implements ProcessHandler {

    private ProcessHandler m_tasScheduleRetrieveHandler = TaskScheduleRetrieveHandler.getInstance();
    private IChainHandler m_persistHandler = new TransactionHandler();

    /**
     * The transaction chain holds one persist step, which updates the task schedule taken from the
     * context.
     */
    public TaskScheduleEventsHandler() {
        // Persist handler for updating the taskschedule object
        m_persistHandler.add(new PersistHandler(new UpdatePersistAction(), new TaskSchedulePersistInfo()));
    }

    public void invoke(ProcessContext context) throws ProcessHandlerException {
        EventsContext eventsContext = context.getEventsContext();
        // Must run first: it loads the task schedule update into the context, and it throws if the
        // task has no single schedule.
        m_tasScheduleRetrieveHandler.invoke(context);
        ITaskSchedule ts = (ITaskSchedule) context.getTaskScheduleUpdate().getObject();
        TimeZone taskScheduleTz = null;
        // Read before any override is applied, so every event in the batch is compared with the
        // next execution as it was at the start.
        Date nextExecution = ts.getNextExecution();
        boolean updateRunTime = false;
        Event[] events = eventsContext.getEvents();
        Date eventDate = null;
        // This user name is recorded with every override change in the batch.
        UserAccountUtil userAccountUtil = new UserAccountUtil(new JobBiBusHeaders(context.getBiBusHeader()));
        String user = userAccountUtil.getUserName();

        for (int i = 0; i < events.length; i++) {
            // Get the time zone of the task schedule to adjust the requested start date if the
            // duration from the previous requested start date is specified.
            if (events[i].duration != null) {
                // The time zone is looked up at most once per batch, and only when some event
                // carries a duration.
                if (taskScheduleTz == null) {
                    taskScheduleTz = getTimeZoneForTaskSchedule(ts);
                }
                updateDuration(events[i], taskScheduleTz);
            }

            // Check for the transition between 2 valid status and if both states are same or not
            eventDate = events[i].getScheduledStartDate();
            EventStatus newStatus = events[i].getStatus();

            // if event does not have status, its just another UpdateFutureEventOOBMessage
            // request. No need to process the state information for this event
            if (newStatus != null) {
                // An event with no stored override, or one whose override has no status, counts as
                // SCHEDULED.
                EventStatus existingStatus = EventStatus.SCHEDULED;
                Event existingEvent = ts.getOverrideEvent(eventDate);
                if ((existingEvent != null) && (existingEvent.getStatus() != null)) {
                    existingStatus = existingEvent.getStatus();
                }

                // A transition to the same status is not validated.
                if (!existingStatus.equals(newStatus)) {
                    try {
                        EventTransition.validate(existingStatus, newStatus);
                    } catch (MonitorServiceException e) {
                        // This is not system exeption or api expection we add fault to the
                        // context and bail out of processing further
                        SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.RUNTIME);
                        logger.log(SDSLevel.WARN, e);
                        logger.debug("UpdateFutureEventsHandler.invoke(): Invalid Event Transition detected.");
                        // Stops the whole batch. Overrides already applied to earlier events stay
                        // in memory only: nothing is persisted, the runtime is not refreshed and
                        // the processed count is not added.
                        eventsContext.addUpdateEventFault(e);
                        return;
                    }
                }
            }

            // Update the event on the task schedule
            ts.updateOverrideEvent(events[i], user);

            // Update runtime env only if the event is due at or before the next execution
            if (nextExecution == null || eventDate.before(nextExecution) || eventDate.equals(nextExecution)) {
                // One qualifying event is enough to refresh the runtime once after persisting. A
                // schedule with no next execution always qualifies.
                updateRunTime = true;
            }
        }
        // Now persist the taskschedule object
        m_persistHandler.invoke(context);

        // Update the Executor's runtime environment
        if (updateRunTime) {
            IRunTimeManager rtm = RunTimeManager.getInstance();
            // Reached only if persistence returned normally; a persistence exception skips the
            // refresh.
            rtm.updateLiveEnvironment(ts, 0);
        }
        // Add the processed events number to Events context
        eventsContext.addToProcessedEventsCount(events.length);
    }

    /**
     * Get the time zone from the associated Schedule.
     * 
     * @param ts Task Schedule object
     * @return timezone
     */
    private TimeZone getTimeZoneForTaskSchedule(ITaskSchedule ts) {
        TimeZone tz = null;

        // Get the associated schedule's timezone
        ScheduleLink[] links = ts.getScheduleLinks();
        // Only the first linked schedule's time zone is used. With no links, or with a schedule
        // that has no time zone, it falls back to TimeZone.getDefault().
        if (links != null && links.length > 0) {
            tz = links[0].getSchedule().getSchedule().getTimeZone();
        }

        // if schedule information is not associated with TS
        if (tz == null) {
            tz = TimeZone.getDefault();
        }

        return tz;
    }

    /**
     * Compute the requested start date from duration
     * 
     * @param event
     * @param tz
     */
    private void updateDuration(Event event, TimeZone tz) {
        Duration duration = new Duration(event.duration);
        Calendar cal = Calendar.getInstance(tz);
        // The scheduled start is the base. The result goes to the requested start, and the
        // scheduled start is left unchanged.
        cal.setTime(event.getScheduledStartDate());
        // Calendar fields: 1 year, 2 month, 3 week of year, 5 day, 11 hour of day, 12 minute, 13 second
        cal.add(1, duration.getYears());
        cal.add(2, duration.getMonths());
        cal.add(3, duration.getWeeks());
        cal.add(5, duration.getDays());
        cal.add(11, duration.getHours());
        cal.add(12, duration.getMinutes());
        cal.add(13, duration.getSeconds());
        event.setRequestedStartDate(cal.getTime());
        // Clear the duration once it has been applied
        event.duration = null;
    }

}
