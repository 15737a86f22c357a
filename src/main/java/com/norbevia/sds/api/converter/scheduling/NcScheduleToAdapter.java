/*
 * Copies the settings of a wrapped scheduler schedule onto an existing ScheduleAdapter; building a
 * new adapter from scratch is not supported. updateAdapter first copies the fields every schedule
 * has, then calls five type-specific setters in a fixed order. Each setter checks the schedule
 * type and writes only when that type matches, except that the daily setter also blanks the daily
 * period for every non-daily type. Monthly and yearly schedules that use a relative weekday turn
 * the week ordinal into a week string through determineWeekString, which throws ConverterException
 * for ordinals it does not know.
 */
package com.norbevia.sds.api.converter.scheduling;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;

import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.scheduling.schedules.TriggeredSchedule;
import jaltevio.scheduling.schedules.WeeklySchedule;

public class NcScheduleToAdapter extends ScheduleConverter
{

    @Override
    public Object createAdapter(Object nc) throws ConverterException
    {
        // Callers must pass an adapter they already hold to updateAdapter instead.
        throw new UnsupportedOperationException();
    }

    @Override
    public Object updateAdapter(Object nc, Object adapter) throws ConverterException
    {
        // The arguments must be an NcScheduleWrapper and a ScheduleAdapter, or these casts throw
        // ClassCastException.
        NcScheduleWrapper ncScheduleWrapper = (NcScheduleWrapper) nc;
        ScheduleAdapter scheduleAdapter = (ScheduleAdapter) adapter;
        ISchedule schedule = ncScheduleWrapper.getSchedule();

        scheduleAdapter.setEndDate(schedule.getEndDate());
        scheduleAdapter.setEndType(schedule.getRepeatForever());
        scheduleAdapter.setEveryNPeriods(schedule.getRepeatInterval());
        scheduleAdapter.setStartDate(schedule.getStartDate());
        // The schedule must carry a time zone, and the adapter keeps only its ID string.
        scheduleAdapter.setTimeZoneID(schedule.getTimeZone().getID());

        // All five setters always run, and at most one of them matches the schedule type.
        // setTrigger does not call setType, so a triggered schedule leaves the adapter type as it
        // was.
        setDailyParams(schedule, scheduleAdapter);
        setWeeklyParams(schedule, scheduleAdapter);
        setMonthlyParams(schedule, scheduleAdapter);
        setYearlyParams(schedule, scheduleAdapter);
        setTrigger(schedule, scheduleAdapter);

        return adapter;
    }

