package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * This class wraps a YearlySchedule object allowing
 * for intraday (sub-daily) recurrence.
 */
public class YearlyScheduleWithIntradayRecurrence extends IntradayRecurrenceSchedule
{
    /**
     * Class constructor used when creating a YearlySchedule object to have sub-daily recurrence
     *
     * @param scheduleType     ScheduleType of this schedule
     * @param start            Date object to be used for the origin of the recurrent times
     * @param end              Date to be used as the end of the wrapped yearly schedule
     * @param repeatForever    boolean - true if the report is to be run forever on this schedule
     * @param intervalInMonths int - the number of months between runs: 12 for every year
     * @param absoluteDate     boolean - true if schedule is absolute
     * @param dayOfMonth       int - the day of the month to be scheduled
     * @param dayOfWeekInMonth int - the ordinal of the weekday in the month to be scheduled
     * @param dayOfWeek        NcDayConstants - day in the week to be scheduled
     * @param monthOfYear      NcMonthConstants - the month to be scheduled
     * @param tz               TimeZone - the TimeZone for this object
     */
    public YearlyScheduleWithIntradayRecurrence(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInMonths, boolean absoluteDate, int dayOfMonth, int dayOfWeekInMonth, NcDayConstants dayOfWeek, NcMonthConstants monthOfYear, TimeZone tz, int intradayRecurrenceStart, int intradayRecurrenceEnd, int intradayRecurrenceInterval)
    {
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // The wrapped schedule is always YEARLY_SCHEDULE; scheduleType goes only to this wrapper.
        // The YearlySchedule constructor works out validity from its rules.
        m_schedule = new YearlySchedule(ScheduleType.YEARLY_SCHEDULE, start, end, repeatForever, intervalInMonths, absoluteDate, dayOfMonth, dayOfWeekInMonth, dayOfWeek, monthOfYear, tz);
    }

    /**
     * Constructs this object with a new wrapped YearlySchedule built from the given (stored) values.
     */
    public YearlyScheduleWithIntradayRecurrence(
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
        // Here validity is the stored isValidSchedule, not recomputed.
        m_schedule = new YearlySchedule(ScheduleType.YEARLY_SCHEDULE, startDate, endDate, repeatForever, isValidSchedule, useDayNumber, dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter)
    {
        String startDateString = timeFormatter.format(m_schedule.getStartDate())
                                 + " "
                                 + dateFormatter.format(m_schedule.getStartDate());
        String endDateString = "";
        // The end is shown only when not repeating forever. This matches YearlySchedule, where the
        // end date bounds runs only then.
        if (!m_schedule.getRepeatForever())
        {
            endDateString = " until "
                            + timeFormatter.format(m_schedule.getEndDate())
                            + " "
                            + dateFormatter.format(m_schedule.getEndDate());
        }

        String description = null;
        // The two branches follow the day rule: a day number, or the ordinal weekday of the month.
        if (m_schedule.getUseDayNumber())
        {
            // The interval is shown in whole years from the months. 24 reads "every 2 year(s)",
            // and anything under 24 reads "every 1 year(s)".
            description = "Run "
                          + getIntradayFrequencyString()
                          + " on "
                          + m_schedule.getMonthOfYear()
                          + " "
                          + m_schedule.getDayOfMonth()
                          + " every "
                          + ((YearlySchedule) m_schedule).getIntervalInYears()
                          + " year(s) effective "
                          + startDateString
                          + endDateString;
        }
        else
        {
            // Both constructors set m_schedule to a YearlySchedule, so this cast and the interval
            // casts hold for objects built by them.
            String ordinalDayOfWeekInMonth = ( (Schedule)m_schedule ).ordinalDayOfWeekInMonth(m_schedule.getDayOfWeekInMonth());
            description = "Run "
                          + getIntradayFrequencyString()
                          + " on the "
                          + ordinalDayOfWeekInMonth
                          + " "
                          + m_schedule.getDayOfWeek()
                          + " of "
                          + m_schedule.getMonthOfYear()
                          + " every "
                          + ((YearlySchedule) m_schedule).getIntervalInYears()
                          + " year(s) effective "
                          + startDateString
                          + endDateString;
        }

        // The zone is appended once, after either branch.
        description += " " + getTimeZone().getID();

        return description;
    }
}
