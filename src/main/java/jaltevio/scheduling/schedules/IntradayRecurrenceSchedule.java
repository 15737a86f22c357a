package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.TimeZone;

import java.io.Serializable;
import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Base class of the schedules with intraday (sub-daily) recurrence. It wraps a daily, weekly,
 * monthly or yearly schedule, which gives the days to run on. On each of those days the schedule
 * runs from the intraday recurrence start to the intraday recurrence end (seconds after midnight,
 * wall-clock time in the schedule's time zone), every intraday recurrence interval seconds.
 * Runs before the start date or after the end date (inclusive) of the wrapped schedule are dropped.
 */
public abstract class IntradayRecurrenceSchedule implements ISchedule, ScheduleConstants, Serializable
{
    static final long serialVersionUID = 70009003L;

    protected ScheduleType m_scheduleType;
    protected ISchedule m_schedule;              // the wrapped schedule giving the days to run on

    protected int m_intraday_recurrence_start;    // seconds after midnight of the first run of a day
    protected int m_intraday_recurrence_end;      // seconds after midnight after which a day has no more runs
    protected int m_intraday_recurrence_interval; // seconds between the runs of a day

    /**
     * Constructor used by the subclasses, which then create the wrapped schedule.
     * @param scheduleType               the type of this schedule
     * @param intradayRecurrenceStart    seconds after midnight of the first run of a day
     * @param intradayRecurrenceEnd      seconds after midnight of the last possible run of a day
     * @param intradayRecurrenceInterval seconds between runs
     */
    protected IntradayRecurrenceSchedule(ScheduleType scheduleType, int intradayRecurrenceStart, int intradayRecurrenceEnd, int intradayRecurrenceInterval)
    {
        m_scheduleType = scheduleType;
        m_intraday_recurrence_start = intradayRecurrenceStart;
        m_intraday_recurrence_end = intradayRecurrenceEnd;
        m_intraday_recurrence_interval = intradayRecurrenceInterval;
    }

    public int getIntradayRecurrenceStart() { return m_intraday_recurrence_start; }
    public int getIntradayRecurrenceEnd() { return m_intraday_recurrence_end; }
    public int getIntradayRecurrenceInterval() { return m_intraday_recurrence_interval; }

    private boolean hasValidIntradayRules()
    {
        // A positive interval keeps getFirstRunAfter's loop finite. End equal to start gives one
        // run per day. End is not capped at one day, so a window may pass midnight.
        return m_intraday_recurrence_interval > 0
               && m_intraday_recurrence_start >= 0
               && m_intraday_recurrence_start <= m_intraday_recurrence_end;
    }

    /**
     * Finds the first run day of the wrapped schedule from the day before d on (a window ending
     * after midnight runs on the next day), and returns the first run of that day's window after d,
     * going on to the next run day when the window has no run left.
     */
    public Date getNextExecute(Date d)
    {
        if (d == null || !hasValidIntradayRules())
        {
            return null;
        }
        Date startDate = m_schedule.getStartDate();
        // runs are on or after the start date
        Date after = d.before(startDate) ? new Date(startDate.getTime() - MILLISECOND) : d;

        Calendar day = Calendar.getInstance(getTimeZone());
        day.setTime(after);
        day.add(5, -1);     // day of month
        // Only the day of the wrapped schedule's run is used. Its time is reset to midnight below.
        Date runDay = m_schedule.getNextExecuteInclusive(getMidnight(day));
        // Ends with null once the wrapped schedule has no further run day, for example past its
        // end date.
        while (runDay != null)
        {
            day.setTime(runDay);
            Date run = getFirstRunAfter(getMidnight(day), after);
            if (run != null)
            {
                // The end date is inclusive: a run exactly at the end date is kept.
                if (!getRepeatForever() && getEndDate() != null && run.after(getEndDate()))
                {
                    return null;
                }
                return run;
            }
            // Search again from the day after the run day, since that day's window had no run
            // after 'after'.
            day.add(5, 1);
            runDay = m_schedule.getNextExecuteInclusive(getMidnight(day));
        }
        return null;
    }

    public Date getNextExecuteInclusive(Date d)
    {
        if (d == null)
        {
            return null;
        }
        // Moving back one millisecond turns "strictly after" into "on or after", given millisecond
        // resolution. A run exactly at d is returned.
        return getNextExecute(new Date(d.getTime() - MILLISECOND));
    }

    /**
     * Sets the calendar to midnight of its day.
     * @return midnight of the calendar's day
     */
    private Date getMidnight(Calendar day)
    {
        // Calendar fields: 11 hour of day, 12 minute, 13 second, 14 millisecond
        day.set(11, 0);
        day.set(12, 0);
        day.set(13, 0);
        day.set(14, 0);
        return day.getTime();
    }

    /**
     * @return the earliest run of the window of the day starting at midnight that is after the given date,
     *         or null if there is none
     */
    private Date getFirstRunAfter(Date midnight, Date after)
    {
        // The wrapped schedule must be a Schedule subclass, otherwise this cast throws
        // ClassCastException. keepWallClock needs a Schedule.
        Schedule schedule = (Schedule) m_schedule;
        long savings = getTimeZone().getDSTSavings();
        long interval = m_intraday_recurrence_interval * MILLISINSECOND;
        long first = midnight.getTime() + m_intraday_recurrence_start * MILLISINSECOND;
        // the DST correction moves a run by at most one saving either way: start one saving and one run early,
        // and stop when no later run can be earlier than the one found (a time skipped by the change runs later)
        long k = Math.max(0, Math.floorDiv(after.getTime() - savings - first, interval) - 1);
        Date found = null;
        // The bound is inclusive in seconds after midnight. A 09:00 to 17:00 window every 30
        // minutes ends with a 17:00 run. k is long, so k * interval does not overflow int.
        for (; m_intraday_recurrence_start + k * m_intraday_recurrence_interval <= m_intraday_recurrence_end; k++)
        {
            long naive = first + k * interval;
            // A later naive time minus one saving that is past 'found' cannot be corrected to
            // before it, so the search can stop.
            if (found != null && naive - savings > found.getTime())
            {
                break;
            }
            Date run = DailySchedule.keepWallClock(schedule, midnight, new Date(naive));
            // Keeps the earliest run rather than the first one met, because corrections near a DST
            // change can reorder runs.
            if (run.after(after) && (found == null || run.before(found)))
            {
                found = run;
            }
        }
        return found;
    }

    /**
     * @return the intraday recurrence as text, e.g. "every 30 minute(s) from 09:00:00 to 17:00:00"
     */
    protected String getIntradayFrequencyString()
    {
        String every;
        // Uses the largest whole unit. 7200 gives "2 hour(s)", 5400 gives "90 minute(s)" and 45
        // gives "45 second(s)".
        if (m_intraday_recurrence_interval % 3600 == 0)
        {
            every = (m_intraday_recurrence_interval / 3600) + " hour(s)";
        }
        else if (m_intraday_recurrence_interval % 60 == 0)
        {
            every = (m_intraday_recurrence_interval / 60) + " minute(s)";
        }
        else
        {
            every = m_intraday_recurrence_interval + " second(s)";
        }
        return "every " + every
               + " from " + getTimeOfDayString(m_intraday_recurrence_start)
               + " to " + getTimeOfDayString(m_intraday_recurrence_end);
    }

    private String getTimeOfDayString(int seconds)
    {
        // Example: 30600 gives "08:30:00". Values of a day or more show hours of 24 or above, so
        // 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public ScheduleType getType() { return m_scheduleType; }
    /**
     * Valid only when both the wrapped schedule and the intraday rules are valid.
     */
    public boolean getScheduleValid() { return m_schedule.getScheduleValid() && hasValidIntradayRules(); }

    public Date getStartDate() { return m_schedule.getStartDate(); }
    public Date getEndDate() { return m_schedule.getEndDate(); }
    public Calendar getEndAt() { return m_schedule.getEndAt(); }
    public boolean getRepeatForever() { return m_schedule.getRepeatForever(); }
    public boolean getUseDayNumber() { return m_schedule.getUseDayNumber(); }
    public int getDayOfMonth() { return m_schedule.getDayOfMonth(); }
    public NcDayConstants getDayOfWeek() { return m_schedule.getDayOfWeek(); }
    public int getDayOfWeekInMonth() { return m_schedule.getDayOfWeekInMonth(); }
    public NcMonthConstants getMonthOfYear() { return m_schedule.getMonthOfYear(); }
    public int getRepeatInterval() { return m_schedule.getRepeatInterval(); }
    public TimeZone getTimeZone() { return m_schedule.getTimeZone(); }
}
