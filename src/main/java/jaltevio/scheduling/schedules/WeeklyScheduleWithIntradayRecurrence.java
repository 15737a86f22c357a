package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * This class wraps a WeeklySchedule object allowing
 * for intraday (sub-daily) recurrence.
 */
public class WeeklyScheduleWithIntradayRecurrence extends IntradayRecurrenceSchedule
{
    /**
     * Class constructor used when creating a WeeklySchedule object to have sub-daily recurrence
     *
     * @param scheduleType    ScheduleType of this schedule
     * @param start           Date object to be used for the origin of the recurrent times
     * @param end             Date to be used as the end of the wrapped weekly schedule
     * @param repeatForever   boolean - true if the report is to be run forever on this schedule
     * @param intervalInWeeks int - the number of weeks between the weeks that run
     * @param daysOfWeek      int - bitmap of the days of the week to run on (ScheduleConstants SUNDAY ... SATURDAY)
     * @param tz              TimeZone - the TimeZone for this object
     */
    public WeeklyScheduleWithIntradayRecurrence(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInWeeks, int daysOfWeek, TimeZone tz, int intradayRecurrenceStart, int intradayRecurrenceEnd, int intradayRecurrenceInterval)
    {
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // The wrapped schedule is always WEEKLY_SCHEDULE; scheduleType goes only to this wrapper.
        // The WeeklySchedule constructor works out validity from its rules.
        m_schedule = new WeeklySchedule(ScheduleType.WEEKLY_SCHEDULE, start, end, repeatForever, intervalInWeeks, daysOfWeek, tz);
    }

    /**
     * Constructs this object with a new wrapped WeeklySchedule built from the given (stored) values.
     */
    public WeeklyScheduleWithIntradayRecurrence(
            ScheduleType scheduleType,
            Date startDate,
            Date endDate,
            boolean repeatForever,
            boolean isValidSchedule,
            boolean useDayNumber,
            int dayOfMonth,
            NcDayConstants dayOfWeek,
            int dayOfWeekInMonth,
            NcMonthConstants monthOfYear,
            int repeatInterval,
            int daysOfWeek,
            TimeZone tz,
            int intradayRecurrenceStart,
            int intradayRecurrenceEnd,
            int intradayRecurrenceInterval)
    {
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // Here validity is the stored isValidSchedule, not recomputed.
        m_schedule = new WeeklySchedule(ScheduleType.WEEKLY_SCHEDULE, startDate, endDate, repeatForever, isValidSchedule, useDayNumber, dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, daysOfWeek, tz);
    }

    public int getDaysOfWeek()
    {
        // Both constructors set m_schedule to a WeeklySchedule, so the cast holds for objects
        // built by them.
        return ((WeeklySchedule) m_schedule).getDaysOfWeek();
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter)
    {
        // Start and end both carry a time as well as a date here.
        String startDateString = timeFormatter.format(m_schedule.getStartDate())
                                 + " "
                                 + dateFormatter.format(m_schedule.getStartDate());
        String endDateString = "";
        // The end is shown only when not repeating forever. This matches WeeklySchedule, where the
        // end date bounds runs only then.
        if (!m_schedule.getRepeatForever())
        {
            endDateString = " until "
                            + timeFormatter.format(m_schedule.getEndDate())
                            + " "
                            + dateFormatter.format(m_schedule.getEndDate());
        }
        // The wrapped schedule's repeat interval counts weeks; for example, 2 reads "of every 2
        // week(s)".
        return "Run "
               + getIntradayFrequencyString()
               + " on "
               + ((WeeklySchedule) m_schedule).getDaysString()
               + " of every "
               + m_schedule.getRepeatInterval()
               + " week(s) effective "
               + startDateString
               + endDateString
               + " " + getTimeZone().getID();
    }
}
