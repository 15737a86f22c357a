package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * This class wraps a MonthlySchedule object allowing 
 * for intraday (sub-daily) recurrence.
 */
public class MonthlyScheduleWithIntradayRecurrence extends IntradayRecurrenceSchedule
{
    /**
     * Class constructor used when creating a MonthlySchedule object to have sub-daily recurrence
     * Sets the type of schedule and the time recurrence schedule for the reports
     * 
     * @param scheduleType  ScheduleType object corresponds to one of the types of schedule available to a user
     * @param start         Date object to be used for the origin of the recurrent times
     * @param end           Date to be used as the end of the wrapped monthly schedule
     * @param repeatForever boolean - true if the report is to be run forever on this schedule
     * @param intervalInMonths  int - the number of months between runs
     * @param absoluteDate    boolean - true if schedule is absolute
     * @param dayOfMonth      int     - the day of the month to be scheduled
     * @param dayOfWeekInMonth int    - the ordinal of the weekday in the month to be scheduled
     * @param dayOfWeek        NcDayConstants - day in the week to be scheduled
     * @param tz               TimeZone - the TimeZone for this object
     */
    public MonthlyScheduleWithIntradayRecurrence(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInMonths, boolean absoluteDate, int dayOfMonth, int dayOfWeekInMonth, NcDayConstants dayOfWeek, TimeZone tz, int intradayRecurrenceStart, int intradayRecurrenceEnd, int intradayRecurrenceInterval)
    {
        // call on the parent constructor before doing anything else
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // Now create the wrapped monthly schedule
        m_schedule = new MonthlySchedule(ScheduleType.MONTHLY_SCHEDULE, start, end, repeatForever, intervalInMonths, absoluteDate, dayOfMonth, dayOfWeekInMonth, dayOfWeek, tz);
    }

    /**
     * Constructs this object with a new wrapped MonthlySchedule built from
     * the given values.
     * 
     * @param scheduleType  The type of this schedule
     * @param startDate     The start date of the monthly schedule
     * @param endDate       The end date of the monthly schedule
     * @param repeatForever Boolean indicating whether the schedule runs forever
     * @param isValidSchedule Boolean indicating if the abstracts have valid values
     * @param useDayNumber boolean if the day of month is used
     * @param dayOfMonth     The day of the month to be used in the monthly schedule
     * @param dayOfWeek      The day to be used in the monthly schedule
     * @param dayOfWeekInMonth The ordinal of the weekday in the month to be used in the monthly schedule
     * @param monthOfYear    The month to be used in the monthly schedule
     * @param repeatInterval The number of months between runs
     * @param tz             The time zone to be used for scheduling
     */    
    public MonthlyScheduleWithIntradayRecurrence(
    		ScheduleType scheduleType, 
    		Date startDate, 
    		Date endDate, 
    		boolean 
    		repeatForever, 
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
        // The wrapper gets the caller's scheduleType, but the wrapped schedule is always typed
        // MONTHLY_SCHEDULE; the recurrence values go only to the wrapper.
        super(scheduleType, intradayRecurrenceStart, intradayRecurrenceEnd, intradayRecurrenceInterval);
        // This constructor passes isValidSchedule and useDayNumber straight through and takes
        // dayOfWeek before dayOfWeekInMonth, the reverse of the other constructor's order.
        m_schedule = new MonthlySchedule(ScheduleType.MONTHLY_SCHEDULE, startDate, endDate, repeatForever, isValidSchedule, useDayNumber, dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
    }
    
    /* This method generates a string that represents this schedule, taking
     * into account the time, date, and timezone of the schedule itself 
     * @see jaltevio.scheduling.schedules.ISchedule#getGeneratedDescription(DateTimeFormat, DateTimeFormat)
     */
    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter)
    {
        // build the string that represents the start date and time
        String startDateString = timeFormatter.format(m_schedule.getStartDate())
                                 + " "
                                 + dateFormatter.format(m_schedule.getStartDate());
        // build the string that represents the end date and time 
        String endDateString = "";
        // Schedules that repeat forever get no "until" part, so their end date is never formatted.
        if (!m_schedule.getRepeatForever())
        {
            endDateString = " until " 
                            + timeFormatter.format(m_schedule.getEndDate())
                            + " "
                            + dateFormatter.format(m_schedule.getEndDate());
        }

        // now build the whole string (days of the month or weekdays?)
        String description = null;
        if (m_schedule.getUseDayNumber())
        {
            // Gives text such as "Run <frequency> on 15 day of every 2 month(s) effective <time>
            // <date> until <time> <date>". The day number is printed bare, with no ordinal suffix.
            description = "Run " 
                          + getIntradayFrequencyString()
                          + " on "
                          + m_schedule.getDayOfMonth() 
                          + " day of every "
                          + m_schedule.getRepeatInterval() 
                          + " month(s) effective "
                          + startDateString 
                          + endDateString;
        }
        else
        {
            // The cast reaches a protected helper, which is visible here because both classes
            // share a package. Values other than -1 to 4 print as "unknown".
            String ordinalDayOfWeekInMonth = ( (Schedule)m_schedule ).ordinalDayOfWeekInMonth(m_schedule.getDayOfWeekInMonth());
            // The weekday text comes from the constant's own toString.
            String stringWeekDay = m_schedule.getDayOfWeek().toString();
            description = "Run " 
                          + getIntradayFrequencyString() 
                          + " on the " 
                          + ordinalDayOfWeekInMonth
                          + " " 
                          + stringWeekDay 
                          + " of every "
                          + m_schedule.getRepeatInterval()
                          + " month(s) effective "
                          + startDateString 
                          + endDateString;
        }
        
        // add the time zone to the string as well
        description += " " + getTimeZone().getID();
        
        // The zone ID is always appended last, after the end part, so it also trails descriptions
        // of schedules that repeat forever.
        return description;
    }
}
