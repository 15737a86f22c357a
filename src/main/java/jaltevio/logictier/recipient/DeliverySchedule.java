package jaltevio.logictier.recipient;

import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;

import jaltevio.util.NcDayConstants;

/**
 * A recurring daily delivery window. Start and end are seconds after midnight, and the checked
 * weekdays and time zone are held in the wrapped LocalDeliverySchedule. The window is written by
 * toRepositoryString and read back by parseRepositoryString.
 */
public class DeliverySchedule implements IDeliverySchedule, Serializable {

    static final long serialVersionUID = 70009003L;
    /**
     * Times are seconds after midnight, e.g. 06:30:00 is 6*3600 + 30*60 = 23400.
     */
    private static final int SECONDS_IN_MINUTE = 60;
    private static final int SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;
    private static final int SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR;
    
    // Movement indicators for roll days
    private static final int BACKWARD = -1;
    private static final int FORWARD = 1;
    
    /**
     * Must be set through setLocalSchedule before any other method is called. It is dereferenced
     * without a null check.
     */
    private LocalDeliverySchedule m_localSchedule;


    /**
     * @return LocalDeliverySchedule
     */
    public LocalDeliverySchedule getLocalSchedule() {
        return m_localSchedule;
    }


    /**
     * @param requiredTz the client timezone, the timezone you want this
     * delivery scheduled in.
     * 
     * @return a LocalDeliverySchedule that represents this schedule relative to
     * the client.
     */
    public LocalDeliverySchedule getLocalSchedule(TimeZone requiredTz) {

        // The start in the schedule's current zone is used only to tell whether the conversion
        // moved the start onto another day.
        Calendar orig_cal = getStartTime(m_localSchedule.getTimeZone());

        Calendar start_cal = getStartTime(requiredTz);
        Calendar end_cal = getEndTime(requiredTz);

        int start_secs = determineSeconds(start_cal);
        int end_secs = determineSeconds(end_cal);

        // The held schedule is changed in place and its previous zone is lost. The returned object
        // is the same one getLocalSchedule() returns.
        m_localSchedule.setStartSecond(start_secs);
        m_localSchedule.setEndSecond(end_secs);
        m_localSchedule.setTimeZone(requiredTz);

        // YEAR*1000 + DAY_OF_YEAR orders days across a year boundary: day 365 of year Y gives
        // Y*1000+365, which is below (Y+1)*1000+1.
        int orig_day = orig_cal.get(Calendar.YEAR) * 1000 + orig_cal.get(Calendar.DAY_OF_YEAR);
        int start_day = start_cal.get(Calendar.YEAR) * 1000 + start_cal.get(Calendar.DAY_OF_YEAR);

        // new zone is greater
        if (orig_day < start_day) {
            m_localSchedule = rollDays(FORWARD, m_localSchedule);
        }
        // new zone is lower
        else if (orig_day > start_day) {
            m_localSchedule = rollDays(BACKWARD, m_localSchedule);
        }

       return m_localSchedule;
    }


    /**
     * @param localSchedule
     */
    public void setLocalSchedule(LocalDeliverySchedule localSchedule) {
        m_localSchedule = localSchedule;
    }


    /**
     * @return True if the current time lies between startSecond and endSecond
     * false otherwise
     */
    @Override
    public boolean isValid() {
        return isValid(new Date());
    }


