package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * This class wraps a DailySchedule object allowing
 * for intraday (sub-daily) recurrence.
 */
public class DailyScheduleWithIntradayRecurrence extends IntradayRecurrenceSchedule
{
    /**
     * Class constructor used when creating a DailySchedule object to have sub-daily recurrence
     *
     * @param scheduleType   ScheduleType of this schedule
     * @param start          Date object to be used for the origin of the recurrent times
     * @param end            Date to be used as the end of the wrapped daily schedule
     * @param repeatForever  boolean - true if the report is to be run forever on this schedule
     * @param intervalInDays int - the number of days between runs
     * @param tz             TimeZone - the TimeZone for this object
     */
    public DailyScheduleWithIntradayRecurrence(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInDays, TimeZone tz, int intradayRecurrenceStart, int intradayRecurrenceEnd, int intradayRecurrenceInterval)
    {
        // The superclass only stores the intraday fields. m_schedule is null until the next line,
        // so nothing here may call the getters that delegate to it, such as getTimeZone.
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // The wrapped schedule is always a DAILY_SCHEDULE whatever scheduleType is passed.
        // scheduleType is this wrapper's own type. The wrapped schedule's start and end bound the
        // intraday runs.
        m_schedule = new DailySchedule(ScheduleType.DAILY_SCHEDULE, start, end, repeatForever, intervalInDays, tz);
    }

    /**
     * Constructs this object with a new wrapped DailySchedule built from the given (stored) values.
     */
    public DailyScheduleWithIntradayRecurrence(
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
            TimeZone tz,
            int intradayRecurrenceStart,
            int intradayRecurrenceEnd,
            int intradayRecurrenceInterval)
    {
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // The stored validity flag goes to the wrapped schedule. getScheduleValid still also
        // checks the intraday rules.
        m_schedule = new DailySchedule(ScheduleType.DAILY_SCHEDULE, startDate, endDate, repeatForever, isValidSchedule, useDayNumber, dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter)
    {
        // Unlike DailySchedule's description, the time comes before the date here.
        String startDateString = timeFormatter.format(m_schedule.getStartDate())
                                 + " "
                                 + dateFormatter.format(m_schedule.getStartDate());
        String endDateString = "";
        // The end date appears only when the schedule does not repeat forever.
        if (!m_schedule.getRepeatForever())
        {
            endDateString = " until "
                            + timeFormatter.format(m_schedule.getEndDate())
                            + " "
                            + dateFormatter.format(m_schedule.getEndDate());
        }
        // Example: "Run every 30 minute(s) from 09:00:00 to 17:00:00 every 1 day(s) effective ..."
        // followed by the time zone ID.
        return "Run "
               + getIntradayFrequencyString()
               + " every "
               + m_schedule.getRepeatInterval()
               + " day(s) effective "
               + startDateString
               + endDateString
               + " " + getTimeZone().getID();
    }
}
