package com.norbevia.sds.adapter;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.DurationProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.IntProp;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.PositiveIntegerProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.RunOptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TimeProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.TimeUtils;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import jaltevio.accesscontrol.CMVersion;
import jaltevio.services.soap.cm.CMSearchPathGenerator;

import org.apache.axis.types.Time;

/**
 * Schedule adapter class
 */
public class ScheduleAdapter
{
    /**
     * Used with SECONDS_PER_MINUTE to flatten times and durations into seconds, e.g. 17:30:15
     * becomes 63015.
     */
    private static final int SECONDS_PER_HOUR = 3600;
    private static final int SECONDS_PER_MINUTE = 60;
    /**
     * The stored end type that marks a schedule as never ending; getEndType compares against it
     * exactly.
     */
    private static final String REPEAT_FOREVER = "indefinite";

    private Schedule schedule;

    private BaseClass m_parentTask;
    private String m_command;
    private ChannelType m_deliveryChannelType;
    private String m_credentialSearchPath;
    private boolean m_deleteAfterLastRun;

    private String m_credentialOwnerStoreId = null;

    /**
     * Creates a new ScheduleAdapter for the Bus Schedule object
     */
    public ScheduleAdapter(Schedule schedule)
    {
        this.schedule = schedule;
        // Needs schedule assigned first, since it reads the parent's store ID from it. If the
        // schedule has a parent, this queries the content manager during construction.
        // m_parentTask stays null when there is no parent or the lookup fails.
        this.m_parentTask = this.getScheduleParent();
    }

    public ScheduleAdapter()
    {
        // The delegated constructor runs the parent lookup on the empty Schedule.
        this(new Schedule());
        // Replaces that lookup result with an empty Nil so setParentOwnerStoreID and
        // setParentObjectClass have an object to write to.
        this.m_parentTask = new Nil();
    }

    /**
     * Gives you the schedule associated with this adapter
     *
     * @return the Schedule represented by this adapter
     */
    public Schedule getSchedule()
    {
        return schedule;
    }

    /**
     * Gives you the active flag for this schedule
     *
     * @return true if the task is active, false otherwise
     */
    public boolean getActive()
    {
        // An unset active property reads as false.
        return schedule.getActive() != null ? schedule.getActive().isValue() : false;
    }

    public void setActive(boolean active)
    {
        schedule.setActive(this.getBooleanProp(active));
    }

    /**
     * Gives you the number of periods between days that a daily schedule repeats
     *
     * @return the daily repeat period
     */
    public String getDailyPeriod()
    {
        // Assumes the daily period property is present; there is no null check here.
        return schedule.getDailyPeriod().getValue();
    }

    /**
     * Set the number of periods between days that a daily schedule repeats
     *
     * @param dailyPeriod the interval between repeats
     */
    public void setDailyPeriod(String dailyPeriod)
    {
        schedule.setDailyPeriod(this.getNmtokenProp(dailyPeriod));
    }

