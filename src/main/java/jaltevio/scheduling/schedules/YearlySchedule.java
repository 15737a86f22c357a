package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * Runs once a year in the month of year, at the wall-clock time of the start date, on a day number
 * or on a weekday of the month, as a MonthlySchedule does (day 29 runs on February 28 in other than leap years).
 * The repeat interval counts months (12 is every year, 24 every second year); less than 12 is every year.
 */
public class YearlySchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    /**
     * Constructor used when creating a new yearly schedule.
     * @param scheduleType
     * @param start
     * @param end
     * @param repeatForever
     * @param intervalInMonths  the number of months between runs: 12 for every year
     * @param absoluteDate      true to run on dayOfMonth, false to run on the dayOfWeekInMonth'th dayOfWeek
     * @param dayOfMonth        1 to 31
     * @param dayOfWeekInMonth  1 to 4, or -1 for the last
     * @param dayOfWeek
     * @param monthOfYear
     * @param tz
     */
    public YearlySchedule(ScheduleType scheduleType, Date start, Date end, boolean repeatForever, int intervalInMonths, boolean absoluteDate, int dayOfMonth, int dayOfWeekInMonth, NcDayConstants dayOfWeek, NcMonthConstants monthOfYear, TimeZone tz) {
        super(scheduleType, start, end, repeatForever, tz);
        m_repeat_interval = intervalInMonths;
        MonthlySchedule.setDayRule(this, absoluteDate, dayOfMonth, dayOfWeekInMonth, dayOfWeek);
        m_month_of_year = monthOfYear;
        setScheduleValid(hasValidRules());
    }

    /**
     * Constructor used when reading a stored yearly schedule.
     */
    public YearlySchedule(ScheduleType scheduleType,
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
        // getNextExecute dereferences the month, so it must be set. The end must not be before the
        // start.
        return m_repeat_interval > 0 && m_month_of_year != null && MonthlySchedule.hasValidDayRule(this)
               && (m_end_date == null || !m_end_date.before(m_start_date));
    }

    int getIntervalInYears() {
        // Whole years by integer division, at least one: 24 gives 2, while 12, 18 and 6 all give
        // 1.
        return Math.max(1, m_repeat_interval / 12);
    }

    public Date getNextExecute(Date d) {
        // Checked again because the stored-schedule constructor takes validity as stored.
        if (d == null || !hasValidRules()) {
            return null;
        }
        int years = getIntervalInYears();
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(m_start_date);
        int startYear = cal.get(1);
        // When d is before the start, counting begins at the start year.
        cal.setTime(d.before(m_start_date) ? m_start_date : d);
        // yearsAfterStart / years picks the first cycle year at or before d's year. Example: with
        // a 2030 start, every 2 years, and d in 2033, 3 / 2 = 1. So 2032 is tried first (it is
        // before d) and 2034 next.
        int yearsAfterStart = cal.get(1) - startYear;

        // runs of earlier years are before d
        for (int n = yearsAfterStart / years; ; n++) {
            Date run = MonthlySchedule.runInMonth(this, startYear + n * years, m_month_of_year.intValue());
            // Tested before the d check, so the first run past the end stops the walk rather than
            // letting it loop on.
            if (!m_repeat_forever && m_end_date != null && run.after(m_end_date)) {
                return null;
            }
            // A run in the start year falls before the start date when its month comes earlier, so
            // it is skipped.
            if (run.after(d) && !run.before(m_start_date)) {
                return run;
            }
        }
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        String day;
        if (m_use_day_number) {
            day = m_month_of_year + " " + m_day_of_month;
        } else {
            day = "the " + ordinalDayOfWeekInMonth(m_day_of_week_in_month) + " " + m_day_of_week + " of " + m_month_of_year;
        }
        return "Run on " + day + " every " + getIntervalInYears() + " year(s) at "
               + getStartTimeString(timeFormatter) + " effective " + getStartDateString(dateFormatter)
               + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }
}
