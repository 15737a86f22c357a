package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

/**
 * Runs when its trigger is fired, never by time: it has no next run date.
 */
public class TriggeredSchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    private String m_trigger;     // the name of the trigger

    /**
     * @param triggerId     the name of the trigger that runs the schedule
     * @param start
     * @param end
     * @param repeatForever
     * @param tz
     */
    public TriggeredSchedule(String triggerId, Date start, Date end, boolean repeatForever, TimeZone tz) {
        super(ScheduleType.TRIGGERED_SCHEULE, start, end, repeatForever, tz);
        m_trigger = triggerId;
        // Validity rests on the trigger name alone. A null name makes the schedule invalid; any
        // other name, even an empty one, makes it valid.
        setScheduleValid(m_trigger != null);
    }

    public String getTrigger() {return m_trigger;}

    /**
     * A triggered schedule never runs by time.
     */
    public Date getNextExecute(Date d) {
        return null;
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        // No run time is given, since runs follow the trigger. The text holds only the effective
        // dates and the zone.
        return "Run when trigger " + m_trigger + " is fired, effective " + getStartDateString(dateFormatter)
               + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }
}