    /**
     * Gives you the end date for this schedule
     *
     * @return the end date for this schedule
     */
    public Date getEndDate()
    {
        // Returns null both when the property is absent and when it is present with a null value,
        // which is what setEndDate(null) stores.
        if (schedule.getEndDate() == null)
        {
            return null;
        }
        Calendar cal = schedule.getEndDate().getValue();
        if (cal == null)
        {
            return null;
        }
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));
        return cal.getTime();
    }

    /**
     * Sets the end date for this schedule
     *
     * @param endDate end date for this task
     */
    public void setEndDate(Date endDate)
    {
        if (endDate != null)
        {
            Calendar cal = TimeUtils.dateToUTCJavaCalendar(endDate);
            schedule.setEndDate(this.getDateTimeProp(cal));
        }
        else
        {
            // A null end date is stored as a property with a null value, not by removing the
            // property.
            schedule.setEndDate(this.getDateTimeProp(null));
        }
    }

    /**
     * Gets if this schedule should repeat indefinitely
     *
     * @return true if the schedule repeats indefinitely
     */
    public boolean getEndType()
    {
        // A missing end type reads as the empty string, so it reports false rather than failing.
        String endType = schedule.getEndType() != null ? schedule.getEndType().getValue() : "";

        return endType.equals(REPEAT_FOREVER);
    }

    /**
     * Set if this schedule should repeat indefinitely
     *
     * @param endType true to make the schedule repeat indefinitely
     */
    public void setEndType(boolean endType)
    {
        // Passing false leaves any stored end type as it is.
        if (endType == true)
        {
            schedule.setEndType(getNmtokenProp(ScheduleAdapter.REPEAT_FOREVER));
        }
    }

    /**
     * Gives you the number of periods between periodical schedules
     *
     * @return Returns the repeatPeriod
     */
    public int getEveryNPeriods()
    {
        // Returns 0 when the property is unset.
        return schedule.getEveryNPeriods() != null ? schedule.getEveryNPeriods().getValue().intValue() : 0;
    }

    /**
     * Set the number of periods you wait before firing a schedule again
     *
     * @param everyNPeriods
     */
    public void setEveryNPeriods(int everyNPeriods)
    {
        // Sent as a decimal string through getPositiveIntegerProp; this code does not check the
        // range.
        schedule.setEveryNPeriods(this.getPositiveIntegerProp(Integer.toString(everyNPeriods)));
    }

    /**
     * Get when intraday recurrence should end
     *
     * @return intraday repeat end, in seconds of the day
     */
    public int getIntradayRecurrenceEnd()
    {
        // Stays 0 when unset, which cannot be told apart from a stored midnight.
        int totalInSeconds = 0;
        TimeProp timeProp = schedule.getIntradayRecurrenceEnd();
        if (timeProp != null && timeProp.getValue() != null)
        {
            Time time = timeProp.getValue();
            Calendar cal = time.getAsCalendar();
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);

            // Only hour, minute and second fields are used, e.g. 08:05:30 gives 8*3600 + 5*60 + 30
            // = 29130.
            totalInSeconds = hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
        }
        return totalInSeconds;
    }

    /**
     * Get how often intraday recurrence should begin
     *
     * @return the recurrence interval in seconds
     */
    public int getIntradayRecurrenceInterval()
    {
        // Stays 0 when no interval is stored.
        int totalDurationInSeconds = 0;
        DurationProp durationProp = schedule.getIntradayRecurrenceInterval();
        if (durationProp != null && durationProp.getValue() != null)
        {
            String durationString = durationProp.getValue();
            Duration duration = new Duration(durationString);
            duration.getHours();
            int hours = duration.getHours();
            int minutes = duration.getMinutes();
            int seconds = duration.getSeconds();

            // Larger units in the duration are not added; e.g. 1 hour 30 minutes 0 seconds gives
            // 5400.
            totalDurationInSeconds = hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
        }
        return totalDurationInSeconds;
    }

    /**
     * Get when intraday recurrence should begin
     *
     */
    public int getIntradayRecurrenceStart()
    {
        // Stays 0 when unset, which cannot be told apart from a stored start at midnight.
        int totalInSeconds = 0;
        TimeProp timeProp = schedule.getIntradayRecurrenceStart();
        if (timeProp != null && timeProp.getValue() != null)
        {
            Time time = timeProp.getValue();
            Calendar cal = time.getAsCalendar();
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);

            totalInSeconds = hours * SECONDS_PER_HOUR + minutes * SECONDS_PER_MINUTE + seconds;
        }
        return totalInSeconds;
    }

    /**
     * Gives you, for a monthly schedule, the day of the month that the schedule runs on
     *
     * @return the day of the month that the schedule runs on
     */
    public int getMonthlyAbsoluteDay()
    {
        // Assumes the property and its value are present; there is no null check here.
        return schedule.getMonthlyAbsoluteDay().getValue().intValue();
    }

    /**
     * Set the day of the month or first day of the month for a relative monthly schedule
     * that the schedule runs on
     *
     * @param monthlyAbsoluteDay day of the month that the schedule runs on
     */
    public void setMonthlyAbsoluteDay(int monthlyAbsoluteDay)
    {
        schedule.setMonthlyAbsoluteDay(this.getPositiveIntegerProp(Integer.toString(monthlyAbsoluteDay)));
    }

    /**
     * Gives you, for a monthly schedule, the relative day of the week that the schedule
     * runs on. Ex: "Tuesday",
     *
     * @return the relative day of the week that the schedule should run on
     */
    public String getMonthlyRelativeDay()
    {
        // Assumes the property is present; there is no null check here.
        return schedule.getMonthlyRelativeDay().getValue();
    }

    /**
     * Set the relative day of the week that the schedule runs on
     *
     * @param monthlyRelativeDay "Tuesday", "Wednesday", etc.
     */
    public void setMonthlyRelativeDay(String monthlyRelativeDay)
    {
        schedule.setMonthlyRelativeDay(this.getNmtokenProp(monthlyRelativeDay));
    }

    /**
     * Gives you, for a monthly schedule, the week of the month that the schedule runs on
     * Ex: "first", "second", "fourth", "last"
     *
     * @return the week of the month that the schedule runs on
     */
    public String getMonthlyRelativeWeek()
    {
        // Assumes the property is present; there is no null check here.
        return schedule.getMonthlyRelativeWeek().getValue();
    }

    /**
     * Set the week of the month that the schedule runs on
     * Ex: "first", "second", "fourth", "last"
     *
     * @param monthlyRelativeWeek "first", "second", "fourth", "last"
     */
    public void setMonthlyRelativeWeek(String monthlyRelativeWeek)
    {
        schedule.setMonthlyRelativeWeek(this.getNmtokenProp(monthlyRelativeWeek));
    }

    /**
     * Next run time is not tracked; returns the current time
     */
    public com.norbevia.i18n.Calendar getNextRunTime()
    {
        // Builds a new current-time calendar on every call; nothing is read from the schedule.
        return com.norbevia.i18n.Calendar.getInstance();
    }

    public void setNextRunTime(com.norbevia.i18n.Calendar nextRunTime)
    {
        // Next run time is not tracked
    }

    /**
     * Gives you the date that the schedule begins on
     *
     * @return the date that the schedule begins on
     */
    public Date getStartDate()
    {
        // Returns null when the property or its value is absent.
        Calendar cal = schedule.getStartDate() != null ? schedule.getStartDate().getValue() : null;
        Date date = null;
        if (cal != null)
        {
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = cal.getTime();
        }
        return date;
    }

    /**
     * Sets the date that the schedule should start on
     *
     * @param startDate the date that the schedule should start on
     */
    public void setStartDate(Date startDate)
    {
        Calendar cal = TimeUtils.dateToUTCJavaCalendar(startDate);
        schedule.setStartDate(this.getDateTimeProp(cal));
    }

    /**
     * Gives you the ID of the bus Task that this bus Schedule defines
     *
     * @return the ID of the bus Task that this bus Schedule defines
     */
    public String getTaskID()
    {
        // Returns null when no task ID is set.
        return schedule.getTaskID() != null ? schedule.getTaskID().getValue() : null;
    }

    /**
     * Sets the id of the bus Task that this bus Schedule defines
     *
     * @param taskID the ID of the bus Task that this bus Schedule defines
     */
    public void setTaskID(String taskID)
    {
        schedule.setTaskID(this.getTokenProp(taskID));
    }

    /**
     * Gives you the timezone ID of this schedule
     *
     * @return the timezone ID of this schedule
     */
    public String getTimeZoneID()
    {
        String tzString = null;

        if (schedule.getTimeZoneID() != null)
        {
            tzString = schedule.getTimeZoneID().getValue();
        }

        return tzString;
    }

    /**
     * Sets the timezone ID for this schedule
     *
     * @param timeZoneID the timezone ID of this schedule
     */
    public void setTimeZoneID(String timeZoneID)
    {
        schedule.setTimeZoneID(this.getStringProp(timeZoneID));
    }

    /**
     * Sets the trigger ID that this schedule is part of
     *
     * @param triggerID the trigger ID that this schedule is part of
     */
    public void setTrigger(String triggerID)
    {
        schedule.setTriggerName(this.getStringProp(triggerID));
    }

    /**
     * Gets the trigger ID that this schedule is part of
     *
     * @return the trigger ID that this schedule is part of
     */
    public String getTrigger()
    {
        return schedule.getTriggerName() != null ? schedule.getTriggerName().getValue() : null;
    }

    /**
     * Sets the periodical producer of this schedule by its store ID
     *
     * @param producerID
     */
    public void setPeriodicalProducer(String producerID)
    {
        // Replaces any existing producers with a single Nil that carries only the producer's store
        // ID.
        BaseClassArrayProp baseClassArrayProp = new BaseClassArrayProp();
        Nil nil = new Nil();
        GuidProp guidProp = new GuidProp();
        Guid guid = new Guid();
        guid.set_value(producerID);
        guidProp.setValue(guid);
        nil.setStoreID(guidProp);
        baseClassArrayProp.setValue(new BaseClass[] { nil });
        schedule.setPeriodicalProducer(baseClassArrayProp);

    }

    /**
     * Gets the store ID of the periodical producer of this schedule
     *
     * @return the producer store ID, or null if none is set
     */
    public String getPeriodicalProducer()
    {
        // Reads only the first producer and assumes it carries a store ID.
        return schedule.getPeriodicalProducer() != null ? schedule.getPeriodicalProducer().getValue()[0].getStoreID().getValue().get_value() : null;

    }

    /**
     * Gets the type of schedule this is
     *
     * @return getType the type of schedule this is
     */
    public String getType()
    {
        // An unset type reads as the empty string.
        return schedule.getType() != null ? schedule.getType().getValue() : "";
    }

    /**
     * Set the type of schedule this is
     *
     * @param type the type of schedule this is
     */
    public void setType(String type)
    {
        schedule.setType(this.getNmtokenProp(type));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on fridays
     *
     * @return does the schedule run on fridays
     */
    public boolean getWeeklyFriday()
    {
        // The weekly day getters assume their property is set; there is no null check.
        return schedule.getWeeklyFriday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on fridays
     *
     * @param weeklyFriday whether the schedule runs on fridays
     */
    public void setWeeklyFriday(boolean weeklyFriday)
    {
        schedule.setWeeklyFriday(this.getBooleanProp(weeklyFriday));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on mondays
     *
     * @return does the schedule run on mondays
     */
    public boolean getWeeklyMonday()
    {
        return schedule.getWeeklyMonday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on mondays
     *
     * @param weeklyMonday whether the schedule runs on mondays
     */
    public void setWeeklyMonday(boolean weeklyMonday)
    {
        schedule.setWeeklyMonday(this.getBooleanProp(weeklyMonday));
    }

    public CMVersion getVersion()
    {
        CMVersion cmVersion = null;
        if (schedule.getVersion() != null)
        {
            // Returns null when the schedule has no version property.
            cmVersion = new CMVersion(schedule.getVersion().getValue());
        }
        return cmVersion;
    }

    public void setCmVersion(CMVersion ver)
    {
        PositiveIntegerProp prop = new PositiveIntegerProp();
        // Stores the big version of ver, which must not be null.
        prop.setValue(ver.getBigVersion());
        schedule.setVersion(prop);

    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on saturdays
     *
     * @return does the schedule run on saturdays
     */
    public boolean getWeeklySaturday()
    {
        return schedule.getWeeklySaturday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on saturdays
     *
     * @param weeklySaturday whether the schedule runs on saturdays
     */
    public void setWeeklySaturday(boolean weeklySaturday)
    {
        schedule.setWeeklySaturday(this.getBooleanProp(weeklySaturday));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on sundays
     *
     * @return does the schedule run on sundays
     */
    public boolean getWeeklySunday()
    {
        return schedule.getWeeklySunday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on sundays
     *
     * @param weeklySunday whether the schedule runs on sundays
     */
    public void setWeeklySunday(boolean weeklySunday)
    {
        schedule.setWeeklySunday(this.getBooleanProp(weeklySunday));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on thursdays
     *
     * @return does the schedule run on thursdays
     */
    public boolean getWeeklyThursday()
    {
        return schedule.getWeeklyThursday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on thursdays
     *
     * @param weeklyThursday whether the schedule runs on thursdays
     */
    public void setWeeklyThursday(boolean weeklyThursday)
    {
        schedule.setWeeklyThursday(this.getBooleanProp(weeklyThursday));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on tuesdays
     *
     * @return does the schedule run on tuesdays
     */
    public boolean getWeeklyTuesday()
    {
        return schedule.getWeeklyTuesday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on tuesdays
     *
     * @param weeklyTuesday whether the schedule runs on tuesdays
     */
    public void setWeeklyTuesday(boolean weeklyTuesday)
    {
        schedule.setWeeklyTuesday(this.getBooleanProp(weeklyTuesday));
    }

    /**
     * Gives you, for a weekly schedule, whether the schedule runs on wednesdays
     *
     * @return does the schedule run on wednesdays
     */
    public boolean getWeeklyWednesday()
    {
        return schedule.getWeeklyWednesday().isValue();
    }

    /**
     * Sets, for a weekly schedule, whether the schedule runs on wednesdays
     *
     * @param weeklyWednesday whether the schedule runs on wednesdays
     */
    public void setWeeklyWednesday(boolean weeklyWednesday)
    {
        schedule.setWeeklyWednesday(this.getBooleanProp(weeklyWednesday));
    }

    /**
     * Gives you, for a yearly schedule, the absolute day of the month that this schedule
     * runs on
     *
     * @return absolute day of the month that this schedule runs on
     */
    public int getYearlyAbsoluteDay()
    {
        return schedule.getYearlyAbsoluteDay().getValue().intValue();
    }

    /**
     * Sets, for a yearly schedule, the absolute day of the month that this schedule runs
     * on
     *
     * @param yearlyAbsoluteDay absolute day of the month that this schedule runs on
     */
    public void setYearlyAbsoluteDay(int yearlyAbsoluteDay)
    {
        schedule.setYearlyAbsoluteDay(this.getPositiveIntegerProp(Integer.toString(yearlyAbsoluteDay)));
    }

    /**
     * Gives you, for a yearly schedule, the absolute month of the year that this
     * schedule runs on
     *
     * @return the absolute month of the year that this schedule runs on. Ex: "January",
     *         "February", etc.
     */
    public String getYearlyAbsoluteMonth()
    {
        return schedule.getYearlyAbsoluteMonth().getValue();
    }

    /**
     * Sets, for a yearly schedule, the absolute month of the year that this schedule
     * runs on. Ex: "January", "February", etc.
     *
     * @param yearlyAbsoluteMonth the absolute month of the year that this schedule runs
     *            on
     */
    public void setYearlyAbsoluteMonth(String yearlyAbsoluteMonth)
    {
        schedule.setYearlyAbsoluteMonth(this.getNmtokenProp(yearlyAbsoluteMonth));
    }

    /**
     * Gives you, for a yearly schedule, the relative day of the week that this schedule
     * runs on. Ex: "Wednesday", "Thursday", etc.
     *
     * @return the relative day of the week this schedule runs on
     */
    public String getYearlyRelativeDay()
    {
        return schedule.getYearlyRelativeDay().getValue();
    }

    /**
     * Set, for a yearly schedule, the relative day of the week that this schedule runs on
     * Ex: "Wednesday", "Thursday", etc.
     *
     * @param yearlyRelativeDay the relative day of the week this schedule runs on
     */
    public void setYearlyRelativeDay(String yearlyRelativeDay)
    {
        schedule.setYearlyRelativeDay(this.getNmtokenProp(yearlyRelativeDay));
    }

    /**
     * Gives you, for a yearly schedule, the relative month of the year that this schedule
     * runs on
     *
     * @return the relative month of the year that this schedule runs on. Ex: "first",
     *         "second", etc.
     */
    public String getYearlyRelativeMonth()
    {
        return schedule.getYearlyRelativeMonth().getValue();
    }

    /**
     * Set, for a yearly schedule, the relative month of the year that this schedule runs
     * on. Ex: "first", "second", etc.
     *
     * @param yearlyRelativeMonth the relative month of the year that this schedule runs on
     */
    public void setYearlyRelativeMonth(String yearlyRelativeMonth)
    {
        schedule.setYearlyRelativeMonth(this.getNmtokenProp(yearlyRelativeMonth));
    }

    /**
     * Gives you, for a yearly schedule, the relative week of the month that this schedule
     * runs on
     *
     * @return the relative week of the month that this schedule runs on
     */
    public String getYearlyRelativeWeek()
    {
        return schedule.getYearlyRelativeWeek().getValue();
    }

    /**
     * Sets, for a yearly schedule, the relative week of the month that this schedule runs
     * on
     *
     * @param yearlyRelativeWeek the relative week of the month that this schedule runs on
     */
    public void setYearlyRelativeWeek(String yearlyRelativeWeek)
    {
        schedule.setYearlyRelativeWeek(this.getNmtokenProp(yearlyRelativeWeek));
    }

    /**
     * Command, credential search path, delete-after-last-run and delivery channel live only in
     * this adapter and are not written to the Schedule.
     */
    public String getCommand()
    {
        return m_command;
    }

    public BaseClassArrayProp getCredential()
    {
        return schedule.getCredential();
    }

    public void setCommand(String command)
    {
        m_command = command;
    }

    public void setCredential(BaseClassArrayProp credential)
    {
        schedule.setCredential(credential);
    }

    public ParameterValueArrayProp getParameters()
    {
        return schedule.getParameters();
    }

    public void setParameters(ParameterValueArrayProp parameters)
    {
        schedule.setParameters(parameters);
    }

    public RunOptionArrayProp getRunOptions()
    {
        return schedule.getRunOptions();
    }

    public void setRunOptions(RunOptionArrayProp runOptions)
    {
        schedule.setRunOptions(runOptions);
    }

    private BooleanProp getBooleanProp(boolean value)
    {
        BooleanProp prop = new BooleanProp();
        prop.setValue(value);
        return prop;
    }

    /**
     * value must be a decimal integer string; new BigInteger throws NumberFormatException on
     * anything else and NullPointerException on null.
     */
    public PositiveIntegerProp getPositiveIntegerProp(String value)
    {
        PositiveIntegerProp prop = new PositiveIntegerProp();
        prop.setValue(new BigInteger(value));
        return prop;
    }

    public NmtokenProp getNmtokenProp(String value)
    {
        NmtokenProp prop = new NmtokenProp();
        prop.setValue(value);
        return prop;
    }

    private DateTimeProp getDateTimeProp(Calendar value)
    {
        DateTimeProp prop = new DateTimeProp();
        prop.setValue(value);
        return prop;
    }

    public TokenProp getTokenProp(String value)
    {
        TokenProp prop = new TokenProp();
        prop.setValue(value);
        return prop;
    }

    public StringProp getStringProp(String value)
    {
        StringProp prop = new StringProp();
        prop.setValue(value);
        return prop;
    }

    public String getCredentialSearchPath()
    {
        return m_credentialSearchPath;
    }

    public boolean getDeleteAfterLastRun()
    {
        return m_deleteAfterLastRun;
    }

    public void setDeleteAfterLastRun(boolean deleteAfterLastRun)
    {
        m_deleteAfterLastRun = deleteAfterLastRun;
    }

    public void setCredentialSearchPath(String path)
    {
        m_credentialSearchPath = path;
    }

    public ChannelType getDeliveryChannelType()
    {
        return m_deliveryChannelType;
    }

    public void setDeliveryChannelType(ChannelType deliveryChannelType)
    {
        m_deliveryChannelType = deliveryChannelType;
    }

    /**
     * Set the priority of the schedule
     *
     * @param priority
     */
    public void setPriority(int priority)
    {
        IntProp intProp = new IntProp();
        intProp.setValue(priority);
        schedule.setPriority(intProp);
    }

    /**
     * Get the priority of the schedule
     *
     * @return the priority, 3 if none is set
     */
    public int getPriority()
    {
        // Default returned when the schedule has no priority set.
        int priority = 3;
        IntProp intProp = schedule.getPriority();
        if (intProp != null)
        {
            priority = intProp.getValue();
        }
        return priority;
    }

    /**
     * Resolves the store ID of the object above the credential search path and caches it. A cached
     * value, including one from setOwnerStoreID, skips the query.
     */
    public String getScheduledByStoreID()
    {
        if (null != m_credentialOwnerStoreId)
        {
            return m_credentialOwnerStoreId;
        }

        String credPath = this.getCredentialSearchPath();
        if (null != credPath)
        {
            PropEnum[] props = new PropEnum[] { PropEnum.storeID };

            // Get the credential object, and interrogate it
            String path = CMSearchPathGenerator.getParent(credPath);

            BaseClass[] baseClasses = sendSignedRequest(path, props);

            // On a failed or empty query the cache stays null, so the next call queries again.
            if (null != baseClasses && 0 < baseClasses.length)
            {
                // Only the first result is used.
                m_credentialOwnerStoreId = ObjectModelUtil.getGuidPropValue(baseClasses[0].getStoreID());
            }
        }
        return m_credentialOwnerStoreId;
    }

    public void setOwnerStoreID(String guidString)
    {
        // Overrides the cached owner, so getScheduledByStoreID will not query while this is
        // non-null.
        m_credentialOwnerStoreId = guidString;
    }

    public String getParentStoreID()
    {
        String parentStoreID = null;
        if (this.schedule.getParent() != null)
        {
            BaseClass[] value = this.schedule.getParent().getValue();
            // Every level may be absent; any gap gives null.
            if (value != null && value.length > 0 && value[0].getStoreID() != null && value[0].getStoreID().getValue() != null)

            {
                parentStoreID = value[0].getStoreID().getValue().get_value();
            }
        }

        return parentStoreID;
    }

    public String getParentOwnerStoreID()
    {
        String ownerStoreID = null;

        // m_parentTask is null when the parent lookup found nothing, so this returns null rather
        // than failing.
        if (m_parentTask != null && m_parentTask.getOwner() != null && m_parentTask.getOwner().getValue() != null && m_parentTask.getOwner().getValue().length > 0)
        {
            // Only the first owner is read, and it is assumed to carry a store ID.
            BaseClass owner = m_parentTask.getOwner().getValue()[0];
            ownerStoreID = owner.getStoreID().getValue().get_value();
        }

        return ownerStoreID;
    }

    /**
     * Replaces the parent's owners with one Account holding just this store ID. It changes only
     * the cached parent object in m_parentTask, not the Schedule.
     */
    public void setParentOwnerStoreID(String parentOwnerStoreId)
    {
        Guid guid = new Guid();
        guid.set_value(parentOwnerStoreId);

        GuidProp guidProp = new GuidProp();
        guidProp.setValue(guid);

        Account ownerAccount = new Account();
        ownerAccount.setStoreID(guidProp);

        BaseClass[] ownerArray = { ownerAccount };

        BaseClassArrayProp bcap = new BaseClassArrayProp();
        bcap.setValue(ownerArray);

        m_parentTask.setOwner(bcap);
    }

    public String getParentObjectClass()
    {
        String objectClass = null;

        if (m_parentTask != null && m_parentTask.getObjectClass() != null)
        {
            // Assumes a present objectClass property also has a value.
            objectClass = m_parentTask.getObjectClass().getValue().getValue();

        }

        return objectClass;
    }

    /**
     * Changes only the cached parent object in m_parentTask, not the Schedule.
     */
    public void setParentObjectClass(ClassEnum classEnum)
    {
        ClassEnumProp classEnumProp = new ClassEnumProp();
        classEnumProp.setValue(classEnum);

        m_parentTask.setObjectClass(classEnumProp);
    }

    /**
     * Queries the parent object of this schedule by its store ID
     *
     * @return the parent object, or null if it has none or it was not found
     */
    private BaseClass getScheduleParent()
    {
        BaseClass parentObject = null;

        String parentStoreID = this.getParentStoreID();
        if (parentStoreID == null)
        {
            return null;
        }

        // Builds a storeID("...") search path; the store ID is inserted as is, with no escaping.
        String parentStoreIDSearchPath = "storeID(\"" + parentStoreID + "\")";
        // objectClass and owner are what getParentObjectClass and getParentOwnerStoreID read
        // later. searchPath is requested along with them.
        PropEnum[] props = new PropEnum[] { PropEnum.searchPath, PropEnum.objectClass, PropEnum.owner };

        BaseClass[] baseClasses = sendSignedRequest(parentStoreIDSearchPath, props);

        if (null != baseClasses && baseClasses.length >= 1)
        {
            parentObject = baseClasses[0];
        }

        return parentObject;

    }

    private com.norbevia.jsmcommon.soap.util.JobBiBusHeaders getTrustedReadyHeader()
    {
        // The header carries only an empty Tracking element.
        BiBusHeader header = new BiBusHeader();
        Tracking tracking = new Tracking();

        header.setTracking(tracking);
        return new com.norbevia.jsmcommon.soap.util.JobBiBusHeaders(header);
    }

    /**
     * Auxiliary method for sending sign request.
     *
     * @param path
     * @param props
     * @return array of BaseClasses
     */
    protected BaseClass[] sendSignedRequest(String path, PropEnum[] props)
    {

        JobBiBusHeaders headers = getTrustedReadyHeader();

        ContentManagerServiceClientPort port = null;
        BaseClass[] baseClasses = null;

        try
        {
            port = Client.instance().getContentManagerServiceClient(headers);
            port.setLogCategory(EventManagementCategory.RUNTIME);
            // Applies only to the next request on this port, so it must come before query.
            port.signNextRequest("JSM", false);
            baseClasses = port.query(new SearchPathMultipleObject(path), props, null, new QueryOptions());
        }
        catch (SDKClientException sce)
        {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(sce);
        }
        catch (EMFSecurityException emfe)
        {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(emfe);
        }
        finally
        {
            // The port is closed whether or not the query succeeded; it stays null if getting the
            // client threw.
            if (port != null)
            {
                port.close();
            }
        }
        return baseClasses;
    }

    public void setTenantId(String tenantId)
    {
        schedule.setTenantID(getStringProp(tenantId));
    }

    public String getTenantId()
    {
        // Returns null when no tenant is set.
        return schedule.getTenantID() != null ? schedule.getTenantID().getValue() : null;
    }
}