    private void setDailyParams(ISchedule schedule, ScheduleAdapter adapter)
    {
        if (schedule.getType().equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE))
        {
            adapter.setDailyPeriod(TYPE_MINUTE);
            adapter.setType(TYPE_DAILY);
        }
        else if (schedule.getType().equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE))
        {
            adapter.setDailyPeriod(TYPE_HOUR);
            adapter.setType(TYPE_DAILY);
        }
        else if (schedule.getType().equals(ScheduleType.DAILY_SCHEDULE))
        {
            adapter.setDailyPeriod(TYPE_DAY);
            adapter.setType(TYPE_DAILY);
        }
        else
        {
            // Non-daily types clear the daily period so that an earlier value does not stay on the
            // adapter. The adapter type is not changed here.
            adapter.setDailyPeriod("");
        }
    }

    private void setWeeklyParams(ISchedule schedule, ScheduleAdapter adapter)
    {
        if (schedule.getType().equals(ScheduleType.WEEKLY_SCHEDULE))
        {
            adapter.setType(TYPE_WEEKLY);

            // The days are a bitmask, checked from the largest bit down: 64 Saturday, 32 Sunday,
            // 16 Monday, 8 Tuesday, 4 Wednesday, 2 Thursday, 1 Friday. For example, 48 is below
            // 64, so Saturday stays false; 48 >= 32 sets Sunday and leaves 16; 16 >= 16 sets
            // Monday and leaves 0, so no later day is set.
            int daysOfWeek = ((WeeklySchedule)schedule).getDaysOfWeek();
            // Every day is reset to false first, so only the days in the mask end up true whatever
            // the adapter held before.
            setDefaultWeekDayProps(adapter);
            if (daysOfWeek >= 64)
            {
                adapter.setWeeklySaturday(true);
                daysOfWeek -= 64;
            }
            if (daysOfWeek >= 32)
            {
                adapter.setWeeklySunday(true);
                daysOfWeek -= 32;
            }
            if (daysOfWeek >= 16)
            {
                adapter.setWeeklyMonday(true);
                daysOfWeek -= 16;
            }
            if (daysOfWeek >= 8)
            {
                adapter.setWeeklyTuesday(true);
                daysOfWeek -= 8;
            }
            if (daysOfWeek >= 4)
            {
                adapter.setWeeklyWednesday(true);
                daysOfWeek -= 4;
            }
            if (daysOfWeek >= 2)
            {
                adapter.setWeeklyThursday(true);
                daysOfWeek -= 2;
            }
            if (daysOfWeek >= 1)
            {
                adapter.setWeeklyFriday(true);
                daysOfWeek -= 1;
            }
        }
    }

    private void setMonthlyParams(ISchedule schedule, ScheduleAdapter adapter) throws ConverterException
    {
        if (schedule.getType().equals(ScheduleType.MONTHLY_SCHEDULE))
        {
            // The day-number flag chooses between a fixed day of the month and an nth weekday of
            // the month.
            if (schedule.getUseDayNumber())
            {
                adapter.setType(TYPE_MONTHLY_ABS);
                adapter.setMonthlyAbsoluteDay(schedule.getDayOfMonth());
            }
            else
            {
                // The ordinal is converted before setType, so an invalid value throws before any
                // monthly field is written.
                String nthDay = determineWeekString(schedule.getDayOfWeekInMonth());
                String day = schedule.getDayOfWeek().toString();

                adapter.setType(TYPE_MONTHLY_REL);
                adapter.setMonthlyRelativeDay(day);
                adapter.setMonthlyRelativeWeek(nthDay);
            }
        }
    }

    private void setYearlyParams(ISchedule schedule, ScheduleAdapter adapter) throws ConverterException
    {
        if (schedule.getType().equals(ScheduleType.YEARLY_SCHEDULE))
        {
            if (schedule.getUseDayNumber())
            {
                adapter.setType(TYPE_YEARLY_ABS);
                adapter.setYearlyAbsoluteDay(schedule.getDayOfMonth());
                // The month is stored in its string form, the same form used for the relative
                // month below.
                adapter.setYearlyAbsoluteMonth(schedule.getMonthOfYear().stringValue());
            }
            else
            {
                String nthDay = determineWeekString(schedule.getDayOfWeekInMonth());
                String day = schedule.getDayOfWeek().toString();
                String month = schedule.getMonthOfYear().stringValue();

                adapter.setType(TYPE_YEARLY_REL);
                adapter.setYearlyRelativeDay(day);
                adapter.setYearlyRelativeWeek(nthDay);
                adapter.setYearlyRelativeMonth(month);
            }
        }
    }

    private void setTrigger(ISchedule schedule, ScheduleAdapter adapter)
    {
        if (schedule.getType().equals(ScheduleType.TRIGGERED_SCHEULE))
        {
            TriggeredSchedule triggeredSchedule = (TriggeredSchedule) schedule;
            adapter.setTrigger(triggeredSchedule.getTrigger());
        }
    }

    /**
     * Sets all seven weekday flags to false.
     */
    private void setDefaultWeekDayProps(ScheduleAdapter adapter)
    {
        adapter.setWeeklySaturday(false);
        adapter.setWeeklySunday(false);
        adapter.setWeeklyMonday(false);
        adapter.setWeeklyTuesday(false);
        adapter.setWeeklyWednesday(false);
        adapter.setWeeklyThursday(false);
        adapter.setWeeklyFriday(false);
    }

    /**
     * The defaults are the 1st of January for the absolute form and the last Sunday of January for
     * the relative form.
     */
    private void setDefaultYearlyProps(ScheduleAdapter adapter)
    {
        adapter.setYearlyAbsoluteDay(1);
        adapter.setYearlyAbsoluteMonth("january");
        adapter.setYearlyRelativeDay("sunday");
        adapter.setYearlyRelativeMonth("january");
        adapter.setYearlyRelativeWeek(TYPE_LAST_WEEK);
    }

    /**
     * The defaults are day 1 for the absolute form and the last Sunday for the relative form.
     */
    private void setDefaultMonthlyProps(ScheduleAdapter adapter)
    {
        adapter.setMonthlyAbsoluteDay(1);
        adapter.setMonthlyRelativeDay("sunday");
        adapter.setMonthlyRelativeWeek(TYPE_LAST_WEEK);
    }

    /**
     * Maps ordinals 1 to 4 to the first to fourth week and -1 to the last week. For example, 2
     * gives TYPE_SECOND_WEEK, while 0 or 5 throws ConverterException with SCHD_INVALID_ERROR.
     */
    private String determineWeekString(int dayOfWeekInMonth) throws ConverterException
    {
        String  nthDay = null;

        switch (dayOfWeekInMonth)
        {
            case 1:
                nthDay = TYPE_FIRST_WEEK;
                break;

            case 2:
                nthDay = TYPE_SECOND_WEEK;
                break;

            case 3:
                nthDay = TYPE_THIRD_WEEK;
                break;

            case 4:
                nthDay = TYPE_FORTH_WEEK;
                break;

            case -1:
                nthDay = TYPE_LAST_WEEK;
                break;

            default:
                throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
        }
        return nthDay;
    }
}
