/*
 * Serves as the two-way schedule converter and as the shared vocabulary of schedule strings.
 * Adapter-to-schedule calls go to one static AdapterToNcSchedule, and schedule-to-adapter calls go
 * to one static NcScheduleToAdapter, so every ScheduleConverter instance shares the same two
 * delegates. The string constants are the values written into and read from adapters, and
 * NcScheduleToAdapter reaches them by inheritance. getOMScheduleType turns a wrapped schedule's
 * library type into one of these strings.
 */
package com.norbevia.sds.api.converter.scheduling;

import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;

import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.ScheduleType;

public class ScheduleConverter implements IConverter
{

    /**
     * Period units for the daily period field. "second" is also the text of TYPE_SECOND_WEEK, so
     * the field a value is read from decides what it means.
     */
    public static final String TYPE_SECOND = "second";
    public static final String TYPE_MINUTE = "minute";
    public static final String TYPE_HOUR = "hour";
    public static final String TYPE_DAY = "day";

    /**
     * Values for the adapter's type. Monthly and yearly each have an absolute form (day number)
     * and a relative form (nth weekday).
     */
    public static final String TYPE_DAILY = "daily";
    public static final String TYPE_WEEKLY = "weekly";
    public static final String TYPE_MONTHLY_ABS = "monthlyAbsolute";
    public static final String TYPE_MONTHLY_REL = "monthlyRelative";
    public static final String TYPE_YEARLY_ABS = "yearlyAbsolute";
    public static final String TYPE_YEARLY_REL = "yearlyRelative";

    /**
     * Week-in-month words; NcScheduleToAdapter maps the indexes 1 to 4 and -1 onto these.
     */
    public static final String TYPE_FIRST_WEEK = "first";
    public static final String TYPE_SECOND_WEEK = "second";
    public static final String TYPE_THIRD_WEEK = "third";
    public static final String TYPE_FORTH_WEEK = "fourth";
    public static final String TYPE_LAST_WEEK = "last";

    /**
     * Extra type values. Of these, getOMScheduleType returns once, trigger and subscription.
     */
    public static final String TYPE_NEVER = "never";
    public static final String TYPE_ONCE = "once";
    public static final String TYPE_TRIGGER = "trigger";
    public static final String TYPE_SUBSCRIPTION = "subscription";

    /**
     * Type values for schedules that also repeat within a day, each returned by getOMScheduleType
     * for the matching library type.
     */
    public static final String TYPE_DAILY_WITH_INTRADAY_RECURRENCE = "dailyWithIntradayRecurrence";
    public static final String TYPE_WEEKLY_WITH_INTRADAY_RECURRENCE = "weeklyWithIntradayRecurrence";
    public static final String TYPE_MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE = "monthlyAbsoluteWithIntradayRecurrence";
    public static final String TYPE_MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE = "monthlyRelativeWithIntradayRecurrence";
    public static final String TYPE_YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE = "yearlyAbsoluteWithIntradayRecurrence";
    public static final String TYPE_YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE = "yearlyRelativeWithIntradayRecurrence";

    public static final String DEFAULT_DESCRIPTION = "Schedule";

    /**
     * Both are created once when the class initializes. NcScheduleToAdapter is itself a
     * ScheduleConverter, so it inherits the adapter-to-schedule delegation from this class but
     * overrides the schedule-to-adapter methods.
     */
    private static final AdapterToNcSchedule adapterToNcSchedule = new AdapterToNcSchedule();
    private static final NcScheduleToAdapter ncScheduleToAdapter = new NcScheduleToAdapter();

    @Override
    public Object createNCObject(Object adapter) throws ConverterException
    {
        return adapterToNcSchedule.createNCObject(adapter);
    }

    @Override
    public Object updateNCObject(Object adapter, Object nc) throws ConverterException
    {
        return adapterToNcSchedule.updateNCObject(adapter, nc);
    }

    @Override
    public Object createAdapter(Object nc) throws ConverterException
    {
        return ncScheduleToAdapter.createAdapter(nc);
    }

    @Override
    public Object updateAdapter(Object nc, Object adapter) throws ConverterException
    {
        return ncScheduleToAdapter.updateAdapter(nc, adapter);
    }

    /**
     * Tests the library schedule types in a fixed order and returns the string for the first
     * match, or an empty string when the type is none of them. Monthly and yearly schedules split
     * on getUseDayNumber into their absolute and relative forms. Fixed-interval minute and second
     * schedules and plain fixed schedules all report daily.
     */
    public static String getOMScheduleType(NcScheduleWrapper ncScheduleWrapper)
    {
        ISchedule schedule = ncScheduleWrapper.getSchedule();

        String type = "";

        if (ScheduleType.DAILY_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_DAILY;
        }
        else if (ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
           type = TYPE_DAILY_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.FIXED_INT_HOUR_SCHEDULE.equals(schedule.getType()))
        {
            // An hourly fixed-interval schedule reports once only when its wrapper's name is
            // exactly "Run Once"; any other name gives daily.
            type = (ncScheduleWrapper.getName().equals("Run Once")) ? TYPE_ONCE : TYPE_DAILY;
        }
        else if (ScheduleType.FIXED_INT_MINUTE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_DAILY;
        }
        else if (ScheduleType.WEEKLY_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_WEEKLY;
        }
        else if (ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_WEEKLY_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.MONTHLY_SCHEDULE.equals(schedule.getType()))
        {
            type = (schedule.getUseDayNumber()) ? TYPE_MONTHLY_ABS : TYPE_MONTHLY_REL;
        }
        else if (ScheduleType.MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.YEARLY_SCHEDULE.equals(schedule.getType()))
        {
            type = (schedule.getUseDayNumber()) ? TYPE_YEARLY_ABS : TYPE_YEARLY_REL;
        }
        else if (ScheduleType.YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE;
        }
        else if (ScheduleType.TRIGGERED_SCHEULE.equals(schedule.getType()))
        {
            type = TYPE_TRIGGER;
        }
        else if (ScheduleType.SUBSCRIPTION_SCHEDULE.equals((schedule.getType())))
        {
            type = TYPE_SUBSCRIPTION;
        }
        else if (ScheduleType.FIXED_INT_SECOND_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_DAILY;
        }
        else if (ScheduleType.FIXED_SCHEDULE.equals(schedule.getType()))
        {
            type = TYPE_DAILY;
        }

        return type;
    }

}
