/*
 * Represents an object type as a serializable value that wraps a short code. The class provides a
 * fixed set of public constants, conversions to and from SQL columns and strings, and a display
 * name looked up in NCObjectName. Instances compare and hash by code alone, so a value built by
 * valueOf from a database column or from text equals the matching constant even though it is a new
 * object. Codes that match no constant are still accepted and carried through; only toString shows
 * that they are undefined.
 */
package jaltevio.logictier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *  This defines the name type of JalteVio objects.
 */

public final class NCObjectType implements Serializable {

    static final long serialVersionUID = 70009003L;
    
    /**
     * The codes below are all distinct, so no two constants compare equal; these are the values
     * that setValue writes to a statement and valueOf reads back.
     */
    private static final transient short m_TEST_FACTORY_OBJECT = 0;

    private static final transient short m_UNKNOWN = 1;

    private static final transient short m_Recipient = 700;

    private static final transient short m_Message = 720;

    private static final transient short m_MessageStruct = 740;

    private static final transient short m_deliveryAddress = 746;

    private static final transient short m_agent = 900;

    private static final transient short m_task = 901;

    private static final transient short m_TaskSchedule = 902;

    private static final transient short m_ncAgent = 907;

    private static final transient short m_ntAgent = 908;

    private static final transient short m_jobservice = 911;

    private static final transient short m_YearlySchedule = 1000;

    private static final transient short m_MonthlySchedule = 1001;

    private static final transient short m_WeeklySchedule = 1002;

    private static final transient short m_DailySchedule = 1003;

    private static final transient short m_FixedIntervalSchedule = 1004;

    private static final transient short m_schedule = 1005;

    private static final transient short m_ncSchedule = 1020;

    private static final transient short m_triggerSchedule = 1024;

    // **************************************************************************
    // instance
    // **************************************************************************

    private Short m_short_object;

    // **************************************************************************
    // constructors
    // **************************************************************************

    // private constructor only. Use the valueOf method.
    //
    private NCObjectType(short type) {
        // Because this constructor is private, only the constants and the static converters create
        // instances, and none of them checks the code against the list above.
        m_short_object = new Short(type);
    }

    // **************************************************************************
    // NCObjectTypes
    // **************************************************************************

    public static NCObjectType TEST_FACTORY_OBJECT = new NCObjectType(
            m_TEST_FACTORY_OBJECT);

    public static NCObjectType UNKNOWN = new NCObjectType(m_UNKNOWN);

    public static NCObjectType RECIPIENT = new NCObjectType(m_Recipient);

    public static NCObjectType MESSAGE = new NCObjectType(m_Message);

    public static NCObjectType MESSAGE_STRUCT = new NCObjectType(
            m_MessageStruct);

    public static NCObjectType TASK = new NCObjectType(m_task);

    public static NCObjectType AGENT = new NCObjectType(m_agent);

    public static NCObjectType  TASK_SCHEDULE = new NCObjectType(m_TaskSchedule);

    public static NCObjectType NC_AGENT = new NCObjectType(m_ncAgent);

    public static NCObjectType NOTIFICATION_AGENT = new NCObjectType(m_ntAgent);

    public static NCObjectType JOB_SERVICE_AGENT = new NCObjectType(m_jobservice);

    public static NCObjectType YEARLY_SCHEDULE = new NCObjectType(m_YearlySchedule);

    public static NCObjectType MONTHLY_SCHEDULE = new NCObjectType(m_MonthlySchedule);

    public static NCObjectType WEEKLY_SCHEDULE = new NCObjectType(m_WeeklySchedule);

    public static NCObjectType DAILY_SCHEDULE = new NCObjectType(m_DailySchedule);

    public static NCObjectType FIXED_INTERVAL_SCHEDULE = new NCObjectType(m_FixedIntervalSchedule);

    public static NCObjectType SCHEDULE = new NCObjectType(m_schedule);

    public static NCObjectType DELIVERY_ADDRESS = new NCObjectType(m_deliveryAddress);

    public static NCObjectType NC_SCHEDULE = new NCObjectType(m_ncSchedule);

    public static NCObjectType TRIGGER_SCHEDULE = new NCObjectType(m_triggerSchedule);

    // **************************************************************************
    // short methods
    // **************************************************************************

    // For internal use only.
    //
    private short shortValue() {
        return m_short_object.shortValue();
    }

    // For internal use only.
    //
    private Short getShortObject() {
        return m_short_object;
    }

    // **************************************************************************
    // Name Helpers 
    // **************************************************************************

