package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Runs once in every repeat interval months (counted from the month of the start date), at the
 * wall-clock time of the start date, either on a day number (day 15) or on a weekday of the month
 * (the 2nd Tuesday, the last (-1) Friday).
 * A day number the month does not have (31 in April, 30 in February) runs on the last day of that month.
 */
public class MonthlySchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    /**
     * Constructor used when creating a new monthly schedule.
     * @param scheduleType
     * @param start
     * @param end
     * @param repeatForever
     * @param intervalInMonths the number of months between runs
     * @param absoluteDate     true to run on dayOfMonth, false to run on the dayOfWeekInMonth'th dayOfWeek
     * @param dayOfMonth       1 to 31
     * @param dayOfWeekInMonth 1 to 4, or -1 for the last
     * @param dayOfWeek
     * @param tz
     */
    public MonthlySchedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInMonths, boolean absoluteDate, int dayOfMonth, int dayOfWeekInMonth, NcDayConstants dayOfWeek, TimeZone tz) {
        super(scheduleType, start, end, repeatForever, tz);
        m_repeat_interval = intervalInMonths;
        setDayRule(this, absoluteDate, dayOfMonth, dayOfWeekInMonth, dayOfWeek);
        setScheduleValid(hasValidRules());
    }

    /**
     * Constructor used when reading a stored monthly schedule.
     */
    public MonthlySchedule(ScheduleType scheduleType,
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
        return m_repeat_interval > 0 && hasValidDayRule(this)
               && (m_end_date == null || !m_end_date.before(m_start_date));
    }

    public Date getNextExecute(Date d) {
        if (d == null || !hasValidRules()) {
            return null;
        }
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(m_start_date);
        // Counts months as year * 12 + month, with month 0 for January. December of year Y and the
        // following January then differ by exactly 1.
        int startMonth = cal.get(1) * 12 + cal.get(2);     // year, month
        // When d is before the start, counting begins from the start's own month.
        cal.setTime(d.before(m_start_date) ? m_start_date : d);
        int monthsAfterStart = cal.get(1) * 12 + cal.get(2) - startMonth;

        // runs of earlier months are before d
        for (int n = monthsAfterStart / m_repeat_interval; ; n++) {
            // Example: interval 3, d seven months after the start month. n starts at 7 / 3 = 2
            // (month +6). If that run is not after d, n = 3 (month +9) follows.
            int month = startMonth + n * m_repeat_interval;
            // month / 12 and month % 12 undo the month count above.
            Date run = runInMonth(this, month / 12, month % 12);
            // Runs grow with n, so the first run past the end date ends the search. The loop has
            // no other exit, so it relies on the validity check above.
            if (!m_repeat_forever && m_end_date != null && run.after(m_end_date)) {
                return null;
            }
            // Drops the start month's run when its day lies before the start date, or when its
            // time is earlier on the same day.
            if (run.after(d) && !run.before(m_start_date)) {
                return run;
            }
        }
    }

    /**
     * Sets the day of a monthly or yearly schedule: a day number, or a weekday of the month.
     */
    static void setDayRule(Schedule schedule, boolean absoluteDate, int dayOfMonth, int dayOfWeekInMonth, NcDayConstants dayOfWeek) {
        schedule.m_use_day_number = absoluteDate;
        if (absoluteDate) {
            schedule.m_day_of_month = dayOfMonth;
        } else {
            schedule.m_day_of_week_in_month = dayOfWeekInMonth;
            schedule.m_day_of_week = dayOfWeek;
        }
    }

    static boolean hasValidDayRule(Schedule schedule) {
        if (schedule.m_use_day_number) {
            // 29 to 31 are accepted for every month. runInMonth moves them to the last day when
            // the month is shorter.
            return schedule.m_day_of_month >= 1 && schedule.m_day_of_month <= 31;
        }
        int n = schedule.m_day_of_week_in_month;
        // Only 1 to 4 and -1 (last) are accepted. A fifth weekday is rejected.
        return schedule.m_day_of_week != null && (n == -1 || (n >= 1 && n <= 4));
    }

    /**
     * The run of a monthly or yearly schedule in the given month: its day, a whole number of days
     * after the start date, at the wall-clock time of the start date (see DailySchedule.keepWallClock).
     * @param year
     * @param month 0 = January
     */
    static Date runInMonth(Schedule schedule, int year, int month) {
        // Calendar fields: 1 year, 2 month, 5 day of month
        Calendar cal = Calendar.getInstance(schedule.getTimeZone());
        cal.setTime(schedule.getStartDate());
        // month + 1 because LocalDate counts months from 1 and the month fields used here from 0.
        LocalDate startDay = LocalDate.of(cal.get(1), cal.get(2) + 1, cal.get(5));

        LocalDate first = LocalDate.of(year, month + 1, 1);
        LocalDate day;
        if (schedule.m_use_day_number) {
            // Example: day 31 in April gives the 30th, and 30 in a 28-day February gives the 28th.
            day = first.withDayOfMonth(Math.min(schedule.m_day_of_month, first.lengthOfMonth()));
        } else {
            // NcDayConstants counts from Sunday = 1, DayOfWeek from Monday = 1
            DayOfWeek dayOfWeek = DayOfWeek.of((schedule.m_day_of_week.intValue() + 5) % DAYSINWEEK + 1);
            // A dayOfWeekInMonth of -1 makes the adjuster pick the last such weekday of the month.
            day = first.with(TemporalAdjusters.dayOfWeekInMonth(schedule.m_day_of_week_in_month, dayOfWeek));
        }
        // Negative for months before the start. getNextExecute filters those runs out.
        long days = day.toEpochDay() - startDay.toEpochDay();
        Date start = schedule.getStartDate();
        // Counting whole days from the start and applying the DST correction keeps the start's
        // wall-clock time in every month.
        return DailySchedule.keepWallClock(schedule, start, new Date(start.getTime() + days * MILLISINDAY));
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        String day;
        if (m_use_day_number) {
            day = "day " + m_day_of_month;
        } else {
            day = "the " + ordinalDayOfWeekInMonth(m_day_of_week_in_month) + " " + m_day_of_week;
        }
        return "Run on " + day + " of every " + m_repeat_interval + " month(s) at "
               + getStartTimeString(timeFormatter) + " effective " + getStartDateString(dateFormatter)
               + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }
}
