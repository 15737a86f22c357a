package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.io.Serializable;
import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  This abstract class is used as the base class for all schedule types
 *  It contains all of the required basic member variables
 */
public abstract class Schedule implements ISchedule, ScheduleConstants, Serializable {

    /**
     * Schedule, ScheduleType and ScheduleTypeException share this value. Changing it stops stored
     * serialized instances from being read back.
     */
    static final long serialVersionUID = 70009003L;

    /* ==============================================================================================
     * DATA MEMBERS
     * ==============================================================================================
     */
    public static final Logger logger = LogManager.getLogger(Schedule.class.getName());

    protected ScheduleType m_scheduleType;

    protected Date m_start_date;             // The date and time (inclusive) to start executing schedule
    protected Date m_end_date;               // The last date/time (inclusive) that a job should be executed.
    protected boolean m_repeat_forever;      // If the job is to be continually run
    /**
     * The full constructor sets this from its argument. The shorter constructor never sets it, so
     * schedules built that way stay invalid until setScheduleValid(true) is called.
     */
    protected boolean m_is_valid_schedule = false; // should always init to false; set to true after validation test
    // if true, will use day number (day 15 of month)
    // if false, will use day week ( 3rd Sunday of month, Last Wednesday)
    protected boolean m_use_day_number;

    protected int m_day_of_month;                // The day of the month to run schedule.
    protected NcDayConstants m_day_of_week;      // Sunday, Monday, Thursday, etc.
    protected int m_day_of_week_in_month;        // 1st Monday, 2nd Monday, etc.
    protected NcMonthConstants m_month_of_year;  // The month of the year, January, February, etc.

    /**
     * The shorter constructor fixes this at 1.
     */
    protected int m_repeat_interval;            // Interval, starting from 1, if weekly then weeks, etc

    private TimeZone m_timeZone;


    /* ==============================================================================================
     * CONSTRUCTORS
     * ==============================================================================================
     */
    /**
     * Constructor - used by subclasses.  Initialises variables pertinant to all schedules.
     * @param scheduleType
     * @param startDate
     * @param endDate
     * @param repeatForever
     * @param isValidSchedule
     * @param useDayNumber
     * @param dayOfMonth
     * @param dayOfWeek
     * @param dayOfWeekInMonth
     * @param monthOfYear
     * @param repeatInterval
     * @param tz
     */
    protected Schedule(ScheduleType scheduleType,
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
                       TimeZone tz) {

        // Every value is copied as given. Nothing is checked or derived from the start date,
        // except that a null zone becomes GMT.
        m_scheduleType = scheduleType;
        setStartDate (startDate);
        setEndDate (endDate);
        setRepeatForever (repeatForever);
        setScheduleValid (isValidSchedule);
        setUseDayNumber (useDayNumber);
        setDayOfMonth (dayOfMonth);
        setDayOfWeek (dayOfWeek);
        setDayOfWeekInMonth (dayOfWeekInMonth);
        setMonthOfYear (monthOfYear);
        setRepeatInterval (repeatInterval);
        setTimeZone (tz);
    }