    /**
     * @return True if the Date object lies between startSeconds and endSecond
     * false otherwise
     */
    @Override
    public boolean isValid(Date date) {

        int start = m_localSchedule.getStartSecond();
        int end = m_localSchedule.getEndSecond();

        Calendar startCal = getStartTime(m_localSchedule.getTimeZone());
        Calendar endCal = getEndTime(m_localSchedule.getTimeZone());

        Calendar current = Calendar.getInstance(m_localSchedule.getTimeZone());
        current.setTime(date);

        // Start and end both zero means the whole day, from midnight to the next midnight.
        boolean daySpan = (start == 0) && (end == 0);
        boolean possiblePrevious = false;

        // An end before the start means the window crosses midnight, e.g. 22:00 to 02:00, so the
        // end moves to the next day. Both bounds are anchored on today's date in the schedule's
        // zone, not on the date argument.
        if ((end < start) || daySpan) {

            endCal.add(Calendar.DAY_OF_MONTH, 1);
            possiblePrevious = true;

        }

        // The weekday is taken from the given date in the schedule's time zone.
        NcDayConstants day = NcDayConstants.getDay(current.get(Calendar.DAY_OF_WEEK));

        boolean valid = checkValid(day, current, startCal, endCal);

        // A time after midnight can belong to a window that began the day before. In that case the
        // check is retried with both bounds and the weekday moved back one day. A whole-day window
        // is not retried.
        if (!valid && possiblePrevious && !daySpan) {

            startCal.add(Calendar.DAY_OF_MONTH, -1);
            endCal.add(Calendar.DAY_OF_MONTH, -1);

            day = NcDayConstants.getDay(day.intValue() - 1);
            valid = checkValid(day, current, startCal, endCal);

        }

        return valid;

    }


    /**
     * @param day
     * @param current
     * @param start
     * @param end
     * @return true if current within start and end time and day is checked
     */
    private boolean checkValid(NcDayConstants day, Calendar current, Calendar start, Calendar end) {

        // Both bounds are exclusive, so a time exactly at start or end does not match.
        boolean valid = m_localSchedule.isDayChecked(day);

        valid = valid && current.after(start);
        valid = valid && current.before(end);

        return valid;
    }


    /**
     * Roll days one by one in either the forward or backward
     * directions
     * 
     * @param rollIndex {FORWARD|BACKWARD}
     * @param localSchedule
     * 
     * @return LocalDeliverySchedule reordered in the correct direction
     */
    private LocalDeliverySchedule rollDays(int rollIndex, LocalDeliverySchedule localSchedule) {

        // Rotates the checked flags one position with wraparound. DAYS must have seven entries,
        // because the loop count below is fixed at seven while the wrap uses DAYS.length.
        int days = NcDayConstants.DAYS.length;
        int index = 0;

        // need to init the current day and next day
        int i = 0;
        // With BACKWARD, i runs 0, -1 ... -6, and getNextIndex wraps each step into range, e.g. i
        // = -1 gives index 5.
        boolean firstLoop = true;
        boolean currentDayChecked = false;
        boolean nextDayChecked = false;

        // walk the seven days of the week in the roll direction
        for (; (i < 7) && (i > -7); 
                    i += rollIndex ) {

            // get the next index
            index = getNextIndex( i, rollIndex, days );

            // DAYS[i] is read only on the first pass, where i is 0. On later BACKWARD passes i is
            // negative.
            if (firstLoop) {
                currentDayChecked = localSchedule.isDayChecked(NcDayConstants.DAYS[i]);
            }

            // grab the next days value
            nextDayChecked = localSchedule.isDayChecked(NcDayConstants.DAYS[index]);

            // set the next day value to this days (which was the previous
            // next day indicator)
            localSchedule.setDayChecked(NcDayConstants.DAYS[index], currentDayChecked);

            // Carries the overwritten flag to the next step. Going forward, day 0's flag moves to
            // day 1 and day 1's to day 2. Day 6's wraps to day 0, which is untouched until that
            // last step.
            currentDayChecked = nextDayChecked;

            firstLoop = false;

        }

        return localSchedule;
    }


    /**
     * @param index
     * @param offset
     * @param radix
     * 
     * @return int index adjusted for the radix
     */
    private int getNextIndex(int index, int offset, int radix) {

        // Wraps by a single radix only, so the result must land in -radix to 2*radix-1. For
        // example, index 6 with offset 1 and radix 7 gives 0, and index -1 with offset -1 gives 5.
        index += offset;

        if (index < 0) {
            index += radix;
        } else if (index >= radix) {
            index -= radix;
        }

        return index;
    }


