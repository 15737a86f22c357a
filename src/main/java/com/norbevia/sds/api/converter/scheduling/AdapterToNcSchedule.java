package com.norbevia.sds.api.converter.scheduling;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;

import java.util.Date;

import jaltevio.persist.INCObjectUpdate;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.DailySchedule;
import jaltevio.scheduling.schedules.DailyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.FixedIntervalSchedule;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.MonthlySchedule;
import jaltevio.scheduling.schedules.MonthlyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.scheduling.schedules.SubscriptionSchedule;
import jaltevio.scheduling.schedules.TriggeredSchedule;
import jaltevio.scheduling.schedules.WeeklySchedule;
import jaltevio.scheduling.schedules.WeeklyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.YearlySchedule;
import jaltevio.scheduling.schedules.YearlyScheduleWithIntradayRecurrence;
import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * 
 * This class converts an adapter representing a schedule to an NC schedule.
 */
class AdapterToNcSchedule extends ScheduleConverter {
    public AdapterToNcSchedule() {
    }

    /**
     * 
     * Create an NC schedule based on an adapter instance
     * 
     * @param adapter
     *            (ScheduleAdapter)
     * @return NcScheduleWrapper (Note: this is the legacy wrapper for an
     *         NC_Schedule with a name and description)
     * @throws ConverterException
     */
    @Override
    public Object createNCObject(Object adapter) throws ConverterException {

        // A null adapter fails the instanceof test and ends in the "Failure" branch, not a
        // NullPointerException.
        ScheduleAdapter scheduleAdapter = null;

        if (adapter instanceof ScheduleAdapter) {
            scheduleAdapter = (ScheduleAdapter) adapter;

            TimeZone tz = null;

            ISchedule schedule = null;
            String name = null;
            // A null type throws a NullPointerException on the first equals call below; every type
            // is compared case-sensitively.
            String type = scheduleAdapter.getType();

            // This check runs before the time zone and start date are examined, so a "never"
            // schedule needs neither. Callers must handle a null return.
            if (type.equals("never")) {
                // User wants the subscription to not have a schedule.
                return null;
            }

            String timeZoneID = scheduleAdapter.getTimeZoneID();

            // If there was no timezone, then use the server's timezone

            if (timeZoneID == null) {
                // A missing zone ID falls back to the server zone, so the same adapter can yield
                // different schedules on servers in different zones.
                tz = TimeUtils.getServerTimeZone();
            } else {
                tz = TimeZone.getTimeZone(timeZoneID);
            }

            Date start = scheduleAdapter.getStartDate();

            // Only "trigger" may omit a start date, and buildTriggerSchedule defaults it to the
            // current time. Every other type, subscription included, is rejected here before any
            // builder runs.
            if ((start == null) && !type.equals("trigger")) {
                // If there was no start date, then if we are triggering, our
                // start date will be today; otherwise, log an error and throw
                // an exception
                AuditProperties ap = AuditPropUtil.doProps(getClass(),
                        "Warning");
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                        SDSLevel.ERROR, I18NCode.SCHD_CREATE_ERROR, ap);
                throw new ConverterException(I18NCode.SCHD_CREATE_ERROR);
            }

            Date end = scheduleAdapter.getEndDate();
            // The interval is read for every type but is used only by the daily, weekly and
            // monthly builders, including their intraday forms.
            int interval = scheduleAdapter.getEveryNPeriods();
            // The adapter's end type is a boolean; true is passed on as the repeat-forever flag.
            boolean repeatForever = scheduleAdapter.getEndType();
            int intradayRecurrenceStart = scheduleAdapter
                    .getIntradayRecurrenceStart();
            int intradayRecurrenceEnd = scheduleAdapter
                    .getIntradayRecurrenceEnd();
            int intradayRecurrenceInterval = scheduleAdapter
                    .getIntradayRecurrenceInterval();

            // 
            // Update the intraday information based on a timezone offset; we
            // must do this for all types of intraday recurrences
            // 

            Date current = new Date();

            // The shift is decided by whether the zone observes daylight time at the moment of
            // conversion, not at the schedule's start date. A schedule saved in summer and one
            // saved in winter with the same input therefore get different offsets. Only start and
            // end move; the interval is a length and stays as entered. Example: start 28800 and
            // end 61200 become 32400 and 64800, while an interval of 900 is unchanged.
            if (tz.useDaylightTime() && tz.inDaylightTime(current)) {
                // dst is 1 hour = 3600 seconds
                intradayRecurrenceStart += 3600;
                // Both bounds move by the same amount so the window keeps its width. These values
                // are shifted for every type, but only the intraday builders below read them.
                intradayRecurrenceEnd += 3600;
            }

            // 
            // First - check for "once"; there are no repeat specifications
            // 

            if (type.equals("once")) {
                // A one-time schedule ignores the adapter's end date, repeat flag and interval.
                schedule = buildOnceSchedule(scheduleAdapter, tz, start); // Fix
                                                                          // time
                                                                          // schedule
                name = "Run Once";
            }

            // 
            // then trigger
            //

            else if (type.equals("trigger")) {
                schedule = buildTriggerSchedule(scheduleAdapter, tz, start,
                        end, repeatForever);
                name = "Triggered Schedule";
            }

            // 
            // For the subscriptions
            // 

            else if (type.equals("subscription")) {
                schedule = buildSubscriptionSchedule(scheduleAdapter, tz,
                        start, end, repeatForever);
                name = "Subscription Schedule";
            }

            //
            // Daily Schedules
            // 

            else if (type.equals("daily")) {
                // The builder runs before the name is chosen and throws for any daily period other
                // than minute, hour or day. So when this returns, one of the three names below is
                // always assigned.
                schedule = buildDailySchedule(scheduleAdapter, tz, start, end,
                        repeatForever, interval);

                String dailyPeriod = scheduleAdapter.getDailyPeriod();

                if (dailyPeriod.equals("minute")) {
                    name = "Minutely Schedule";
                } else if (dailyPeriod.equals("hour")) {
                    name = "Hourly Schedule";
                } else if (dailyPeriod.equals("day")) {
                    name = "Daily Schedule";
                }
            }

            // 
            // For weekly schedule, check that the day of week is not empty
            // 

            else if (type.equals("weekly")) {
                schedule = buildWeeklySchedule(scheduleAdapter, tz, start, end,
                        repeatForever, interval);
                name = "Weekly Schedule";
            }

            // 
            // For monthly, differentiate between during month versus that for
            // the week
            // 

            else if (type.equals("monthlyAbsolute")) {
                schedule = buildMonthlySchedule(scheduleAdapter, tz, start,
                        end, repeatForever, interval, type);
                name = "Monthly Schedule";
            } else if (type.equals("monthlyRelative")) {
                schedule = buildMonthlySchedule(scheduleAdapter, tz, start,
                        end, repeatForever, interval, type);
                name = "Monthly Schedule";
            }

            // 
            // For yearly, we should differentiate between days of the month
            // versus days for the week
            // 

            else if (type.equals("yearlyAbsolute")) {
                schedule = buildYearlySchedule(scheduleAdapter, tz, start, end,
                        repeatForever, interval, type);
                name = "Yearly Schedule";
            } else if (type.equals("yearlyRelative")) {
                schedule = buildYearlySchedule(scheduleAdapter, tz, start, end,
                        repeatForever, interval, type);
                name = "Yearly Schedule";
            }

            //
            // Intraday recurrence schedules
            //

            else if (type.equals("dailyWithIntradayRecurrence")) {
                schedule = buildDailyScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);
                name = "Daily Schedule with intraday recurrence";
            }