    /**
     * Constructor to be used when creating a new Schedule (which most likely is a subtype)
     * @param scheduleType
     * @param start
     * @param end
     * @param repeatForever
     * @param tz
     */
    protected Schedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, TimeZone tz) {
        // The day fields and the month are not taken from arguments here; initialiseStartDate
        // derives them from the start date.
        m_scheduleType = scheduleType;
        m_repeat_forever = repeatForever;
        m_repeat_interval = 1;
        m_use_day_number = true;

        // initialiseStartDate reads m_timeZone, so the zone must be set first. Otherwise the day
        // fields would be computed without the schedule's zone.
        setTimeZone (tz);   // set before we call initialiseStartDate
        initialiseStartDate (start);
        initialiseEndDate (end, repeatForever);
    }

    /**
     * Initialises the class attribute for the start date.
     * Note that we initialise all the day stuff (day of month, week, etc.) base on the start date passed in
     * @param start
     */
    private void initialiseStartDate(Date start) {
        // The fields are read in the schedule's zone, so a start instant that falls on a different
        // calendar day elsewhere yields different values. Example: a start on Tuesday the 15th
        // gives day 15, a Tuesday, and week-in-month (15-1)/7+1 = 3, the third Tuesday.
        Calendar executeFirst = Calendar.getInstance (m_timeZone);
        executeFirst.setTime (start);
        m_day_of_month = executeFirst.get(5);                                  // day of month
        m_day_of_week_in_month = executeFirst.get (8);                         // day of week in month
        m_day_of_week = NcDayConstants.getDay (executeFirst.get(7));           // day of week
        m_month_of_year = NcMonthConstants.getMonth (executeFirst.get(2));     // month
        m_start_date = start;
    }

    /**
     * Initialises the member data relating to the end date
     * @param endDate
     * @param repeatForever
     */
    private void initialiseEndDate(Date endDate, boolean repeatForever) {
        // For forever schedules the end date stays null and the argument is ignored, so getEndAt
        // returns null.
        if (!repeatForever) {
            m_end_date = endDate;
        }
    }
    
    /* ==============================================================================================
     * ABSTRACT METHODS
     * ==============================================================================================
     */

    public abstract String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter);


    /* ==============================================================================================
     *
     * PUBLIC METHODS
     *
     * ==============================================================================================
     */

    /**
     * Returns the start date as a calendar in this schedule's time zone.
     * @return
     */
    public Calendar getExecuteFirst() {
        Calendar executeFirst = Calendar.getInstance (getTimeZone());
        executeFirst.setTime (getStartDate ());
        return executeFirst;
    }

    public Calendar getEndAt() {
        Calendar endAt = null;
        // A null end date yields a null calendar, so callers must check for it.
        if (m_end_date != null) {
            endAt = Calendar.getInstance (m_timeZone);
            endAt.setTime (m_end_date);
        }
        return endAt;
    }

    public boolean getRepeatForever() {return m_repeat_forever;}


    /**
     * This method will return the next schedule execution date/time after the
     * date/time passed in as a paramater.  It will not attempt to recalculate
     * subsequent dates.
     * It must be implemented by subclasses.
     *
     * @param d parameter date/time which will be used to find the next
     *          execution date/time
     * @return the next schedule execution date after date 'd'
     *
     */

    public abstract Date getNextExecute(Date d);

    /**
     * This method will behave the same way as getNextExecute, however, the next
     * scheduled execution date returned may also be equal to the date/time passed
     * in as a parameter, since the search starts 1ms before it.
     *
     * @param d paramter date/time on or after which the next schedule execution is retrieved
     * @return the next schedule execution date on or after parameter date
     */

    public Date getNextExecuteInclusive(Date d) {
        // If NULL is passed in then there are no execute dates on or after NULL,
        // probably because we're getting the next execute date from a date past the end day.
        if (d == null)
            return null;

        // Now we want to get the execute date after (d - 1 ms)
        Date adjustedDate = new Date(d.getTime()-MILLISECOND);
        // For example, d at 10:00:00.000 searches after 09:59:59.999, so a run exactly at d is
        // returned. This relies on getNextExecute being strictly "after".
        return getNextExecute(adjustedDate);
    }

    /**
     * Sets whether the schedule is in a valid state or not.  Once a properly constructed schedule object
     * is created, setScheduleValid should be called with argument TRUE.
     * No exceptions are thrown in the constructors or any methods if an invalid schedule is instantiated.
     * To check the state of this object, getScheduleValid() must be called.
     * @param valid true if of state is correct, false otherwise
     */
    protected void setScheduleValid(boolean valid) {
        m_is_valid_schedule = valid;
    }

    /**
     * getScheduleValid
     *
     * Returns true if the schedule information is considered valid; false otherwise.
     */
    public boolean getScheduleValid() {
        return m_is_valid_schedule;
    }

    /**
     * Gets a string representation of a single integer in the range 1 to 4, or -1.
     * It is used to get a string representation of the day in month object value.
     * @param dayOfWeekInMonth
     */
    protected String ordinalDayOfWeekInMonth(int dayOfWeekInMonth) {
        // Only -1 and 1 to 4 have words; 0, 5 and any other value give "unknown" rather than an
        // exception.
        switch (dayOfWeekInMonth) {
        case -1: return "last";
        case 1: return "first";
        case 2: return "second";
        case 3: return "third";
        case 4: return "fourth";
        }
        return "unknown";
    }


    /**
     * Gets a string representation of a single integer month (0 to 11).
     * January is 0.
     * @param monthOfYear
     */
    protected String stringMonthOfYear(int monthOfYear) {
        // The month is zero-based, so 12 or -1 gives "unknown".
        switch (monthOfYear) {
        case 0: return "January";
        case 1: return "February";
        case 2: return "March";
        case 3: return "April";
        case 4: return "May";
        case 5: return "June";
        case 6: return "July";
        case 7: return "August";
        case 8: return "September";
        case 9: return "October";
        case 10: return "November";
        case 11: return "December";
        }
        return "unknown";
    }


    public Date getEndDate() {return m_end_date;}
    public int getDayOfMonth() {return m_day_of_month;}
    public NcDayConstants getDayOfWeek() {return m_day_of_week;}
    public int getDayOfWeekInMonth() {return m_day_of_week_in_month;}
    public NcMonthConstants getMonthOfYear() {return m_month_of_year;}
    public int getRepeatInterval() {return m_repeat_interval;}
    public Date getStartDate() {return m_start_date;}
    public ScheduleType getType() {return m_scheduleType;}
    public boolean getUseDayNumber() {return m_use_day_number;}
    public TimeZone getTimeZone() {return m_timeZone;}

    private void setTimeZone(TimeZone tz) {
        // A null zone falls back to GMT, so getTimeZone never returns null after construction.
        if (tz == null) {
            m_timeZone = TimeZone.getTimeZone("GMT");
        } else {
            m_timeZone = tz;
        }
    }

    private void setDayOfMonth(int dayOfMonth) {
        m_day_of_month = dayOfMonth;
    }

    private void setDayOfWeek(NcDayConstants dayOfWeek) {
        m_day_of_week = dayOfWeek;
    }

    private void setDayOfWeekInMonth(int dayOfWeekInMonth) {
        m_day_of_week_in_month = dayOfWeekInMonth;
    }

    private void setEndDate(Date endDate) {m_end_date = endDate;}
    private void setMonthOfYear(NcMonthConstants monthOfYear) {m_month_of_year = monthOfYear;}
    private void setRepeatForever(boolean repeatForever) {m_repeat_forever = repeatForever;}
    private void setRepeatInterval(int repeatInterval) {m_repeat_interval = repeatInterval;}
    /**
     * Unlike the other setters this is protected. It does not recompute the day and month fields
     * derived from the start.
     */
    protected void setStartDate(Date startDate) {m_start_date = startDate;}
    private void setUseDayNumber(boolean useDayNumber) {m_use_day_number = useDayNumber;}

    protected String getStartDateString(DateTimeFormat dateFormatter) {
        return dateFormatter.format(m_start_date);
    }

    protected String getStartTimeString(DateTimeFormat timeFormatter) {
        return timeFormatter.format(m_start_date);
    }

    protected String getEndDateString(DateTimeFormat dateFormatter) {
        String endDateString = "";
        if (!m_repeat_forever) {
            endDateString = " until " + dateFormatter.format(m_end_date);
        }
        return endDateString;
    }
    
    /**
     * Determines if the schedule is moved forward or backward by the DST savings between two times.
     *
     * The DST savings of this schedule's time zone are added if d1 is in daylight time
     * and subtracted if d2 is in daylight time.
     * 
     * @param Date d1 start date
     * @param Date d2 end date
     * @return DST offset between the two dates
     */
    public int calculateDSToffset (Date d1, Date d2) {
    	
    	// The result is in the units getDSTSavings returns. Example with savings of 3,600,000: d1
    	// in daylight time and d2 not gives +3,600,000; the reverse gives -3,600,000; both or
    	// neither gives 0.
    	int dstOffset = 0;
    	
    	// get the time zone for the current instance
    	TimeZone tz = getTimeZone();
    	
    	// if we're in a DST time zone
    	// if either time is in day light savings time, then adjust
    	if (tz.useDaylightTime()) {
    		if (tz.inDaylightTime(d1)) { dstOffset += tz.getDSTSavings(); }
			if (tz.inDaylightTime(d2)) { dstOffset -= tz.getDSTSavings(); }
    	}
    	
    	return dstOffset;
    	
    }
    
}
