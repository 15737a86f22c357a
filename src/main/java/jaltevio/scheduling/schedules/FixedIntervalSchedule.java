package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Runs at the start date and then every fixed number of hours, minutes or seconds
 * (FIXED_INT_HOUR_SCHEDULE, FIXED_INT_MINUTE_SCHEDULE, FIXED_INT_SECOND_SCHEDULE).
 * The interval is elapsed time: a DST change does not move the runs.
 * A schedule whose end date is its start date runs once.
 */
public class FixedIntervalSchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    private long m_repeat_interval_in_millis;

    /**
     * Constructor used when creating a new fixed interval schedule.
     * @param scheduleType  gives the unit of the interval: hours, minutes or seconds
     * @param start
     * @param end
     * @param repeatForever
     * @param interval      the number of units between runs
     * @param tz
     */
    public FixedIntervalSchedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int interval, TimeZone tz) {
        super(scheduleType, start, end, repeatForever, tz);
        m_repeat_interval = interval;
        // getUnitInMillis reads m_scheduleType, so this must come after the super call. Example:
        // 15 in a minute schedule gives 15 * MILLISINMINUTE.
        m_repeat_interval_in_millis = interval * getUnitInMillis();
        setScheduleValid(hasValidRules());
    }

    /**
     * Constructor used when reading a stored fixed interval schedule.
     */
    public FixedIntervalSchedule(ScheduleType scheduleType,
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
                                 long repeatIntervalInMillis,
                                 TimeZone tz) {
        super(scheduleType, startDate, endDate, repeatForever, isValidSchedule, useDayNumber,
              dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
        // The stored millisecond interval is used as read. It is not recomputed from
        // repeatInterval and the schedule type.
        m_repeat_interval_in_millis = repeatIntervalInMillis;
    }

    public long getRepeatIntervalInMillis() {return m_repeat_interval_in_millis;}

    /**
     * Any type other than the minute or second one counts as hours.
     */
    private long getUnitInMillis() {
        if (m_scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE)) {
            return MILLISINMINUTE;
        }
        if (m_scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE)) {
            return MILLISINSECOND;
        }
        return MILLISINHOUR;
    }

    private String getUnitString() {
        if (m_scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE)) {
            return "minute(s)";
        }
        if (m_scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE)) {
            return "second(s)";
        }
        return "hour(s)";
    }

    private boolean hasValidRules() {
        // Validity depends on the millisecond interval, not on m_repeat_interval. An end date
        // equal to the start is allowed, which gives a single run.
        return m_repeat_interval_in_millis > 0 && (m_end_date == null || !m_end_date.before(m_start_date));
    }

    public Date getNextExecute(Date d) {
        if (d == null || !hasValidRules()) {
            return null;
        }
        long n = 0;
        // Example: start 10:00, every 15 minutes. For d = 10:20, 20/15 + 1 = 2, giving 10:30. For
        // d = 10:15, the result is also 2 (10:30), because runs must be strictly after d. For d
        // before the start, n stays 0 and the start itself is returned.
        if (!d.before(m_start_date)) {
            n = (d.getTime() - m_start_date.getTime()) / m_repeat_interval_in_millis + 1;
        }
        Date run = new Date(m_start_date.getTime() + n * m_repeat_interval_in_millis);
        // The end date is inclusive, and is ignored when the schedule repeats forever.
        if (!m_repeat_forever && m_end_date != null && run.after(m_end_date)) {
            return null;
        }
        return run;
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        return "Run every " + m_repeat_interval + " " + getUnitString() + " effective " + getStartTimeString(timeFormatter) + " "
               + getStartDateString(dateFormatter) + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }
}