            else if (type.equals("weeklyWithIntradayRecurrence")) {
                schedule = buildWeeklyScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);
                name = "Weekly Schedule with intraday recurrence";
            }

            else if (type.equals("monthlyAbsoluteWithIntradayRecurrence")) {
                schedule = buildMonthlyAbsoluteScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, type, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);
                name = "Monthly Absolute Schedule with intraday recurrence";
            }

            else if (type.equals("monthlyRelativeWithIntradayRecurrence")) {
                schedule = buildMonthlyRelativeScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, type, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);

                name = "Monthly Relative Schedule with intraday recurrence";
            }

            else if (type.equals("yearlyAbsoluteWithIntradayRecurrence")) {
                schedule = buildYearlyAbsoluteScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, type, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);
                name = "Yearly Absolute Schedule with intraday recurrence";
            }

            else if (type.equals("yearlyRelativeWithIntradayRecurrence")) {
                schedule = buildYearlyRelativeScheduleWithIntradayRecurrence(
                        scheduleAdapter, tz, start, end, repeatForever,
                        interval, type, intradayRecurrenceStart,
                        intradayRecurrenceEnd, intradayRecurrenceInterval);

                name = "Yearly Relative Schedule with intraday recurrence";
            } else {
                // Any type not matched above, including different letter case, is logged and
                // rejected.
                AuditProperties ap = AuditPropUtil.doProps(getClass(),
                        "Warning");

                SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                        SDSLevel.ERROR,
                        I18NCode.MSG_INVALID_SCHEDULE_PROPERTIES, ap);

                throw new ConverterException(
                        I18NCode.MSG_INVALID_SCHEDULE_PROPERTIES);
            }

            // Every call creates a new id. updateNCObject discards it and keeps the stored
            // wrapper's id.
            NCObjectId id = NCObjectId.createNew();
            String description = "Schedule";

            return new NcScheduleWrapper(id, name, description, schedule);

        } else {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                    SDSLevel.ERROR, I18NCode.SCHD_INCORRECT_ADAPTER, ap);
            throw new ConverterException(I18NCode.SCHD_INCORRECT_ADAPTER);
        }

    }

    /**
     * 
     * Recreates the schedule every time, thus replacing any schedule
     * previously loaded.
     * 
     * @return Updated object
     */
    @Override
    public Object updateNCObject(Object adapter, Object object)
            throws ConverterException {

        // The caller must pass an update whose object is an NcScheduleWrapper; otherwise these
        // casts throw a ClassCastException.
        INCObjectUpdate update = (INCObjectUpdate) object;
        NcScheduleWrapper ncScheduleWrapper = (NcScheduleWrapper) update
                .getObject();

        // An adapter of the wrong class, an unknown type or missing required days is logged and
        // thrown from createNCObject before anything stored is changed.
        NcScheduleWrapper newOne = (NcScheduleWrapper) createNCObject(adapter);

        if (newOne == null) {
            // "never": there is no schedule to update the stored one to
            throw new ConverterException(I18NCode.MSG_INVALID_SCHEDULE_PROPERTIES);
        }

        // The stored wrapper is changed in place and keeps its own id. Only the description, name,
        // schedule and version are taken from the freshly built one.
        ncScheduleWrapper.setDescription(newOne.getDescription());
        ncScheduleWrapper.setName(newOne.getName());
        ncScheduleWrapper.setSchedule(newOne.getSchedule());
        ncScheduleWrapper.setCMVersion(newOne.getCMVersion());

        // The update object passed in is returned, not the wrapper, so the caller gets back the
        // same object it passed.
        return object;

    }

    // *************************************************************************
    //
    // PRIVATE METHODS
    //
    // *************************************************************************

    /**
     * @return ISchedule instance
     */

    private ISchedule buildTriggerSchedule(ScheduleAdapter adapter,
            TimeZone tz, Date start, Date end, boolean repeatForever) {

        // Trigger is the only type that reaches a builder with a null start date, and it starts at
        // the time of conversion.
        if (start == null) {
            start = new Date();
        }

        ISchedule nc_schedule = new TriggeredSchedule(adapter.getTrigger(),
                start, end, repeatForever, tz);

        return nc_schedule;
    }

    /**
     * @return ISchedule instance
     */

    private ISchedule buildSubscriptionSchedule(ScheduleAdapter adapter,
            TimeZone tz, Date start, Date end, boolean repeatForever) {

        if (start == null) {
            start = new Date();
        }

        ISchedule nc_schedule = new SubscriptionSchedule(
                adapter.getPeriodicalProducer(), start, end, repeatForever, tz);

        return nc_schedule;
    }

    /**
     * @return ISchedule instance
     */

    private ISchedule buildOnceSchedule(ScheduleAdapter scheduleAdapter,
            TimeZone tz, Date start) throws ConverterException {

        // Set the end date to be the same as the start date; set the never
        // end value to false

        Date end = start;
        boolean never_end = false;

        // With end equal to start and never-end false, the recurrence window is a single instant.
        // The hourly type and the interval of 1 only describe how it repeats within that instant.
        ISchedule nc_schedule = new FixedIntervalSchedule(
                ScheduleType.FIXED_INT_HOUR_SCHEDULE, start, end, never_end, 1,
                tz);

        return nc_schedule;
    }

    /**
     * @return ISchedule instance
     */

    private ISchedule buildDailySchedule(ScheduleAdapter scheduleAdapter,
            TimeZone tz, Date start, Date end, boolean repeatForever,
            int interval) throws ConverterException {

        String dailyType = scheduleAdapter.getDailyPeriod();

        ISchedule nc_schedule = null;

        // A null daily period throws a NullPointerException here, before any schedule is built.
        if (dailyType.equals("minute")) {

            nc_schedule = new FixedIntervalSchedule(
                    ScheduleType.FIXED_INT_MINUTE_SCHEDULE, start, end,
                    repeatForever, interval, tz);

        } else if (dailyType.equals("hour")) {

            nc_schedule = new FixedIntervalSchedule(
                    ScheduleType.FIXED_INT_HOUR_SCHEDULE, start, end,
                    repeatForever, interval, tz);
        } else if (dailyType.equals("day")) {

            // Only the "day" period uses DailySchedule; minute and hour both use a fixed-interval
            // schedule with the interval as the step count.
            nc_schedule = new DailySchedule(ScheduleType.DAILY_SCHEDULE, start,
                    end, repeatForever, interval, tz);
        } else {

            // This error branch is the one createNCObject relies on to keep the daily name from
            // staying null.
            AuditProperties ap = AuditPropUtil.doProps(getClass(),
                    "Warning");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                    SDSLevel.ERROR, I18NCode.SCHD_INVALID_ERROR, ap);
            throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
        }

        return nc_schedule;
    }

    /**
     * @return ISchedule instance
     */

    private ISchedule buildDailyScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int interval,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        // The intraday start and end arrive already shifted for daylight time by createNCObject;
        // they must not be shifted again here.
        return new DailyScheduleWithIntradayRecurrence(
                ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE, start,
                end, repeatForever, interval, tz, intradayRecurrenceStart,
                intradayRecurrenceEnd, intradayRecurrenceInterval);
    }

    /**
     * This method is used for the common code of creating a Weekly schedule.
     * 
     * @return ISchedule
     */
    private ISchedule buildWeeklySchedule(ScheduleAdapter scheduleAdapter,
            TimeZone tz, Date start, Date end, boolean repeatForever,
            int interval) throws ConverterException {

        // The adapter has a series of methods that allow us to find out which
        // of the day's of the week are set. We're going to bundle these into an
        // integer with the important caveat that they are entered in the order
        // of Sunday, Monday, Tuesday, Wednesday, Thursday, Friday and
        // Saturday, for a total of 7 different bits.

        int days_of_week = processDaysOfWeek(scheduleAdapter);
        ISchedule schedule = null;

        // No selected day means there is nothing to schedule, so it is reported as invalid rather
        // than building an empty weekly schedule.
        if (days_of_week != 0) {
            // Found one or more set bits
            schedule = new WeeklySchedule(ScheduleType.WEEKLY_SCHEDULE, start,
                    end, repeatForever, interval, days_of_week, tz);
        }

        else {

            // We don't have a valid scheduling option; the day or time must be
            // empty or something, so we log and get out

            AuditProperties ap = AuditPropUtil.doProps(getClass(),
                    "Warning");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                    SDSLevel.ERROR, I18NCode.SCHD_INVALID_ERROR, ap);

            throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
        }

        return schedule;
    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param intervalInWeeks
     * @param intradayRecurrenceStart
     * @param intradayRecurrenceEnd
     * @param intradayRecurrenceInterval
     * @return
     * @throws ConverterException
     */
    private ISchedule buildWeeklyScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int intervalInWeeks,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        int daysOfWeek = processDaysOfWeek(scheduleAdapter);

        // Since processDaysOfWeek never returns a negative value, this test is equivalent to the
        // != 0 check in buildWeeklySchedule.
        if (daysOfWeek > 0) {

            // The week interval, the day mask and the intraday window together define the
            // schedule; the day mask is the same 1..127 bit set used by the plain weekly form.
            return new WeeklyScheduleWithIntradayRecurrence(
                    ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                    start, end, repeatForever, intervalInWeeks, daysOfWeek, tz,
                    intradayRecurrenceStart, intradayRecurrenceEnd,
                    intradayRecurrenceInterval);

        }

        AuditProperties ap = AuditPropUtil.doProps(getClass(),
                "Warning");
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                SDSLevel.ERROR, I18NCode.SCHD_INVALID_ERROR, ap);
        throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
    }

    /**
     * This method is used for the common code of creating a monthly relative
     * or absolute schedule. The day of the week and the order within a month,
     * or the day of the month, are derived from the adapter.
     * 
     * @return ISchedule
     * @throws ConverterException
     */

    private ISchedule buildMonthlySchedule(ScheduleAdapter scheduleAdapter,
            TimeZone tz, Date start, Date end, boolean repeatForever,
            int interval, String type) throws ConverterException {

        ISchedule nc_schedule = null;

        if (type.equals("monthlyRelative")) {

            // An unrecognised or empty week name becomes week 1 and does not raise an error.
            int week_in_month = determineWeek(scheduleAdapter
                    .getMonthlyRelativeWeek());

            NcDayConstants day_of_week = NcDayConstants
                    .getDay(scheduleAdapter
                            .getMonthlyRelativeDay());

            // With false, the relative fields (week in month and day of week) are used, and the
            // day of month is given as -1.
            nc_schedule = new MonthlySchedule(
                    ScheduleType.MONTHLY_SCHEDULE, start, end, repeatForever,
                    interval, false, -1, week_in_month, day_of_week, tz);
        }

        else if (type.equals("monthlyAbsolute")) {

            int day_of_month = scheduleAdapter
                    .getMonthlyAbsoluteDay();

            // With true, the day of month is used, and the week and day-of-week fields are given
            // as -1 and null.
            nc_schedule = new MonthlySchedule(
                    ScheduleType.MONTHLY_SCHEDULE, start, end, repeatForever,
                    interval, true, day_of_month, -1, null, tz);
        }

        else {

            // We don't have a valid scheduling option; the day or time must be
            // empty or something, so we log and get out

            AuditProperties ap = AuditPropUtil.doProps(getClass(),
                    "Warning");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                    SDSLevel.ERROR, I18NCode.SCHD_INVALID_ERROR, ap);
            throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
        }

        return nc_schedule;

    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param interval
     * @param type
     * @param intradayRecurrenceStart
     * @param intradayRecurrenceEnd
     * @param intradayRecurrenceInterval
     * @return
     * @throws ConverterException
     */

    private ISchedule buildMonthlyAbsoluteScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int interval, String type,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        // The day of month is passed as given; no range check is made here.
        int day_of_month = scheduleAdapter
                .getMonthlyAbsoluteDay();

        return new MonthlyScheduleWithIntradayRecurrence(
                ScheduleType.MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                start, end, repeatForever, interval, true, day_of_month, -1,
                null, tz, intradayRecurrenceStart, intradayRecurrenceEnd,
                intradayRecurrenceInterval);
    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param interval
     * @param type
     * @param intradayRecurrenceStart
     * @param intradayRecurrenceEnd
     * @param intradayRecurrenceInterval
     * @return
     * @throws ConverterException
     */

    private ISchedule buildMonthlyRelativeScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int interval, String type,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        // The same week mapping as the plain monthly form applies, with "last" becoming -1.
        int week_in_month = determineWeek(scheduleAdapter
                .getMonthlyRelativeWeek());

        NcDayConstants day_of_week = NcDayConstants.getDay(scheduleAdapter
                .getMonthlyRelativeDay());

        return new MonthlyScheduleWithIntradayRecurrence(
                ScheduleType.MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                start, end, repeatForever, interval, false, -1, week_in_month,
                day_of_week, tz, intradayRecurrenceStart,
                intradayRecurrenceEnd, intradayRecurrenceInterval);
    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param interval
     * @param type
     * @return
     * @throws ConverterException
     */

    private ISchedule buildYearlySchedule(ScheduleAdapter scheduleAdapter,
            TimeZone tz, Date start, Date end, boolean repeatForever,
            int interval, String type) throws ConverterException {

        ISchedule schedule = null;

        if (type.equals("yearlyRelative")) {

            // Get the day of the week
            NcDayConstants day_of_week = NcDayConstants
                    .getDay(scheduleAdapter
                            .getYearlyRelativeDay());

            // Get the week of the month
            int week_in_month = determineWeek(scheduleAdapter
                    .getYearlyRelativeWeek());

            // Compute the month in the year
            NcMonthConstants month_of_year = NcMonthConstants
                    .getMonth(scheduleAdapter
                            .getYearlyRelativeMonth());

            // The yearly builders pass a fixed 12 as the interval and never read the adapter's
            // every-N-periods value, so that setting has no effect on yearly schedules.
            schedule = new YearlySchedule(ScheduleType.YEARLY_SCHEDULE, start,
                    end, repeatForever, 12, false, -1, week_in_month,
                    day_of_week, month_of_year, tz);
        }

        else if (type.equals("yearlyAbsolute")) {

            // Get the numeric day of the month
            int day_of_month = scheduleAdapter
                    .getYearlyAbsoluteDay();

            // Compute the month in the year
            NcMonthConstants month_of_year = NcMonthConstants
                    .getMonth(scheduleAdapter
                            .getYearlyAbsoluteMonth());

            // Absolute yearly schedules use the day of month and month, with -1 and null for the
            // unused week and day of week. As with the relative form, the interval is fixed at 12.
            schedule = new YearlySchedule(ScheduleType.YEARLY_SCHEDULE, start,
                    end, repeatForever, 12, true, day_of_month, -1, null,
                    month_of_year, tz);
        }

        else {

            // We don't have a valid type

            AuditProperties ap = AuditPropUtil.doProps(getClass(),
                    "Warning");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(
                    SDSLevel.ERROR, I18NCode.SCHD_INVALID_ERROR, ap);
            throw new ConverterException(I18NCode.SCHD_INVALID_ERROR);
        }

        return schedule;

    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param interval
     * @param type
     * @param intradayRecurrenceStart
     * @param intradayRecurrenceEnd
     * @param intradayRecurrenceInterval
     * @return
     * @throws ConverterException
     */

    private ISchedule buildYearlyAbsoluteScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int interval, String type,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        int day_of_month = scheduleAdapter
                .getYearlyAbsoluteDay();

        NcMonthConstants month_of_year = NcMonthConstants
                .getMonth(scheduleAdapter
                        .getYearlyAbsoluteMonth());

        // The interval argument is not used; 12 is passed in its place, matching
        // buildYearlySchedule.
        return new YearlyScheduleWithIntradayRecurrence(
                ScheduleType.YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                start, end, repeatForever, 12, true, day_of_month, -1, null,
                month_of_year, tz, intradayRecurrenceStart,
                intradayRecurrenceEnd, intradayRecurrenceInterval);
    }

    /**
     * 
     * @param scheduleAdapter
     * @param tz
     * @param start
     * @param end
     * @param repeatForever
     * @param interval
     * @param type
     * @param intradayRecurrenceStart
     * @param intradayRecurrenceEnd
     * @param intradayRecurrenceInterval
     * @return
     * @throws ConverterException
     */

    private ISchedule buildYearlyRelativeScheduleWithIntradayRecurrence(
            ScheduleAdapter scheduleAdapter, TimeZone tz, Date start, Date end,
            boolean repeatForever, int interval, String type,
            int intradayRecurrenceStart, int intradayRecurrenceEnd,
            int intradayRecurrenceInterval) throws ConverterException {

        // Get the day of the week
        NcDayConstants day_of_week = NcDayConstants.getDay(scheduleAdapter
                .getYearlyRelativeDay());

        // Get the week of the month
        int week_in_month = determineWeek(scheduleAdapter
                .getYearlyRelativeWeek());

        // Compute the month in the year
        NcMonthConstants month_of_year = NcMonthConstants
                .getMonth(scheduleAdapter
                        .getYearlyRelativeMonth());

        // The interval argument is not used here either; 12 is passed in its place.
        return new YearlyScheduleWithIntradayRecurrence(
                ScheduleType.YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                start, end, repeatForever, 12, false, -1, week_in_month,
                day_of_week, month_of_year, tz, intradayRecurrenceStart,
                intradayRecurrenceEnd, intradayRecurrenceInterval);
    }

    /**
     * Given the name of a given ordered in a month, we want to convert it to
     * the number that NC expects to see.
     * 
     * @param order
     * @return int representing the week
     */
    private int determineWeek(String order) {
        // An order not listed below, including an empty string, falls through as week 1, the same
        // as "first". A null order throws a NullPointerException on the first equals call. The
        // strings are distinct, so at most one branch matches even though these are separate ifs.
        int week = 1;

        if (order.equals("first")) {
            week = 1;
        }
        if (order.equals("second")) {
            week = 2;
        }
        if (order.equals("third")) {
            week = 3;
        }

        if (order.equals("fourth")) {
            week = 4;
        }

        if (order.equals("last")) {
            // "last" maps to -1, the same value the monthly and yearly builders pass as the unused
            // week when the absolute form is chosen. The boolean flag passed alongside it is what
            // tells the two forms apart.
            week = -1;
        }

        return week;
    }

    /**
     * Given an adapter, get the days of the week that are true and return an
     * int.
     * 
     * @param scheduleAdapter
     *            instance
     * @return int
     */

    private int processDaysOfWeek(ScheduleAdapter scheduleAdapter) {
        // Each selected day adds one bit, Sunday lowest: Sunday 1, Monday 2, Tuesday 4, Wednesday
        // 8, Thursday 16, Friday 32, Saturday 64. The result is always in 0..127. Example: Monday,
        // Wednesday and Friday give 2 + 8 + 32 = 42, and every day gives 127. Zero means no day
        // was selected, and both weekly builders reject it.
        int total = 0;

        // The order of these checks does not matter because each day adds a distinct bit. The bit
        // assigned to each day must stay as it is, because the schedule reads the mask by
        // position.
        if (scheduleAdapter.getWeeklySunday()) {
            total++;
        }

        if (scheduleAdapter.getWeeklyMonday()) {
            total += 2;
        }

        if (scheduleAdapter.getWeeklyTuesday()) {
            total += 4;
        }

        if (scheduleAdapter.getWeeklyWednesday()) {
            total += 8;
        }

        if (scheduleAdapter.getWeeklyThursday()) {
            total += 16;
        }

        if (scheduleAdapter.getWeeklyFriday()) {
            total += 32;
        }

        if (scheduleAdapter.getWeeklySaturday()) {
            total += 64;
        }

        return total;
    }

}
