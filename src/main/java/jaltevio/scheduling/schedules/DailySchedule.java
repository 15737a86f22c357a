package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Runs every repeat interval days, at the wall-clock time of the start date.
 */
public class DailySchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    /**
     * Constructor used when creating a new daily schedule.
     * @param scheduleType
     * @param start           first run
     * @param end             last date/time (inclusive) a run may take place
     * @param repeatForever
     * @param intervalInDays  the number of days between runs
     * @param tz
     */
    public DailySchedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInDays, TimeZone tz) {
        super(scheduleType, start, end, repeatForever, tz);
        m_repeat_interval = intervalInDays;
        setScheduleValid(hasValidRules());
    }

    /**
     * Constructor used when reading a stored daily schedule.
     */
    public DailySchedule(ScheduleType scheduleType,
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
        super(scheduleType, startDate, endDate, repeatForever, isValidSchedule, useDayNumber,
              dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
    }

    private boolean hasValidRules() {
        // An end date equal to the start date is accepted and allows a run at the start. A repeat
        // interval of 0 or less makes the schedule invalid.
        return m_repeat_interval > 0 && (m_end_date == null || !m_end_date.before(m_start_date));
    }

    /**
     * Run n is the start date plus n times the interval in days, kept at the start's wall-clock time.
     */
    public Date getNextExecute(Date d) {
        if (d == null || !hasValidRules()) {
            return null;
        }
        // An interval of 2 gives a period of 2 * MILLISINDAY. The DST correction below turns these
        // fixed periods into calendar days.
        long period = m_repeat_interval * MILLISINDAY;
        // one period back: the DST correction may move a run by up to an hour either way
        long n = Math.max(0, (d.getTime() - m_start_date.getTime()) / period - 1);
        // Example: start at 09:00 on day 1, every 2 days, d at 10:00 on day 6. The quotient is 2,
        // minus 1 gives n = 1 (day 3). The loop then steps to day 5 and returns day 7 at 09:00. If
        // d is before the start, the quotient is negative, max gives n = 0, and the start itself
        // is the result.
        Date run = keepWallClock(this, m_start_date, new Date(m_start_date.getTime() + n * period));
        // Strictly after: a run falling exactly at d is skipped.
        while (!run.after(d)) {
            n++;
            run = keepWallClock(this, m_start_date, new Date(m_start_date.getTime() + n * period));
        }
        // The end date is inclusive and is ignored when the schedule repeats forever.
        if (!m_repeat_forever && m_end_date != null && run.after(m_end_date)) {
            return null;
        }
        return run;
    }

    /**
     * Moves a date lying a whole number of days (or seconds) after 'from' by the DST offset between the two
     * (Schedule.calculateDSToffset), so that it keeps the wall-clock time it has counted from 'from'.
     * A wall-clock time skipped by the change to daylight time runs one hour later on the clock.
     */
    static Date keepWallClock(Schedule schedule, Date from, Date naive) {
        Date moved = new Date(naive.getTime() + schedule.calculateDSToffset(from, naive));
        TimeZone tz = schedule.getTimeZone();
        // If the correction moved the date earlier and into the other DST state, the wanted
        // wall-clock time lies in the hour skipped by the change. The uncorrected time then keeps
        // the run one hour later on the clock, not one hour early.
        if (moved.before(naive) && tz.inDaylightTime(moved) != tz.inDaylightTime(naive)) {
            return naive;
        }
        return moved;
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        return "Run every " + m_repeat_interval + " day(s) at " + getStartTimeString(timeFormatter)
               + " effective " + getStartDateString(dateFormatter) + getEndDateString(dateFormatter)
               + " " + getTimeZone().getID();
    }
}
