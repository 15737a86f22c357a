package jaltevio.scheduling.schedules;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

/**
 * A schedule: the rule giving the dates and times at which a task runs.
 */
public interface ISchedule {

    /**
     * @return the first run strictly after date d, or null if there is none
     */
    public Date getNextExecute(Date d);

    /**
     * @return the first run on or after date d, or null if there is none
     */
    public Date getNextExecuteInclusive(Date d);

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter);

    public ScheduleType getType();
    public Date getStartDate();
    public Date getEndDate();
    /**
     * Delegating implementations return the wrapped schedule's value.
     */
    public Calendar getEndAt();
    public boolean getRepeatForever();
    public boolean getScheduleValid();
    public boolean getUseDayNumber();
    public int getDayOfMonth();
    public NcDayConstants getDayOfWeek();
    public int getDayOfWeekInMonth();
    public NcMonthConstants getMonthOfYear();
    /**
     * The unit depends on the type: days for daily, months for monthly, and hours, minutes or
     * seconds for fixed interval schedules.
     */
    public int getRepeatInterval();
    public TimeZone getTimeZone();
}
