/*
 * Gives each kind of schedule a fixed integer code from 1 to 16, exposed as shared public
 * instances that convert to and from SQL columns and strings. Equality and hashing go by the code
 * alone. Instances built by valueOf or by deserialization therefore match the shared constants
 * under equals, but not under ==. Null or unparsable strings raise ScheduleTypeException.
 */
package jaltevio.scheduling.schedules;

import com.norbevia.jsmcommon.i18n.I18NCode;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ScheduleType implements Serializable {

    /**
     * Serial version ID
     */
    static final long serialVersionUID = 70009003L;
    
    // Member variables
    private final static transient int m_YearlySchedule				= 1;
    private final static transient int m_MonthlySchedule			= 2;
    private final static transient int m_WeeklySchedule				= 3;   
    private final static transient int m_DailySchedule				= 4;
    private final static transient int m_FixedIntervalSchedule		= 5;
    private final static transient int m_FixedIntervalHourSchedule	= 6;
    private final static transient int m_FixedIntervalMinuteSchedule= 7;
    private final static transient int m_FixedIntervalSecondSchedule= 8;
    private final static transient int m_TriggeredSchedule			= 9;
    private final static transient int m_SubscriptionSchedule		= 10;
    private final static transient int m_DailyWithIntradayRecurrence = 11;
    private final static transient int m_WeeklyWithIntradayRecurrence = 12;
    private final static transient int m_MonthlyAbsoluteWithIntradayRecurrence = 13;
    private final static transient int m_MonthlyRelativeWithIntradayRecurrence = 14;
    private final static transient int m_YearlyAbsoluteWithIntradayRecurrence = 15;
    private final static transient int m_YearlyRelativeWithIntradayRecurrence = 16;
    
    /**
     * The code is the only instance state, and it is what gets serialized and compared.
     */
    private Integer m_integer_object;
    
    private ScheduleType(int type)
    {
        m_integer_object = new Integer(type);
    }
    
    public static ScheduleType YEARLY_SCHEDULE	  				= new ScheduleType(m_YearlySchedule);
    public static ScheduleType MONTHLY_SCHEDULE      			= new ScheduleType(m_MonthlySchedule);
    public static ScheduleType WEEKLY_SCHEDULE       			= new ScheduleType(m_WeeklySchedule);
    public static ScheduleType DAILY_SCHEDULE              		= new ScheduleType(m_DailySchedule);
    public static ScheduleType FIXED_SCHEDULE 					= new ScheduleType(m_FixedIntervalSchedule);
    public static ScheduleType FIXED_INT_HOUR_SCHEDULE    	 	= new ScheduleType(m_FixedIntervalHourSchedule);
    public static ScheduleType FIXED_INT_MINUTE_SCHEDULE   	 	= new ScheduleType(m_FixedIntervalMinuteSchedule);
    public static ScheduleType FIXED_INT_SECOND_SCHEDULE		= new ScheduleType(m_FixedIntervalSecondSchedule);
    public static ScheduleType TRIGGERED_SCHEULE       			= new ScheduleType(m_TriggeredSchedule);
    public static ScheduleType SUBSCRIPTION_SCHEDULE			= new ScheduleType(m_SubscriptionSchedule);
    public static ScheduleType DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_DailyWithIntradayRecurrence);
    public static ScheduleType WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_WeeklyWithIntradayRecurrence);
    public static ScheduleType MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_MonthlyAbsoluteWithIntradayRecurrence);
    public static ScheduleType MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_MonthlyRelativeWithIntradayRecurrence);
    public static ScheduleType YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_YearlyAbsoluteWithIntradayRecurrence);
    public static ScheduleType YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE			= new ScheduleType(m_YearlyRelativeWithIntradayRecurrence);

    public int integerValue() {
        return m_integer_object.intValue();
    }
    
    private Integer getIntegerObject(){
        return m_integer_object;
    }

    /**
     * Decimal form of the code for SQL, for example "13" for
     * MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE.
     */
    public String toSQLString() {
        return m_integer_object.toString();
    }

    /**
     * Returns an empty string for every type; the code is reachable only through integerValue or
     * toSQLString.
     */
    public String toString() {
        return "";
    }

    public boolean equals (Object obj) {
        if (null == obj) {
           return false;
        }

        if (!(obj instanceof ScheduleType)) {
            return false;
        } else {
            Integer theOtherValue = ((ScheduleType) obj).m_integer_object;
            return (m_integer_object.equals (theOtherValue));
        }
    }

    /**
     * The hash is the code itself, which keeps it consistent with equals.
     */
    public int hashCode() { return m_integer_object.intValue(); }

    /**
     * Reads the int column at the given index. The value is not checked against 1 to 16, and
     * getInt returns 0 for a SQL NULL.
     */
    public static ScheduleType valueOf (ResultSet rs, int index) throws SQLException {
        int value  = rs.getInt (index);
        return new ScheduleType (value);
    }

    /**
     * Trims the string, then parses it as a short; " 2 " gives a type equal to MONTHLY_SCHEDULE.
     * Null, non-numeric text or a number outside the short range throws with SCHD_INVALID_ERROR.
     * Numbers outside 1 to 16 are accepted.
     */
    public static ScheduleType valueOf (String str) throws ScheduleTypeException {
        if (null == str) {
            throw new ScheduleTypeException ((I18NCode.SCHD_INVALID_ERROR));
        }
        try {
            short val = Short.parseShort (str.trim());
            return new ScheduleType (val);
        } catch (NumberFormatException e) {
            throw new ScheduleTypeException (I18NCode.SCHD_INVALID_ERROR);
        }
    }
}