    public String toSQLString() {
        // Gives the bare decimal code, for example "1005" for SCHEDULE, for use in SQL text;
        // toString gives the display name instead.
        return m_short_object.toString();
    }

    public String toString() {
        String theStr = null;

        // Any Throwable from the name lookup, including a failure to build the NCObjectName
        // singleton, is logged and then falls through to the numeric fallback below.
        try {
            NCObjectName ncobj = NCObjectName.instance();
            theStr = ncobj.getName(this);
        } catch (Throwable ex) {
            String s = "Exception in NCObjectType : " + ex.getMessage();
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(),
                    "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.GEN_THROWABLE_ERROR, new String[] { s }, ap);
        }
        if (theStr == null) {
            // For example, a code of 5 read from a database shows as "5 (type is not defined in
            // NCObjectName)".
            theStr = m_short_object.toString() + NCObjectName.warnMsg;
        }
        return theStr;
    }

    public boolean equals(Object obj) {
        boolean result = false;

        // Requires the exact class and then compares only the short codes. This is what lets the
        // Hashtable keys in NCObjectName match instances made by valueOf.
        if ((null != obj) && (obj.getClass().equals(NCObjectType.class))) {
            NCObjectType other = (NCObjectType) obj;
            result = m_short_object.shortValue() == other.m_short_object
                    .shortValue();
        }
        return result;
    }

    public int hashCode() {
        // Hashes the boxed code, so equal codes give equal hashes, consistent with equals.
        return m_short_object.hashCode();
    }

    // **************************************************************************
    // Converters
    // **************************************************************************
    //
    // For internal use only.
    //
    private static NCObjectType getNCObjectType(short value) {
        // Creates a fresh instance on every call and never returns the shared constant, so callers
        // must compare with equals rather than ==.
        return new NCObjectType(value);
    }

    // Returns an NCObjectType based on the following logic: 1) if the embedded short value is valid in
    // the result set, then a new NCObjectType will be created and returned, 2) otherwise, UNKNOWN will be returned.
    //
    public static NCObjectType valueOf(ResultSet rs, int index)
            throws SQLException {
        // SQL NULL yields UNKNOWN. getShort returns 0 for a NULL column, so without the wasNull
        // check a NULL column would become a value equal to TEST_FACTORY_OBJECT.
        NCObjectType result = UNKNOWN;

        short value = rs.getShort(index);
        // For example, a column holding 720 gives a new instance equal to MESSAGE.
        if (!rs.wasNull()) {
            result = getNCObjectType(value);
        }
        return result;
    }

    // Sets the embedded short value of an NCObjectType to the prepared statement.
    //
    public static void setValue(PreparedStatement ps, int index,
            NCObjectType objType) throws SQLException {
        // A null type is stored as an SQL NULL of type SMALLINT, which valueOf(ResultSet) reads
        // back as UNKNOWN; otherwise the code is written with setInt.
        if (objType == null) {
            ps.setNull(index, java.sql.Types.SMALLINT);
        } else {
            ps.setInt(index, objType.m_short_object.intValue());
        }
    }

    // Returns an NCObjectType from the passed like that can be returned by the
    // shortValue method.
    //
    public static NCObjectType valueOf(String string)
            throws NCObjectTypeException {
        NCObjectType result = UNKNOWN;

        // Null input is logged and rejected rather than mapped to UNKNOWN.
        if (null == string) {
            String errMsg = "invalid string passed for NCObjectType.valueOf";
            AuditProperties ap = AuditPropUtil.doProps(NCObjectType.class,
                    "Warning");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.MSG_OBJECT_IS_NULL, ap);
            throw new NCObjectTypeException(I18NCode.MSG_OBJECT_IS_NULL);
        }
        try {
            // Surrounding whitespace is trimmed, so " 900 " gives a value equal to AGENT. Text
            // that is not a number, or that lies outside the short range such as "40000", raises
            // NumberFormatException and becomes an NCObjectTypeException.
            short val = Short.parseShort(string.trim());
            result = getNCObjectType(val);
        } catch (java.lang.NumberFormatException ex) {
            AuditProperties ap = AuditPropUtil.doProps(NCObjectType.class,
                    "Warning");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
                    I18NCode.MSG_OBJECT_CREATE_EXCP,
                    new String[] { NCObjectType.class.getName() }, ap);
            throw new NCObjectTypeException(
                    I18NCode.MSG_OBJECT_CREATE_EXCP,
                    new Object[] { NCObjectType.class.getName() });
        }
        return result;
    }
}