    /**
     * @return A string representation of the delivery schedule
     */
    @Override
    public String toRepositoryString() {

        // Writes the current format, e.g. start 21600, end 64800, all days checked and US/Pacific
        // give "06:00:00,18:00:00,TTTTTTT,US/Pacific".
        StringBuffer toReturn = new StringBuffer();
        toReturn.append(getTimeString(m_localSchedule.getStartSecond()));
        toReturn.append(",");
        toReturn.append(getTimeString(m_localSchedule.getEndSecond()));
        toReturn.append(",");
        for (int i = 0; i < NcDayConstants.DAYS.length; i++) {
            if (m_localSchedule.isDayChecked(NcDayConstants.DAYS[i])) {
                toReturn.append("T");
            } else {
                toReturn.append("F");
            }
        }
        toReturn.append(",");
        toReturn.append(m_localSchedule.getTimeZone().getID());

        return toReturn.toString();
    }


    /**
     * Receive as, seconds after midnight and convert to string HH:MM:SS
     * 
     * @param seconds A value between 0 and 86400 representing the time of day.
     * @return A time string relative to the seconds after midnight.
     */
    String getTimeString(int seconds) {

        // For example, 3725 gives "01:02:05". Values of 86400 or more give hours above 23, e.g.
        // 90000 gives "25:00:00".
        int hours = 0;
        int minutes = 0;
        int remainingSecs = seconds;

        while (remainingSecs >= SECONDS_IN_HOUR) {
            remainingSecs -= SECONDS_IN_HOUR;
            hours++;
        }

        while (remainingSecs >= SECONDS_IN_MINUTE) {
            remainingSecs -= SECONDS_IN_MINUTE;
            minutes++;
        }

        String hourString = Integer.toString(hours);
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }
        String minuteString = Integer.toString(minutes);
        if (minuteString.length() == 1) {
            minuteString = "0" + minuteString;
        }
        String secondString = Integer.toString(remainingSecs);
        if (secondString.length() == 1) {
            secondString = "0" + secondString;
        }

