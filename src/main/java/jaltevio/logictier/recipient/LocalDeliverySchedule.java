package jaltevio.logictier.recipient;

import com.norbevia.i18n.TimeZone;

import java.io.Serializable;
import java.util.Hashtable;

import jaltevio.util.NcDayConstants;

/**
 * Weekly delivery window: a set of checked days plus a start and end, each given as seconds past
 * midnight and read in m_TimeZone.
 */
public class LocalDeliverySchedule implements Serializable, Cloneable {
    static final long serialVersionUID = 70009003L;

    // constants to transform minute schedule
    private final static int SECONDS_IN_MINUTE = 60;
    private final static int SECONDS_IN_HOUR = 3600;

    private Hashtable m_daysChecked;
    private int m_startSecond = 0;
    private int m_endSecond = 0;
    /**
     * GMT until setTimeZone is called.
     */
    private TimeZone m_TimeZone = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

    public LocalDeliverySchedule() {
        // All seven days start present and unchecked, so isDayChecked can unbox without a null
        // check. A key outside these seven has no entry, and unboxing its lookup throws.
        m_daysChecked = new Hashtable(13);
        m_daysChecked.put(NcDayConstants.SUNDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.MONDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.TUESDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.WEDNESDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.THURSDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.FRIDAY, Boolean.FALSE);
        m_daysChecked.put(NcDayConstants.SATURDAY, Boolean.FALSE);
    }

    /**
     * Gets the start time of this schedule
     *
     * @return the start time of this schedule
     */
    public int getStartSecond() {
        return m_startSecond;
    }



    /**
     * Gets the end time of this schedule
     *
     * @return the end time of this schedule
     */
    public int getEndSecond() {
        return m_endSecond;
    }

    /**
     * Checks whether the specified day is selected
     *
     * @param day the day to check
     * @return returns true if the specified day is selected else it returns false
     */
    public boolean isDayChecked(NcDayConstants day) {
        Boolean isDayChecked;
        isDayChecked = (Boolean) m_daysChecked.get(day);
        return isDayChecked.booleanValue();
    }

    /**
     * Sets the state of the specified day to indicate
     * whether the day will be included as part of the schedule.
     *
     * @param day the day to set
     * @param use whether the the specified day will be included
     */
    public void setDayChecked(NcDayConstants day, boolean use) {
        // use is autoboxed to Boolean, which is the type isDayChecked casts to.
        m_daysChecked.put(day, use);
    }
    /**
     * Changes the current start second for this schedule
     *
     * @param startSecond the number of seconds past midnight for the desired start time
     */
    public void setStartSecond(int startSecond) {
        // Start and end are clamped separately, and nothing here keeps start before end.
        m_startSecond = getValidSecond(startSecond);
    }

    /**
     * Changes the current end second for this schedule
     *
     * @param endSecond the number of seconds past midnight for the desired end time
     */
    public void setEndSecond(int endSecond) {
        m_endSecond = getValidSecond(endSecond);
    }

    public void setTimeZone(TimeZone tz) {
        m_TimeZone = tz;
    }

    public TimeZone getTimeZone() {
        return m_TimeZone;
    }

    @Override
    public Object clone() {
        LocalDeliverySchedule localSchedule = null;
        try {
            localSchedule = (LocalDeliverySchedule) super.clone();
            // The day table is copied, so checking a day on the clone leaves this schedule
            // unchanged. The TimeZone reference is shared.
            localSchedule.m_daysChecked = (Hashtable) m_daysChecked.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        return localSchedule;
    }

    /**
     * Returns a valid second if
     * it's not in the acceptable range.
     *
     * @param second
     *            An amount of seconds.
     * @return The second conformed to be in the acceptable range, i.e.
     *         between 0 and 86399.
     */
    private int getValidSecond(int second) {
        // Clamps into one day with no wrap-around: -5 becomes 0, and 90000 becomes 86399
        // (23:59:59).
        if (second < 0) {
            return 0;
        }
        if (second > 86399) {
            return 86399;
        }
        return second;
    }
}
