package jaltevio.scheduling.schedules;

import com.norbevia.i18n.DateTimeFormat;
import com.norbevia.i18n.TimeZone;

import java.util.Date;

/**
 * Runs when its periodical producer publishes, never by time: it has no next run date.
 */
public class SubscriptionSchedule extends Schedule {

    static final long serialVersionUID = 70009003L;

    private String m_producer;    // the id of the periodical producer

    /**
     * @param producerId    the id of the periodical producer the schedule subscribes to
     * @param start
     * @param end
     * @param repeatForever
     * @param tz
     */
    public SubscriptionSchedule(String producerId, Date start, Date end, boolean repeatForever, TimeZone tz) {
        super(ScheduleType.SUBSCRIPTION_SCHEDULE, start, end, repeatForever, tz);
        m_producer = producerId;
        // Validity rests on the producer id alone. A null id makes the schedule invalid; any other
        // id, even an empty one, makes it valid.
        setScheduleValid(m_producer != null);
    }

    public String getProducer() {return m_producer;}

    /**
     * A subscription schedule never runs by time.
     */
    public Date getNextExecute(Date d) {
        return null;
    }

    public String getGeneratedDescription(DateTimeFormat dateFormatter, DateTimeFormat timeFormatter) {
        // No run time is given, since runs follow the producer. The text holds only the effective
        // dates and the zone.
        return "Run when producer " + m_producer + " publishes, effective " + getStartDateString(dateFormatter)
               + getEndDateString(dateFormatter) + " " + getTimeZone().getID();
    }
}