        return hourString + ":" + minuteString + ":" + secondString;

    }


    /**
     * @return DeliverySchedule created by parsing of string Used to 
     * support upgrade
     * 
     * ex: 01:00:00:02:00:00:TTTTTTT - old (SECONDS)
     * ex : 01,02,TTTTTTT	- old (HOURS)
     * ex: 06:00:00,06:00:00,TTTTTTT,US/Pacific -- new
     */
    public static DeliverySchedule parseRepositoryString(String scheduleString) {

        int startSecond = 0;
        int endSecond = 0;
        String days = null;
        String timeZoneId = null;

        String errMsg = "Error parsing schedule string: Recipient Schedule not created"; //$NON-NLS-1$

        // Splitting on both ':' and ',' lets the token count pick the format: 3 for hours only, 7
        // for the old seconds format, 8 or more for the current format. scheduleString must not be
        // null.
        StringTokenizer tokens = new StringTokenizer(scheduleString, ":,"); //$NON-NLS-1$

        /*
         * old format (hours)
         */
        if (tokens.countTokens() == 3) {

            String startHrStr = tokens.nextToken();
            String endHrStr = tokens.nextToken();
            days = tokens.nextToken();
            // old format default timezone = GMT
            timeZoneId = "GMT"; //$NON-NLS-1$

            try {
                // For example, "01,02,TTTTTTT" gives start 3600 and end 7200 in GMT.
                startSecond = Integer.parseInt(startHrStr) * SECONDS_IN_HOUR;
                endSecond = Integer.parseInt(endHrStr) * SECONDS_IN_HOUR;
            } catch (NumberFormatException ex) {
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_ERROR_PARSING_RECIPIENT_SCHEDULE_STRING);
                return null;
            }

        }

        /*
         * old format (seconds)
         */
        else if (tokens.countTokens() == 7) {

            String startHrStr = tokens.nextToken();
            String startMinStr = tokens.nextToken();
            String startSecStr = tokens.nextToken();

            String endHrStr = tokens.nextToken();
            String endMinStr = tokens.nextToken();
            String endSecStr = tokens.nextToken();

            days = tokens.nextToken();
            // old format default timezone = GMT
            timeZoneId = "GMT"; //$NON-NLS-1$

            int hoursAsSecs = 0;
            int minsAsSecs = 0;

            try {
                // Fields are not range-checked. For example, "01:00:00:02:00:00:TTTTTTT" gives
                // start 3600 and end 7200, and an hour of 25 is accepted.
                startSecond += Integer.parseInt(startHrStr) * SECONDS_IN_HOUR;
                startSecond += Integer.parseInt(startMinStr) * SECONDS_IN_MINUTE;
                startSecond += Integer.parseInt(startSecStr);

                endSecond += Integer.parseInt(endHrStr) * SECONDS_IN_HOUR;
                endSecond += Integer.parseInt(endMinStr) * SECONDS_IN_MINUTE;
                endSecond += Integer.parseInt(endSecStr);

            } catch (NumberFormatException ex) {
                // On any number error the failure is audited and logged, and null is returned
                // instead of a partial schedule.
                AuditPropUtil.doProps(DeliverySchedule.class, "Failure"); //$NON-NLS-1$
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_ERROR_PARSING_RECIPIENT_SCHEDULE_STRING);
                return null;
               
            }
        }

        /*
         * current format
         */
        else if (tokens.countTokens() >= 8) {

            String startHrStr = tokens.nextToken();
            String startMinStr = tokens.nextToken();
            String startSecStr = tokens.nextToken();

            String endHrStr = tokens.nextToken();
            String endMinStr = tokens.nextToken();
            String endSecStr = tokens.nextToken();

            days = tokens.nextToken();
            // Switching the delimiter to ',' keeps a zone ID containing ':' as one token. Such an
            // ID raises the token count above 8, which is why the check above uses >= 8. Anything
            // after a further comma is ignored.
            timeZoneId = tokens.nextToken(","); //$NON-NLS-1$

            int hoursAsSecs = 0;
            int minsAsSecs = 0;

            try {
                startSecond += Integer.parseInt(startHrStr) * SECONDS_IN_HOUR;
                startSecond += Integer.parseInt(startMinStr) * SECONDS_IN_MINUTE;
                startSecond += Integer.parseInt(startSecStr);

                endSecond += Integer.parseInt(endHrStr) * SECONDS_IN_HOUR;
                endSecond += Integer.parseInt(endMinStr) * SECONDS_IN_MINUTE;
                endSecond += Integer.parseInt(endSecStr);

            } catch (NumberFormatException ex) {
                AuditPropUtil.doProps(DeliverySchedule.class, "Failure"); //$NON-NLS-1$
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_ERROR_PARSING_RECIPIENT_SCHEDULE_STRING);
                return null;
            }
        }

        /*
         * unknown format
         */
        else {
            AuditPropUtil.doProps(DeliverySchedule.class, "Warning"); //$NON-NLS-1$
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_ERROR_PARSING_RECIPIENT_SCHEDULE_STRING);
            return null;
       }

        LocalDeliverySchedule localSchedule = new LocalDeliverySchedule();
        localSchedule.setStartSecond(startSecond);
        localSchedule.setEndSecond(endSecond);
        localSchedule.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        // Exactly seven day flags are required, and any other length gives null.
        if (days.length() != 7) {
            AuditPropUtil.doProps(DeliverySchedule.class, "Warning"); //$NON-NLS-1$
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, 
            		I18NCode.MSG_UNSUPPORTED_TIMEZONE_EXCEPTION, new String[]{timeZoneId} );
            return null;
        }

        for (int i = 0; i < days.length(); i++) {
            // Only 'T' marks a day. Any other character leaves that day unchecked.
            if (days.charAt(i) == 'T') {
                localSchedule.setDayChecked(NcDayConstants.DAYS[i], true);
            }
        }

        DeliverySchedule schedule = new DeliverySchedule();
        schedule.setLocalSchedule(localSchedule);

        return schedule;
    }


    /**
     * @return a Calendar representing this schedule's start time relative to
     * the requested timezone.
     */
    private Calendar getStartTime(TimeZone requestedTZ) {

        // Reading the time fields makes the calendar compute them in the
        // schedule's own time zone before the time zone is changed; reading
        // them again afterwards computes them for the requested time zone.

        int start = m_localSchedule.getStartSecond();

        // The calendar starts at the current instant, so only the time of day is replaced and the
        // date stays today in the schedule's zone.
        Calendar schedule_start = Calendar.getInstance(m_localSchedule.getTimeZone());

        // For example, 23400 splits into 6 hours, 30 minutes and 0 seconds.
        int hours = start / SECONDS_IN_HOUR;
        int mins = (start - hours * SECONDS_IN_HOUR) / (SECONDS_IN_MINUTE);
        int secs = start - (hours * SECONDS_IN_HOUR) - (mins * SECONDS_IN_MINUTE);

        schedule_start.set(Calendar.HOUR_OF_DAY, hours);
        schedule_start.set(Calendar.MINUTE, mins);
        schedule_start.set(Calendar.SECOND, secs);

        hours = schedule_start.get(Calendar.HOUR_OF_DAY);
        mins = schedule_start.get(Calendar.MINUTE);
        secs = schedule_start.get(Calendar.SECOND);

        // Changing the zone keeps the instant, so the fields read afterwards show the same moment
        // in requestedTZ, possibly on another day.
        schedule_start.setTimeZone(requestedTZ);

        hours = schedule_start.get(Calendar.HOUR_OF_DAY);
        mins = schedule_start.get(Calendar.MINUTE);
        secs = schedule_start.get(Calendar.SECOND);

        return schedule_start;
    }


    /**
     * @return a Calendar representing this schedule's end time relative to
     * the requested timezone.
     */
    private Calendar getEndTime(TimeZone requestedTZ) {

        // Reading the time fields makes the calendar compute them in the
        // schedule's own time zone before the time zone is changed; reading
        // them again afterwards computes them for the requested time zone.

        int end = m_localSchedule.getEndSecond();

        Calendar schedule_end = Calendar.getInstance(m_localSchedule.getTimeZone());

        int hours = end / SECONDS_IN_HOUR;
        int mins = (end - hours * SECONDS_IN_HOUR) / (SECONDS_IN_MINUTE);
        int secs = end - (hours * SECONDS_IN_HOUR) - (mins * SECONDS_IN_MINUTE);

        schedule_end.set(Calendar.HOUR_OF_DAY, hours);
        schedule_end.set(Calendar.MINUTE, mins);
        schedule_end.set(Calendar.SECOND, secs);

        hours = schedule_end.get(Calendar.HOUR_OF_DAY);
        mins = schedule_end.get(Calendar.MINUTE);
        secs = schedule_end.get(Calendar.SECOND);

        // As in getStartTime, the instant is kept and only the zone used for the fields changes.
        schedule_end.setTimeZone(requestedTZ);

        hours = schedule_end.get(Calendar.HOUR_OF_DAY);
        mins = schedule_end.get(Calendar.MINUTE);
        secs = schedule_end.get(Calendar.SECOND);

        return schedule_end;
    }


    /**
     * @param cal a calendar
     * @return Seconds represented by the calendar it's hour:minute:second
     * values.
     */
    private int determineSeconds(Calendar cal) {

        // Only the time of day counts, so a start moved onto another day by a zone change still
        // gives a value from 0 to 86399.
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int mins = cal.get(Calendar.MINUTE);

        int secs = cal.get(Calendar.SECOND) + (mins * SECONDS_IN_MINUTE) + (hours * SECONDS_IN_HOUR);

        return secs;

    }

}
