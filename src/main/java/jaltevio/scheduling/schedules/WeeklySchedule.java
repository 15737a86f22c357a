package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Runs on the days of the week set in a bitmap (SUNDAY 0x01 ... SATURDAY 0x40, see ScheduleConstants)
 * of every repeat interval weeks, at the wall-clock time of the start date.
 * Weeks run from Sunday to Saturday; the week of the start date is the first one.
 */
public class WeeklySchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    /**
     * Indexed by day of week, with 0 = Sunday, so DAY_BITS[i] is that day's bit in the bitmap.
     */
    private static final int[] DAY_BITS = {SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY};

    protected int m_days_of_week;   // bitmap of the days of the week to run on

    /**
     * Constructor used when creating a new weekly schedule.
     * @param scheduleType
     * @param start
     * @param end
     * @param repeatForever
     * @param intervalInWeeks the number of weeks between the weeks that run
     * @param daysOfWeek      bitmap of the days of the week to run on
     * @param tz
     */
    public WeeklySchedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInWeeks, int daysOfWeek, TimeZone tz) {
        super(scheduleType, start, end, repeatForever, tz);
        m_repeat_interval = intervalInWeeks;
        m_days_of_week = daysOfWeek;
        setScheduleValid(hasValidRules());
    }

    /**
     * Constructor used when reading a stored weekly schedule.
     */
    public WeeklySchedule(ScheduleType scheduleType,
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
                          int daysOfWeek,
                          TimeZone tz) {
        super(scheduleType, startDate, endDate, repeatForever, isValidSchedule, useDayNumber,
              dayOfMonth, dayOfWeek, dayOfWeekInMonth, monthOfYear, repeatInterval, tz);
        m_days_of_week = daysOfWeek;
    }

    public int getDaysOfWeek() {return m_days_of_week;}

    private boolean hasValidRules() {
        // The interval is the divisor of a modulus in getNextExecute, so it must be positive. At
        // least one of the seven day bits must be set, or the walk there would never find a run
        // day.
        return m_repeat_interval > 0 && (m_days_of_week & 0x7F) != 0
               && (m_end_date == null || !m_end_date.before(m_start_date));
    }

    /**
     * Walks the days from the start date on and returns the first run day after d.
     */
    public Date getNextExecute(Date d) {
        // Checked again here because the stored-schedule constructor takes validity as stored and
        // does not call hasValidRules.
        if (d == null || !hasValidRules()) {
            return null;
        }
        Calendar startCal = Calendar.getInstance(getTimeZone());
        startCal.setTime(m_start_date);
        int startDay = startCal.get(7) - 1;     // day of week, 0 = Sunday

        // one day back: the DST correction may move a run by up to an hour either way
        long day = Math.max(0, (d.getTime() - m_start_date.getTime()) / MILLISINDAY - 1);
        // The loop ends because a positive interval and a set day bit put a run day in every
        // interval-th week. So a run after d, or one past the end, is always reached.
        while (true) {
            long dayInWeeks = startDay + day;
            // dayInWeeks counts days from the Sunday of the start week, so /7 is the week number
            // (the start week is 0) and %7 is the weekday. Example: a start on Wednesday (3) with
            // day 5 gives 8, which is week 1, Monday. With an interval of 2, week 1 is skipped.
            if ((dayInWeeks / DAYSINWEEK) % m_repeat_interval == 0
                && (m_days_of_week & DAY_BITS[(int) (dayInWeeks % DAYSINWEEK)]) != 0) {
                Date run = DailySchedule.keepWallClock(this, m_start_date, new Date(m_start_date.getTime() + day * MILLISINDAY));
                // The walk starts a day before d, so a run day on or before d is passed over.
                if (run.after(d)) {
                    // The end date bounds runs only when not repeating forever. The first run past
                    // it ends the walk, since later runs come later.
                    if (!m_repeat_forever && m_end_date != null && run.after(m_end_date)) {
                        return null;
                    }
                    return run;
                }
            }
            day++;
        }
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        return "Run every " + m_repeat_interval + " week(s) on " + getDaysString() + " at "
               + getStartTimeString(timeFormatter) + " effective " + getStartDateString(dateFormatter)
               + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }

    /**
     * @return the names of the days set in the bitmap, e.g. "Monday, Friday"
     */
    String getDaysString() {
        StringBuffer days = new StringBuffer();
        for (int i = 0; i < DAYSINWEEK; i++) {
            if ((m_days_of_week & DAY_BITS[i]) != 0) {
                if (days.length() > 0) {
                    days.append(", ");
                }
                // Index i counts from 0, while the day constants are passed as i + 1.
                days.append(NcDayConstants.getLongStringValue(i + 1));
            }
        }
        return days.toString();
    }
}
