/*
 * Stores, updates, deletes and reads schedules in the NC_SCHEDULE table over JDBC, turning each
 * row into an NcScheduleWrapper that holds a concrete ISchedule. storeNew builds an INSERT and
 * store builds an UPDATE guarded by MODCOUNT; both append columns for the schedule's type through
 * helper methods, and these must agree with the helper that binds the values. findByOid,
 * findCopyByOid and getObjectList run SELECT_CLAUSE and hand each row to readResultSetIntoObject,
 * which picks the schedule class from SCHEDULE_TYPE in getScheduleInstance. remove, delete and
 * safelyDelete share one DELETE statement. Every method closes its own statement through
 * closeResources, and the class never closes or commits the connection it is given.
 */
package jaltevio.datatier.scheduling;

import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IObjectView;
import jaltevio.datatier.MiscUtil;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.logictier.NCObjectNotFoundException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.NCObjectUpdateImpl;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.DailySchedule;
import jaltevio.scheduling.schedules.DailyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.FixedIntervalSchedule;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.IntradayRecurrenceSchedule;
import jaltevio.scheduling.schedules.MonthlySchedule;
import jaltevio.scheduling.schedules.MonthlyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.scheduling.schedules.SubscriptionSchedule;
import jaltevio.scheduling.schedules.TriggeredSchedule;
import jaltevio.scheduling.schedules.WeeklySchedule;
import jaltevio.scheduling.schedules.WeeklyScheduleWithIntradayRecurrence;
import jaltevio.scheduling.schedules.YearlySchedule;
import jaltevio.scheduling.schedules.YearlyScheduleWithIntradayRecurrence;
import jaltevio.util.NcDayConstants;


/**
 * The only instance field is the final SELECT_CLAUSE string, so one instance can serve many calls
 * as long as each passes its own Connection. Each method prepares, uses and closes its own
 * statement and result set.
 */
public class JDBCDhScheduleImpl implements IJDBCDhSchedule, IObjectView

{
    /**
     * The table name is used in every statement and is also a message argument on the store,
     * storeNew and find error paths.
     */
    public static final String JDBC_TABLE  = "NC_SCHEDULE";
    /**
     * The primary key column is bound and read only through NCObjectIdUtil (setIntoStatement and
     * createObjectId), so its SQL type is whatever that helper uses.
     */
    public static final String F_OID                 = "PK_SCHEDULE_ID";
    public static final String F_NAME                = "NAME";
    public static final String F_DESCRIPTION         = "DESCRIPTION";
    /**
     * store and storeNew write LASTMOD_BY (the principal's name, or "unknown"), but it is not in
     * SELECT_CLAUSE, so it is never read back into the wrapper.
     */
    public static final String F_LASTMOD_BY          = "LASTMOD_BY";
    /**
     * MODCOUNT is the optimistic-lock stamp: findByOid returns it with the object, and store
     * requires it in its WHERE clause and raises it by one in the same statement.
     */
    public static final String F_MODCOUNT            = "MODCOUNT";
    public static final String F_SCHEDULE_TYPE       = "SCHEDULE_TYPE";
    public static final String F_TIMEZONE     = "TIMEZONE";

    /**
     * START_DATE and END_DATE hold epoch milliseconds. They are bound with setDouble and read back
     * as strings that MiscUtil.convertStringToLong parses.
     */
    public static final String F_START_DATE                 = "START_DATE";
    public static final String F_END_DATE                   = "END_DATE";
    public static final String F_REPEAT_FOREVER             = "REPEAT_FOREVER";

    public static final String F_ACTIVE                     = "ACTIVE";
    public static final String F_VALID_SCHEDULE             = "VALID_SCHEDULE";
    /**
     * The calendar columns are written for every schedule type, including triggered and
     * subscription schedules, because the fixed part of both INSERT and UPDATE always binds them.
     */
    public static final String F_USE_DAY_NUMBER             = "USE_DAY_NUMBER";
    public static final String F_DAY_OF_MONTH               = "DAY_OF_MONTH";
    public static final String F_DAY_OF_WEEK                = "DAY_OF_WEEK";
    public static final String F_DAY_OF_WEEK_IN_MONTH       = "DAY_OF_WEEK_IN_MONTH";
    public static final String F_MONTH_OF_YEAR              = "MONTH_OF_YEAR";
    public static final String F_REPEAT_INTERVAL            = "REPEAT_INTERVAL";
    /**
     * DAYS_OF_WEEK is written only for the two weekly types and read only when getScheduleInstance
     * builds a weekly schedule.
     */
    public static final String F_DAYS_OF_WEEK               = "DAYS_OF_WEEK";

    public static final String F_FIXED_INTERVAL_TYPE        = "FIXED_INTERVAL_TYPE";
    /**
     * Written only for the three fixed-interval types and read back with getLong in
     * getScheduleInstance.
     */
    public static final String F_FIXED_INTERVAL_IN_MILLIS = "FIXED_INTERVAL_IN_MILLIS";

    /**
     * Each of these two columns is written only for its own schedule type. For other types the
     * INSERT leaves the column out and the UPDATE does not touch it.
     */
    public static final String F_TRIGGER_ID = "TRIGGER_ID";
    public static final String F_PERIODICAL_ID = "PERIODICAL_PRODUCER_ID";

    /**
     * The three intraday columns are written only when the schedule object implements
     * IntradayRecurrenceSchedule. For other rows getInt turns a NULL into 0, and only the intraday
     * constructors use these values.
     */
    public static final String F_INTRADAY_RECUR_START = "INTERDAY_RECUR_START";
    public static final String F_INTRADAY_RECUR_END = "INTERDAY_RECUR_END";
    public static final String F_INTRADAY_RECUR_INTERVAL = "INTERDAY_RECUR_INTERVAL";


    /**
     * Column list shared by all three readers. readResultSetIntoObject and getScheduleInstance
     * fetch columns by name, so the order here does not matter. Every column they read, including
     * DAYS_OF_WEEK and FIXED_INTERVAL_IN_MILLIS, must be listed, or the lookup by name throws an
     * SQLException.
     */
    public final String SELECT_CLAUSE=
                "SELECT " + F_OID                 + ", "
                          + F_NAME                + ", "
                          + F_DESCRIPTION         + ", "
                          + F_MODCOUNT            + ", "
                          + F_TIMEZONE            + ", "

                          + F_START_DATE          + ", "
                          + F_END_DATE            + ", "
                          + F_REPEAT_FOREVER      + ", "

                          + F_ACTIVE              + ", "
                          + F_VALID_SCHEDULE      + ", "
                          + F_USE_DAY_NUMBER      + ", "
                          + F_DAY_OF_MONTH        + ", "
                          + F_DAY_OF_WEEK         + ", "
                          + F_DAY_OF_WEEK_IN_MONTH+ ", "
                          + F_MONTH_OF_YEAR       + ", "
                          + F_REPEAT_INTERVAL     + ", "

                          + F_SCHEDULE_TYPE + ", "

                          + F_TRIGGER_ID + ", "
                          + F_PERIODICAL_ID + ", "

                          + F_DAYS_OF_WEEK + ", "
                          + F_FIXED_INTERVAL_TYPE + ", " 
                          + F_FIXED_INTERVAL_IN_MILLIS + ", "

                          + F_INTRADAY_RECUR_START + ", "
                          + F_INTRADAY_RECUR_END + ", "
                          + F_INTRADAY_RECUR_INTERVAL;

   /**
    * Deletes one row by primary key, with the OID as its only parameter at position 1.
    * safelyDelete and remove both use it.
    */
   public static final String DELTE_STMT =
   	   "DELETE FROM " + JDBC_TABLE + " WHERE " + F_OID + " = ?";
//
// The safelyDelete() method should be used for deleting an object,
// without knowning in advance whether the object is present or not.
// If the object is present in the table, then the object is deleted
// and the method returns successfully.
// If the object is not found in the table, then this method silently
// returns - since that is what we want!
// A SQL exception is thrown to indicate problem in running.
//
    public void safelyDelete(Connection   conn,
                             NCObjectId   oid  )
    throws SQLException {
        // A null OID returns at once, before any statement is prepared, so the connection is not
        // touched.
        if (oid == null) {
         return;
        }

        PreparedStatement ps = null;
        try {
           ps = conn.prepareStatement(DELTE_STMT);
          /* ----------------------------------------------------------
           * Do not care about the anomalies that may happen when we
           * leave this part - object was not found, but update count
           * is higher than 1, etc. In that case, there was a problem
           * reported by the DB anyway...
           * ---------------------------------------------------------- */
           NCObjectIdUtil.instance().setIntoStatement( oid, 1, ps );
           // SQL failures reach the caller as a raw SQLException here, whereas remove wraps them
           // in a DTException.
           ps.executeUpdate();
        } finally {
           // Passing null for the result set makes closeResources close only the statement.
           closeResources(null,ps);
        }
   }

    /**
     * A count above one raises MSG_SCHEDULE_OBJECT_IS_NOT_UNIQUE after logging, but a count of
     * zero passes without error. Deleting a schedule that is already gone therefore succeeds
     * quietly here as well.
     */
    @Override
    public void remove(Connection conn,
                       NCObjectId oid, 
                       java.security.Principal user)
    throws DTException {
        PreparedStatement ps = null;
       try {
           ps = conn.prepareStatement( DELTE_STMT );
           NCObjectIdUtil.instance().setIntoStatement( oid, 1, ps );
           int nUpdated = ps.executeUpdate();

           if ( nUpdated < -1 ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                              I18NCode.MSG_SCHEDULE_OBJECT_IS_NOT_DELETED,
                              new String[]{oid.toString(),
                                           "Updated < -1"}, ap);
              throw new DTException (
                        I18NCode.MSG_SCHEDULE_OBJECT_IS_NOT_DELETED,
                        new Object[] {oid,
                                      "Updated < -1"} );
           }

           // More than one deleted row means the OID was not unique. The DELETE has already run on
           // the connection when this is thrown, so whether it stays depends on how the caller
           // handles the transaction.
           if ( nUpdated > 1 ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                              I18NCode.MSG_SCHEDULE_OBJECT_IS_NOT_UNIQUE,
                              new String[]{oid.toString()}, ap);
              throw new DTException (
                             I18NCode.MSG_SCHEDULE_OBJECT_IS_NOT_UNIQUE,
                             new Object[] {oid} );
           }

       } catch (SQLException ex) {
           // Any SQLException from prepare, bind or execute is logged and rethrown as a
           // DTException that carries the OID as its message argument. The SQLException itself is
           // not passed to the new exception.
           AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
           SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                          SDSLevel.ERROR,
                          I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                          new String[]{oid.toString()}, ap);
           throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                                   new Object[] {oid});
       } finally {
           closeResources(null,ps);
       }
   }


   /**
    * Rewrites an existing row from the wrapper inside objUpdate. The stamp carried by objUpdate
    * acts as an optimistic lock, so the update only succeeds if the row still has the MODCOUNT it
    * was read with.
    */
   @Override
   public void store(Connection connection, INCObjectUpdate objUpdate, java.security.Principal user)
   throws DTException
   {

       NcScheduleWrapper scheduleWrapper = null;
       int modcount                 = -999;

       // The object must be an NcScheduleWrapper. Any other type fails here with a
       // ClassCastException, before the try block, so the SQLException handler below does not see
       // it.
       scheduleWrapper = (NcScheduleWrapper) objUpdate.getObject();
       // The stamp is the MODCOUNT value seen when the object was read through findByOid, and it
       // is bound into the WHERE clause below.
       modcount       = objUpdate.getStamp();
       ISchedule schedule = scheduleWrapper.getSchedule();

       StringBuffer sqlStmtBuffer = new StringBuffer();
       // The fifteen fixed placeholders are numbered in the trailing comments. MODCOUNT is raised
       // by the database as MODCOUNT+1 rather than bound, so it takes no parameter.
       sqlStmtBuffer.append(
                    "UPDATE "                 + JDBC_TABLE
               + " SET " + F_NAME                + " = "  + "?" // 1
               + ", "    + F_DESCRIPTION         + " = "  + "?" // 2
               + ", "    + F_MODCOUNT            + " = " + F_MODCOUNT + "+1"
               + ", "    + F_LASTMOD_BY          + " = "  + "?" // 3
               + ", "    + F_START_DATE          + " = "  + "?" // 4
               + ", "    + F_END_DATE            + " = "  + "?" // 5
               + ", "    + F_REPEAT_FOREVER      + " = "  + "?" // 6
               + ", "    + F_VALID_SCHEDULE      + " = "  + "?" // 7
               + ", "    + F_USE_DAY_NUMBER      + " = "  + "?" // 8
               + ", "    + F_DAY_OF_MONTH        + " = "  + "?" // 9
               + ", "    + F_DAY_OF_WEEK       + " = "  + "?" // 10
               + ", "    + F_DAY_OF_WEEK_IN_MONTH       + " = "  + "?" // 11
               + ", "    + F_MONTH_OF_YEAR       + " = "  + "?" // 12
               + ", "    + F_REPEAT_INTERVAL       + " = "  + "?" //13
               + ", "    + F_SCHEDULE_TYPE       + " = "  + "?" // 14
               + ", "    + F_TIMEZONE       + " = " + "?" // 15
       );

       // Appends the SET items for this schedule's type and returns how many placeholders they
       // add. That count shifts the OID and stamp positions below, so it must match the number of
       // values additionalInsertPreparedStatementParameters binds for the same schedule.
       int numberOfParametersAdded = additionalUpdateStmtString(sqlStmtBuffer, schedule);

       // How the 16+params and 17+params positions work out: if the helper added DAYS_OF_WEEK plus
       // the three intraday items, those take 16 to 19, the OID goes to 20 and the stamp to 21.
       // For a schedule with no extra columns they are 16 and 17.
       sqlStmtBuffer.append(" WHERE " + F_OID             + " = " + "?" //16+params - oid
               + " AND " + F_MODCOUNT        + " = " + "?"); //17+params - stamp


        String sqlStmt = sqlStmtBuffer.toString();


        PreparedStatement ps = null;
        try {
           ps = connection.prepareStatement( sqlStmt );
           // The name must not be null, because length() is called on it. An empty name is bound
           // as an empty string either way.
           String objName =scheduleWrapper.getName();
           if (objName.length() == 0)
               ps.setString(1, "" );
           else
               ps.setString(1, objName);

           // A null description skips the length check and goes straight to setString(2, null).
           String objDescription =scheduleWrapper.getDescription();
           if (objDescription != null && objDescription.length() == 0)
               ps.setString(2,"");
           else
               ps.setString(2, objDescription);

           // A null principal is recorded as "unknown" in LASTMOD_BY.
           ps.setString( 3, (user==null) ? "unknown" :
                            user.getName() );

            //START
            Date startDate = schedule.getStartDate();
            // A start date is required: a null Date throws NullPointerException here, which the
            // SQLException handler does not catch.
            long startDateLong = startDate.getTime();
            // The milliseconds are bound as a double, so 1000 ms becomes 1000.0.
            // readResultSetIntoObject reads the column back as a string and parses it to a long.
            ps.setDouble( 4, startDateLong);


            //END
            Date endDate = schedule.getEndDate();
            // A missing end date is stored as a typed SQL NULL, which readResultSetIntoObject
            // turns back into a null end date.
            if (endDate == null)
                ps.setNull(5, java.sql.Types.DOUBLE);
            else
            {
                long endDateLong = endDate.getTime();
                ps.setDouble( 5, endDateLong);
            }

            //REPEAT FOREVER
            boolean repeatForever = schedule.getRepeatForever();
            // Booleans are stored as ints through MiscUtil.getInt and turned back by
            // MiscUtil.getBoolean on read, so the two must remain inverses.
            ps.setInt(6, MiscUtil.getInt(repeatForever));

            //VALID SCHEDULE
            boolean scheduleValid = schedule.getScheduleValid();
            ps.setInt(7, MiscUtil.getInt(scheduleValid));


            //USE DAY NUMBER
            boolean useDayNumber = schedule.getUseDayNumber();
            ps.setInt(8, MiscUtil.getInt(useDayNumber));


            //DAY OF MONTH
            int dayOfMonth = schedule.getDayOfMonth();
            ps.setInt(9, dayOfMonth);


            //DAY OF WEEK
            NcDayConstants dayOfWeek = schedule.getDayOfWeek();
            // A missing day of week is stored as NULL. On read, getInt returns 0 for that NULL and
            // NcDayConstants.getDay(0) supplies the value, so what comes back depends on getDay.
            if (dayOfWeek != null)
                ps.setInt(10, dayOfWeek.intValue());
            else
                ps.setNull(10, java.sql.Types.INTEGER);


            //DAY OF WEEK IN MONTH
            int dayOfWeekInMonth = schedule.getDayOfWeekInMonth();
            ps.setInt(11, dayOfWeekInMonth);



            //MONTH OF YEAR
            int monthOfYear = schedule.getMonthOfYear().intValue();
            // Month of year has no null branch: the schedule must return a non-null month, or this
            // line throws NullPointerException.
            ps.setInt(12, monthOfYear);

            //REPEAT INTERVAL
            int repeatInterval = schedule.getRepeatInterval();
            ps.setInt(13, repeatInterval);


            //SCHEDULE TYPE
            String scheduleType = schedule.getType().toSQLString();
            // readResultSetIntoObject parses this string back with ScheduleType.valueOf, so
            // toSQLString and valueOf must stay matched.
            ps.setString(14, scheduleType);


            //TIME ZONE
            String tzID = schedule.getTimeZone().getID();
            // The zone is stored by its ID. On read, getTimeZone looks the ID up again and falls
            // back to TimeZone.getDefault() only when the column is NULL.
            ps.setString(15, tzID);



            // Position 16 is the first slot after the fifteen fixed placeholders.
            int nextParameterPosition = 16;

        //handle additional data
            additionalInsertPreparedStatementParameters(schedule, ps, nextParameterPosition);
            nextParameterPosition += numberOfParametersAdded;

            //OBJECT ID
            NCObjectId oid = scheduleWrapper.getNCObjectId();
            // The OID takes the slot right after the extras, and the post-increment leaves
            // nextParameterPosition on the stamp's slot.
            NCObjectIdUtil.instance().setIntoStatement( oid, nextParameterPosition++, ps );

            //MOD COUNT
            ps.setInt( nextParameterPosition, modcount );

           int nUpdated = ps.executeUpdate();
           // Zero rows means either the OID is gone or another writer changed the row first.
           // Example: the object was read with stamp 4, another update raised MODCOUNT to 5, so
           // "MODCOUNT = 4" matches nothing and this branch throws.
           if ( nUpdated < 1 ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                          new String[]{
                          NCObjectType.SCHEDULE.toString(), JDBC_TABLE},
                          ap);
              throw new DTException ( I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] { NCObjectType.SCHEDULE,
                                                     JDBC_TABLE } );
           }

           // More than one matched row means the OID is duplicated in the table. The UPDATE has
           // already run on the connection when this is thrown.
           if ( nUpdated > 1 ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                          new String[]{
                          NCObjectType.SCHEDULE.toString(), JDBC_TABLE},
                          ap);
              throw new DTException ( I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] { NCObjectType.SCHEDULE,
                                                     JDBC_TABLE } );
           }

        } 	catch (SQLException ex) {
            // The SQLException is written only at debug level. The DTException thrown below
            // carries the object type and table name, not the cause.
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                          new String[]{
                          NCObjectType.SCHEDULE.toString(), JDBC_TABLE},
                          ap);
            throw new DTException ( I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] { NCObjectType.SCHEDULE,
                                                     JDBC_TABLE } );
         }finally{
        	// Called with a null result set, so only the statement is closed.
        	closeResources(null, ps);
        }

    }

    @Override
    public void delete(Connection conn,
                       NCObjectId object_id, 
                       java.security.Principal user)
    throws DTException {
       // delete simply calls remove, so it handles missing and duplicate rows the same way.
       remove(conn, object_id, user);
    }



    /**
     * The OID comes from the wrapper, so the caller chooses the key, not the database. MODCOUNT
     * and ACTIVE are not in the column list, so the new row gets whatever the table defines for
     * columns left out of an INSERT.
     */
    @Override
    public void storeNew(Connection connection, INCBaseObjectConsumer object, java.security.Principal user)
    throws DTException {

       // Checking the type first turns what would be a ClassCastException into a logged
       // DTException.
       if ( ! (object instanceof NcScheduleWrapper )) {
             AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
             SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                       I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                       new String[]{ NCObjectType.SCHEDULE.toString(),
                                     JDBC_TABLE },
                       ap);
             throw new DTException(
                          I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                          new Object[] {NCObjectType.SCHEDULE,
                                         JDBC_TABLE} );
       }

       
       NcScheduleWrapper scheduleWrapper = (NcScheduleWrapper) object;
        ISchedule schedule = scheduleWrapper.getSchedule();
    
        // The column list and the VALUES list are built side by side: fifteen fixed columns with
        // fifteen "?", then the type's columns from additionalInsertStmtString with matching
        // placeholders from additionalInsertStmtParametersString, then the OID column and its
        // final "?". The column fragment starts with a comma and the placeholder fragment ends
        // with one, so an empty pair keeps the SQL valid. Example: a fixed-interval schedule with
        // no intraday part gives 17 placeholders, with FIXED_INTERVAL_IN_MILLIS at 16 and the OID
        // at 17.
        String sqlStmt =
              new StringBuilder()
                .append("INSERT INTO ")
                .append(JDBC_TABLE)
                .append(" ( ")
                
                //NAME, 
                //DESCRIPTION, 
                //LASTMOD_BY, 
                //START_DATE, 
                //END_DATE, 
                //REPEAT_FOREVER, 
                //VALID_SCHEDULE, 
                //USE_DAY_NUMBER, 
                //DAY_OF_MONTH, 
                //DAY_OF_WEEK, 
                //DAY_OF_WEEK_IN_MONTH, 
                //MONTH_OF_YEAR,
                //REPEAT_INTERVAL, 
                //SCHEDULE_TYPE,
                //TIMEZONE

                .append( F_NAME                + ", "
                       + F_DESCRIPTION         + ", "
                       + F_LASTMOD_BY          + ", "
                       + F_START_DATE          + ", "
                       + F_END_DATE            + ", "
                       + F_REPEAT_FOREVER      + ", "
                       + F_VALID_SCHEDULE      + ", "
                       + F_USE_DAY_NUMBER      + ", "
                       + F_DAY_OF_MONTH        + ", "
                       + F_DAY_OF_WEEK         + ", "
                       + F_DAY_OF_WEEK_IN_MONTH+ ", "
                       + F_MONTH_OF_YEAR       + ", "
                       + F_REPEAT_INTERVAL     + ", "
                       + F_SCHEDULE_TYPE       + ", "
                       + F_TIMEZONE )

                .append( additionalInsertStmtString(schedule))
                .append(", ")
                .append( F_OID ) //pk_schedule_id
                .append( ") VALUES (?, ?, ?, ?, ?, ")
                .append( "?, ?, ?, ?, ?, ")
                .append( "?, ?, ?, ?, ?, ")
                .append( additionalInsertStmtParametersString(schedule))
                .append( "? )")
                .toString();

        PreparedStatement ps = null;
        try {
           ps = connection.prepareStatement( sqlStmt );

           // Unlike store, the name and description go straight to setString, with no length check
           // on either.
           String objName =scheduleWrapper.getName();
           ps.setString(1, objName);

           String objDescription =scheduleWrapper.getDescription();
           ps.setString(2, objDescription);

           ps.setString( 3, (user==null) ? "unknown" :
                            user.getName() );

            //START
            Date startDate = schedule.getStartDate();
            // Positions 4 to 15 are bound exactly as in store. A change on one path must be copied
            // to the other, or rows written by the two paths would read back differently.
            long startDateLong = startDate.getTime();
            ps.setDouble( 4, startDateLong);


            //END
            Date endDate = schedule.getEndDate();
            if (endDate == null)
                ps.setNull(5, java.sql.Types.DOUBLE);
            else
            {
                long endDateLong = endDate.getTime();
                ps.setDouble( 5, endDateLong);
            }

            //REPEAT FOREVER
            boolean repeatForever = schedule.getRepeatForever();
            ps.setInt(6, MiscUtil.getInt(repeatForever));

            //VALID SCHEDULE
            boolean scheduleValid = schedule.getScheduleValid();
            ps.setInt(7, MiscUtil.getInt(scheduleValid));


            //USE DAY NUMBER
            boolean useDayNumber = schedule.getUseDayNumber();
            ps.setInt(8, MiscUtil.getInt(useDayNumber));


            //DAY OF MONTH
            int dayOfMonth = schedule.getDayOfMonth();
            ps.setInt(9, dayOfMonth);


            //DAY OF WEEK
            NcDayConstants dayOfWeek = schedule.getDayOfWeek();
            if (dayOfWeek != null)
                ps.setInt(10, dayOfWeek.intValue());
            else
                ps.setNull(10, java.sql.Types.INTEGER);


            //DAY OF WEEK IN MONTH
            int dayOfWeekInMonth = schedule.getDayOfWeekInMonth();
            ps.setInt(11, dayOfWeekInMonth);



            //MONTH OF YEAR
            int monthOfYear = schedule.getMonthOfYear().intValue();
            ps.setInt(12, monthOfYear);

            //REPEAT INTERVAL
            int repeatInterval = schedule.getRepeatInterval();
            ps.setInt(13, repeatInterval);


            //SCHEDULE TYPE
            String scheduleType = schedule.getType().toSQLString();
            ps.setString(14, scheduleType);


            //TIME ZONE
            String tzID = schedule.getTimeZone().getID();
            ps.setString(15, tzID);



            int nextParameterPosition = 16;

        //handle additional data
            int numberOfParametersAdded =
                    additionalInsertPreparedStatementParameters(schedule, ps, nextParameterPosition);
            nextParameterPosition += numberOfParametersAdded;


            NCObjectId oid = scheduleWrapper.getNCObjectId();
            // The OID fills the last placeholder of the VALUES list.
            NCObjectIdUtil.instance().setIntoStatement( oid, nextParameterPosition, ps );

            int nUpdated = ps.executeUpdate();
            // An INSERT that reports no row is logged and reported as a store failure. A key clash
            // that the driver raises as an SQLException goes to the handler below instead.
            if ( nUpdated < 1 ) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                          new String[]{ NCObjectType.SCHEDULE.toString(),
                                         JDBC_TABLE },
                          ap);
                throw new DTException ( I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] { NCObjectType.SCHEDULE,
                                                     JDBC_TABLE } );
            }

            if ( nUpdated > 1 ) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                          new String[]{ NCObjectType.SCHEDULE.toString(),
                                         JDBC_TABLE },
                          ap);
                throw new DTException ( I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] { NCObjectType.SCHEDULE,
                                                     JDBC_TABLE } );
            }
        } catch (SQLException ex) {
           // As in store, the SQLException is logged only at debug level, and the DTException
           // carries just the object type and table name.
           AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
           SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
       	   SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                       SDSLevel.ERROR,
                          I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                          new String[]{ NCObjectType.SCHEDULE.toString(),
                                         JDBC_TABLE },
                          ap);
           throw new DTException( I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                  new Object[] { NCObjectType.SCHEDULE,
                                                 JDBC_TABLE} );
        } finally{
        	closeResources(null, ps);
        }
    }



    /**
     * Finds object of given OID in the database table.
     * @throws DTException if either the object cannot be found or a
     *         SQL exception takes place.
     */
    @Override
    public INCObjectUpdate findByOid(Connection conn, NCObjectId oid, java.security.Principal principal)
    throws DTException    {

       // Same SELECT as findCopyByOid. This method also returns MODCOUNT as the update stamp.
       String selectStmt =
               SELECT_CLAUSE
               + " FROM " +   JDBC_TABLE
               + "  WHERE " + F_OID + " = ?";

       int nObjectFound = 0;
       ResultSet rs = null;
       PreparedStatement ps = null;
       NcScheduleWrapper scheduleWrapper = null;
       try {
           ps = conn.prepareStatement(selectStmt);
           // -999 is only a starting value: it is overwritten whenever a row is found, and when
           // none is found the method throws before using it.
           int updateStamp = -999;   // We don't want to fail if this is not filled out.
           NCObjectIdUtil.instance().setIntoStatement( oid, 1, ps );
           rs = ps.executeQuery();
           // Only the first row is mapped. A second row is detected afterwards by calling next()
           // again.
           if (rs.next()){
               nObjectFound++;
               scheduleWrapper = readResultSetIntoObject(rs);
               updateStamp = rs.getInt(F_MODCOUNT);
           }
           if ( 0 == nObjectFound ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                     SDSLevel.WARN, I18NCode.PERST_OBJECT_NOT_FOUND, ap);
              throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
           }
           // A second row for one OID means the key is not unique, so the lookup fails instead of
           // picking one of the rows.
           if ( rs.next() ) {
              AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");    
              SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                   SDSLevel.WARN,
                                   I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                                   new String[]{ oid.toString(),
                                                 JDBC_TABLE }, ap);
              throw new DTException(
                               I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                               new Object[] { oid, JDBC_TABLE} );
           }

           // store later binds this stamp into "MODCOUNT = ?", so a caller must pass this same
           // INCObjectUpdate, or one with its stamp, back to store to change the row.
           INCObjectUpdate objToReturn = new NCObjectUpdateImpl(scheduleWrapper, NCObjectType.SCHEDULE, updateStamp);
            return objToReturn;
        } catch (SQLException ex) {
           AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
           SDSLogger.getLogger(JSMCommonCategory.TRACE).debug( ex );
           SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                 SDSLevel.WARN,
                                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_OBJECT_B, ap);
           throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_OBJECT_B,
                                  new Object[] {oid});

        } catch (LocalizableException ex) {
        	// Any LocalizableException raised in the try block, whatever its own message code, is
        	// logged and rethrown as a DTException with PERST_OBJECT_NOT_FOUND and the original
        	// attached.
        	AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
        	SDSLogger.getLogger(JSMCommonCategory.TRACE).debug( ex );
        	SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                  SDSLevel.WARN,
                                  I18NCode.PERST_OBJECT_NOT_FOUND, ap);
            throw new DTException ( I18NCode.PERST_OBJECT_NOT_FOUND, ex );
        } finally{
            // Closes the result set and then the statement, both on success and on every exception
            // path.
            closeResources(rs ,ps );
        }

    }


    /**
     * Lookup by name is not supported; always returns null.
     */
    @Override
    public Iterator findByName( Connection conn, String name)
    throws DTException {
       return null;
    }


    /**
     * Lookup by description is not supported; always returns null.
     */
    @Override
    public Iterator findByDescription(Connection conn, String description)
    throws DTException {
        return null;
    }


     /**
      * Finds the schedule the given OID refers to.
      * @return the schedule read from the table.
      * @throws DTException if either the object cannot be found or a
      *         SQL exception takes place.
      */
     @Override
     public INCBaseObjectConsumer findCopyByOid(Connection conn, NCObjectId oid, java.security.Principal principal)
     throws DTException    {

        String selectStmt =
                SELECT_CLAUSE

                + " FROM " +   JDBC_TABLE
                + "  WHERE " + F_OID + " = " + "?";

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(selectStmt);
            NCObjectIdUtil.instance().setIntoStatement( oid, 1, ps );
            rs = ps.executeQuery();
            NcScheduleWrapper scheduleWrapper = null;
            int nObjectFound = 0;

            // As in findByOid, the first row is mapped and a second row makes the lookup fail. No
            // MODCOUNT is read, so the returned wrapper carries no update stamp.
            if (rs.next()){
                nObjectFound++;
    	          scheduleWrapper = readResultSetIntoObject(rs);
            }
            if ( 0 == nObjectFound ) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                     SDSLevel.WARN, I18NCode.PERST_OBJECT_NOT_FOUND, ap);
                throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
            }
            if ( rs.next() ) {
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                     SDSLevel.WARN,
                                     I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                                     new String[]{ oid.toString(),
                                                   JDBC_TABLE }, ap);
                throw new DTException(
                                 I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                                 new Object[] { oid, JDBC_TABLE} );
            }
    	      return scheduleWrapper;
    	} catch (SQLException ex) {
    		 // SQL failures are logged and rethrown as a DTException with an empty argument array
    		 // and no cause.
    		 AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
    		 SDSLogger.getLogger(JSMCommonCategory.TRACE).debug( ex );
    		 SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                         SDSLevel.ERROR,
                                         I18NCode.MSG_REMOTEEXCEPTION_CAUGHT_IN_FINDING_OBJECT, ap);
    		 throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_OBJECT_B, new Object[0]);
        } finally{
        	closeResources(rs, ps);
        }
    }


    /**
     * Lookup of copies by name is not supported; always returns null.
     */
    @Override
    public Iterator findCopyByName(Connection conn, String objectName)
    throws DTException {
        return null;
    }

  /**
    * Retrieves the list of all objects in the table.
  	* @return An iterator of all objects.
  	* @throws DTException if a SQL error occurs.
    */

    @Override
    public Iterator getObjectList(Connection connection, java.security.Principal user)
    throws DTException {
        // Delegates to the three-argument overload with HelperOptionImpl.EMPTY_OPTION.
        return getObjectList (connection, user, HelperOptionImpl.EMPTY_OPTION);
    }


    /**
     * Maps the row the cursor is already on and never moves the cursor, so the caller controls
     * iteration. An SQLException becomes SQL_READ_RS_ERROR. Any other Throwable, such as a
     * NullPointerException or the IllegalStateException from getScheduleInstance, becomes
     * GEN_THROWABLE_ERROR.
     */
    private NcScheduleWrapper readResultSetIntoObject(ResultSet rs)
        throws DTException {
        
        try{

            NCObjectId ncObjId = NCObjectIdUtil.instance().createObjectId( rs, F_OID );
            String objectName =rs.getString(F_NAME);
            String objectDescription =rs.getString(F_DESCRIPTION);

            //START DATE
            String startDateStr = rs.getString(F_START_DATE);
            Date startDate = null;
            // A NULL START_DATE leaves startDate null, and that null goes to the schedule
            // constructor unchanged. A non-null value is read as a string and parsed to
            // milliseconds.
            if (null != startDateStr)
            {
               long startDateLong = MiscUtil.convertStringToLong(startDateStr);
               startDate = new Date(startDateLong);
            }

            //END DATE
            String endDateStr = rs.getString(F_END_DATE);
            Date endDate = null;
            if (null != endDateStr)
            {
                long endDateLong = MiscUtil.convertStringToLong(endDateStr);
                endDate = new Date(endDateLong);
            }

            // getInt returns 0 for a NULL column, so a NULL flag reaches MiscUtil.getBoolean as 0.
            boolean repeatForever = MiscUtil.getBoolean(rs.getInt(F_REPEAT_FOREVER));
            boolean isValidSchedule = MiscUtil.getBoolean(rs.getInt(F_VALID_SCHEDULE));
            boolean useDayNumber = MiscUtil.getBoolean(rs.getInt(F_USE_DAY_NUMBER));
            int dayOfMonth = rs.getInt(F_DAY_OF_MONTH);
            // NcDayConstants.getDay and NcMonthConstants.getMonth likewise receive 0 when their
            // columns are NULL.
            NcDayConstants dayOfWeek = NcDayConstants.getDay(rs.getInt(F_DAY_OF_WEEK));
            int dayOfWeekInMonth = rs.getInt(F_DAY_OF_WEEK_IN_MONTH);
            jaltevio.util.NcMonthConstants monthOfYear = jaltevio.util.NcMonthConstants.getMonth(rs.getInt(F_MONTH_OF_YEAR));
            int repeatInterval = rs.getInt(F_REPEAT_INTERVAL);

            String scheduleTypeString = rs.getString(F_SCHEDULE_TYPE);
            // Whatever valueOf throws for a string it does not know is caught by the Throwable
            // handler below and reported as GEN_THROWABLE_ERROR.
            ScheduleType scheduleType = ScheduleType.valueOf(scheduleTypeString);
    
            String tzString = rs.getString(F_TIMEZONE);
            TimeZone tz = getTimeZone(tzString);

            // Both IDs are read for every row, but only the triggered or the subscription
            // constructor uses them.
            String triggerID = rs.getString(F_TRIGGER_ID);
            String periodicalID = rs.getString(F_PERIODICAL_ID);

            int intradayRecurStart = rs.getInt(F_INTRADAY_RECUR_START);
            int intradayRecurEnd= rs.getInt(F_INTRADAY_RECUR_END);
            int intradayRecurInterval= rs.getInt(F_INTRADAY_RECUR_INTERVAL);


            // The ResultSet is passed along because the weekly and fixed-interval branches read
            // DAYS_OF_WEEK or FIXED_INTERVAL_IN_MILLIS from it themselves.
            ISchedule schedule = getScheduleInstance(rs, scheduleType, startDate, endDate,
                 repeatForever, isValidSchedule, useDayNumber, dayOfMonth, dayOfWeek,
                 dayOfWeekInMonth, monthOfYear, repeatInterval, tz, triggerID, periodicalID,
                 intradayRecurStart, intradayRecurEnd, intradayRecurInterval);

            return new NcScheduleWrapper(ncObjId, objectName, objectDescription, schedule);

        }catch(SQLException ex){
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                             SDSLevel.ERROR, I18NCode.SQL_READ_RS_ERROR, ap);
            throw new DTException(I18NCode.SQL_READ_RS_ERROR);
        }catch(Throwable ex){
           // When the debug flag is on, the message is also printed to the console. The Throwable
           // is logged at debug level and is not attached to the DTException.
           String s = "Found RunTimeException in JDBCDHScheduleImpl.readResultSetIntoObject()" ;
           if (jaltevio.debug.Debug.debug) {
              System.out.print(s);
          }
             SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
             SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                     SDSLevel.ERROR,
                     I18NCode.GEN_THROWABLE_ERROR,
                     new String[] {s} );
           throw new DTException(I18NCode.GEN_THROWABLE_ERROR, new Object[] {s});
        }

    }

    /**
     * Picks the concrete schedule class from an if/else chain over the ScheduleType values. A new
     * type needs a branch here and matching handling in the helpers that write its extra columns,
     * or its rows cannot be read back.
     */
    private ISchedule getScheduleInstance(ResultSet rs,
                                          ScheduleType scheduleType,
                                          Date startDate,
                                          Date endDate,
                                          boolean repeatForever,
                                          boolean isValidSchedule,
                                          boolean useDayNumber,
                                          int dayOfMonth,
                                          NcDayConstants dayOfWeek,
                                          int dayOfWeekInMonth,
                                          jaltevio.util.NcMonthConstants monthOfYear,
                                          int repeatInterval,
                                          TimeZone tz,
                                          String triggerId,
                                          String producerId,
                                          int intradayRecurrenceStart,
                                          int intradayRecurrenceEnd,
                                          int intradayRecurrenceInterval) throws SQLException
    {
        ISchedule schedule = null;

        try
        {
            if (scheduleType.equals(ScheduleType.YEARLY_SCHEDULE))
            {
                // The yearly, monthly and daily branches pass the full set of calendar fields.
                // Which of dayOfMonth, dayOfWeek and dayOfWeekInMonth counts is left to the
                // schedule class: useDayNumber is handed over, not interpreted here.
                schedule = new YearlySchedule(scheduleType,
                				startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval,
                                tz);
            }
            else if (scheduleType.equals(ScheduleType.YEARLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.YEARLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE))
            {
                // The absolute and relative intraday variants share one class, and the
                // scheduleType passed in is what tells them apart.
                schedule = new YearlyScheduleWithIntradayRecurrence(scheduleType,
                                                startDate,
                                                endDate,
                                                repeatForever,
                                                isValidSchedule,
                                                useDayNumber,
                                                dayOfMonth,
                                                dayOfWeek,
                                                dayOfWeekInMonth,
                                                monthOfYear,
                                                repeatInterval,
                                                tz,
                                                intradayRecurrenceStart,
                                                intradayRecurrenceEnd,
                                                intradayRecurrenceInterval);                
            }
            else if (scheduleType.equals(ScheduleType.MONTHLY_SCHEDULE))
            {
                    schedule = new MonthlySchedule(scheduleType,
                                startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval,
                                tz);
            }
            else if (scheduleType.equals(ScheduleType.MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.MONTHLY_RELATIVE_WITH_INTRADAY_RECURRENCE_SCHEDULE))
            {
                schedule = new MonthlyScheduleWithIntradayRecurrence(scheduleType,
                        startDate,
                        endDate,
                        repeatForever,
                        isValidSchedule,
                        useDayNumber,
                        dayOfMonth,
                        dayOfWeek,
                        dayOfWeekInMonth,
                        monthOfYear,
                        repeatInterval,
                        tz,
                        intradayRecurrenceStart,
                        intradayRecurrenceEnd,
                        intradayRecurrenceInterval);   
            }

            else if (scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE))
            {


                //find days of week
                int daysOfWeek = rs.getInt(F_DAYS_OF_WEEK);
                // DAYS_OF_WEEK is read only for the weekly types, from the same row. A NULL value
                // arrives as 0.
                schedule = new WeeklySchedule(scheduleType,
                                startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval,
                                daysOfWeek,
                                tz);
            }
            else if (scheduleType.equals(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
            {
                  int daysOfWeek = rs.getInt(F_DAYS_OF_WEEK);
                  schedule = new WeeklyScheduleWithIntradayRecurrence(scheduleType,
                                                                      startDate,
                                                                      endDate,
                                                                      repeatForever,
                                                                      isValidSchedule,
                                                                      useDayNumber,
                                                                      dayOfMonth,
                                                                      dayOfWeek,
                                                                      dayOfWeekInMonth,
                                                                      monthOfYear,
                                                                      repeatInterval,
                                                                      daysOfWeek,
                                                                      tz,
                                                                      intradayRecurrenceStart,
                                                                      intradayRecurrenceEnd,
                                                                      intradayRecurrenceInterval);
            }

            else if (scheduleType.equals(ScheduleType.DAILY_SCHEDULE))
            {
                    schedule = new DailySchedule(scheduleType,
                                startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval,
                                tz);
                                
            }
            else if (scheduleType.equals(ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
            {
                    schedule = new DailyScheduleWithIntradayRecurrence(scheduleType,
                                startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval, 
                                tz,
                                intradayRecurrenceStart,
                                intradayRecurrenceEnd,
                                intradayRecurrenceInterval);
            }


            else if (scheduleType.equals(ScheduleType.TRIGGERED_SCHEULE))
            {
                    // Triggered and subscription schedules are built from their ID, the dates, the
                    // repeat flag and the zone only. The calendar fields, the valid flag and the
                    // type read from the row are not passed on.
                    schedule = new TriggeredSchedule(triggerId,
                                startDate,
                                endDate,
                                repeatForever,
                                tz);
            }
            else if (scheduleType.equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
            {
                    schedule = new SubscriptionSchedule(producerId,
                                startDate,
                                endDate,
                                repeatForever,
                                tz);
            }
            else if (scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE))

            {
                    // The stored interval is read with getLong. Whether it was hours, minutes or
                    // seconds is kept only in scheduleType.
                    long fixedIntervalInMillis = rs.getLong(F_FIXED_INTERVAL_IN_MILLIS);
                    schedule = new FixedIntervalSchedule(
                                scheduleType,
                                startDate,
                                endDate,
                                repeatForever,
                                isValidSchedule,
                                useDayNumber,
                                dayOfMonth,
                                dayOfWeek,
                                dayOfWeekInMonth,
                                monthOfYear,
                                repeatInterval,      
                                fixedIntervalInMillis,
                                tz);    
            }


            else
            {
                      // A type with no branch stops here with an IllegalStateException naming its
                      // integerValue(), which readResultSetIntoObject turns into
                      // GEN_THROWABLE_ERROR.
                      String errmsg = "JDBCDhSchedleImpl.getScheduleInstance(): " +
                                       "exception Unhandled schedule type! (schedule not created): "
                                       +  scheduleType.integerValue();
                      throw new IllegalStateException(errmsg);
            }
        }
        catch(SQLException ex)
        {
           throw ex;
        }

        return schedule;
    }


    /**
     * Builds the SET items for store that depend on the schedule's type. Example:
     * FIXED_INT_MINUTE_SCHEDULE appends ", FIXED_INTERVAL_IN_MILLIS = ?" and returns 1. A schedule
     * object that implements IntradayRecurrenceSchedule adds the three intraday items and 3 more
     * to the count. At most one type branch applies, so the result is 0, 1, 3 or 4.
     */
    private int additionalUpdateStmtString(StringBuffer buffer, ISchedule schedule)
    {
        ScheduleType scheduleType = schedule.getType();
        int paramsAdded = 0;

        if (scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE))
        {
            String stmt = ", " + F_FIXED_INTERVAL_IN_MILLIS + " = ?";
            buffer.append(stmt);
            paramsAdded = 1;
        }
        else if (scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
        {
            String stmt = ", " + F_DAYS_OF_WEEK + " = ?";
            buffer.append(stmt);
            paramsAdded = 1;
        }
        else if (scheduleType.equals(ScheduleType.TRIGGERED_SCHEULE))
        {
            String stmt = ", " + F_TRIGGER_ID + " = ?";
            buffer.append(stmt);
            paramsAdded = 1;
        }
        else if (scheduleType.equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
        {
            String stmt = ", " + F_PERIODICAL_ID + " = ?";
            buffer.append(stmt);
            paramsAdded = 1;
        }

        //handle IntradayRecurrenceSchedules
        if (schedule instanceof IntradayRecurrenceSchedule)
        {
            String stmt = ", " + F_INTRADAY_RECUR_START + " = ?" +
                          ", " + F_INTRADAY_RECUR_END + " = ?" +
                          ", " + F_INTRADAY_RECUR_INTERVAL + " = ?";

            buffer.append(stmt);
            paramsAdded += 3;
        }

        return paramsAdded;
    }

    /**
     * Column fragment for storeNew. Each non-empty fragment starts with ", " so it can follow
     * TIMEZONE directly. The column order must match the binding order in
     * additionalInsertPreparedStatementParameters: the type's column first, then intraday start,
     * end and interval.
     */
    private String additionalInsertStmtString(ISchedule schedule)
    {

        ScheduleType scheduleType = schedule.getType();
        String stmt = "";
        if (scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE))
        {
            stmt = ", " + F_FIXED_INTERVAL_IN_MILLIS;
        }
        else if (scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
        {
            stmt = ", " + F_DAYS_OF_WEEK;
        }
        else if (scheduleType.equals(ScheduleType.TRIGGERED_SCHEULE))
        {
            stmt = ", " + F_TRIGGER_ID;
        }
        else if (scheduleType.equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
        {
            stmt = ", " + F_PERIODICAL_ID;
        }

        //handle IntradayRecurrenceSchedules
        if (schedule instanceof IntradayRecurrenceSchedule)
        {
            stmt += ", " + F_INTRADAY_RECUR_START +
                    ", " + F_INTRADAY_RECUR_END +
                    ", " + F_INTRADAY_RECUR_INTERVAL;
        }

        return stmt;
    }

    /**
     * Gives one "?" for each column that additionalInsertStmtString adds, each followed by ", " so
     * the OID's final "?" can come after it. A triggered schedule yields "?, ", and an intraday
     * object adds "?, ?, ?, ".
     */
    private String additionalInsertStmtParametersString(ISchedule schedule)
    {
        ScheduleType scheduleType = schedule.getType();
        String stmt = "";
        if (scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE))
        {
            stmt = "?, ";
        }
        else if (scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE) ||
                 scheduleType.equals(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
        {
            stmt = "?, ";
        }
        else if (scheduleType.equals(ScheduleType.TRIGGERED_SCHEULE))
        {
            stmt = "?, ";
        }
        else if (scheduleType.equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
        {
            stmt = "?, ";
        }

        //handle IntradayRecurrenceSchedules
        if (schedule instanceof IntradayRecurrenceSchedule)
        {
            stmt += "?, ?, ?, ";
        }

        return stmt;
    }

    /**
     * Binds the extra values from position onward, in the same column order the fragment helpers
     * use, and returns how many it bound. position is a copy, so callers move their own counter by
     * the return value. Types with no extra columns bind nothing and return 0.
     */
    private int additionalInsertPreparedStatementParameters(
                            ISchedule schedule,
                            PreparedStatement ps,
                            int position)
                     throws DTException
    {
        int addedParameters = 0;
        try
        {
            ScheduleType scheduleType = schedule.getType();

            if (scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) ||
                     scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE))
            {
                // The type value and the Java class of the schedule can disagree. A mismatch is
                // reported as a DTException before any cast is tried.
                if (!(schedule instanceof FixedIntervalSchedule))
                { 
                    AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                   SDSLevel.WARN,
                                   I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE,
                                   ap);
                    throw new DTException(
                      I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE);
                }

                FixedIntervalSchedule fixedIntervalSchedule = (FixedIntervalSchedule) schedule;
                long repeatIntervalInMillis = fixedIntervalSchedule.getRepeatIntervalInMillis();
                // The interval is bound with setDouble, like the dates, and getScheduleInstance
                // reads it back with getLong.
                ps.setDouble(position++, repeatIntervalInMillis);
                addedParameters = 1;
            }
            else if (scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE))
            {
                if (!(schedule instanceof WeeklySchedule))
                { 
                    AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                   SDSLevel.WARN,
                                   I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_WEEKLY,
                                   ap);
                    throw new DTException(
                      I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_WEEKLY);
                }

                // WeeklySchedule and WeeklyScheduleWithIntradayRecurrence are checked in separate
                // branches, and each casts to its own class to call getDaysOfWeek.
                WeeklySchedule weeklySchedule = (WeeklySchedule) schedule;
                int daysOfWeek = weeklySchedule.getDaysOfWeek();
                ps.setInt(position++, daysOfWeek);
                addedParameters = 1;
            }
            
            else if (scheduleType.equals(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE))
            {
                if (!(schedule instanceof WeeklyScheduleWithIntradayRecurrence))
                {
                    AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                   SDSLevel.WARN,
                                   I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_WEEKLY,
                                   ap);
                    throw new DTException(
                      I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_WEEKLY); 
                } 

                WeeklyScheduleWithIntradayRecurrence weeklySchedule = (WeeklyScheduleWithIntradayRecurrence) schedule;
                int daysOfWeek = weeklySchedule.getDaysOfWeek();
                ps.setInt(position++, daysOfWeek);
                addedParameters = 1;
            }


            else if (scheduleType.equals(ScheduleType.TRIGGERED_SCHEULE))
            {
                if (!(schedule instanceof TriggeredSchedule))
                {
                    AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                    SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                   SDSLevel.ERROR,
                                   I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_TRIGGERED,
                                   ap);
                    throw new DTException(
                      I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_SCHEDULE_NOT_TRIGGERED);

                }

                TriggeredSchedule triggered = (TriggeredSchedule) schedule;
                String triggerID = triggered.getTrigger();
                ps.setString(position++, triggerID);
                addedParameters = 1;
            }
            else if (scheduleType.equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
            {
                SubscriptionSchedule subscriptionSchedule = (SubscriptionSchedule) schedule;
                String producerID = subscriptionSchedule.getProducer();
                ps.setString(position++, producerID);
                addedParameters = 1;
            }
            

            //handle IntradayRecurrenceSchedules
            if (schedule instanceof IntradayRecurrenceSchedule)
            {
                // The three values are bound in start, end, interval order to match the column
                // fragments. The last setInt does not increment position because nothing follows
                // it.
                IntradayRecurrenceSchedule irs = (IntradayRecurrenceSchedule) schedule;
                ps.setInt(position++, irs.getIntradayRecurrenceStart());
                ps.setInt(position++, irs.getIntradayRecurrenceEnd());
                ps.setInt(position, irs.getIntradayRecurrenceInterval());
                addedParameters += 3;
            }

        }
        catch (SQLException ex)
        {
                // SQL failures while binding are logged and rethrown as a DTException without the
                // cause.
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                                 SDSLevel.ERROR,
                                 I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_PROBLEM_PARAMETERS,
                                 ap);
                throw new DTException(
                  I18NCode.MSG_JDBCDHSCHEDULEIMPL_ADDITIONALPREPAREDSTATEMENTPARAMETERS_PROBLEM_PARAMETERS);
        }



        return addedParameters;
    }

    /**
     * Either argument may be null. An SQLException from close is logged as a warning and
     * swallowed, so a call in a finally block does not replace the exception that is already on
     * its way out.
     */
    private void closeResources(ResultSet rs, java.sql.Statement statement ){
      try {
        if (null != rs){
           rs.close();
        }
        if (null !=statement){
           statement.close();
        }
      } catch(SQLException ex ){
         AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
         SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
                           SDSLevel.WARN,
      		                 I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap);
      }
    }

	/**
	 * Reads every row of the table, with no WHERE clause, and maps each one at once. The returned
	 * iterator runs over an in-memory Vector, so it stays usable after the result set is closed.
	 * An empty table gives an empty iterator.
	 */
	@Override
	public Iterator getObjectList(Connection connection, java.security.Principal user,
			HelperOption option) throws DTException {
		String select_statement =
			SELECT_CLAUSE + ' ' +
	        " FROM " + JDBC_TABLE; 
		ResultSet result_set = null;
		PreparedStatement prepared_statement = null;
	    Collection schedule_list = new Vector();
		try {
			   prepared_statement = connection.prepareStatement( select_statement );
	    	   // The flag that enables a fetch size is read from the "SDS" properties instance,
	    	   // while the size itself comes from instance(null).
	    	   if ( JDBCConnectionProperties.instance("SDS").shouldSetFetchSize() ) {
                  prepared_statement.setFetchSize( JDBCConnectionProperties.instance(null).getFetchSize() );
	    	   }
			   result_set = prepared_statement.executeQuery();
		       while(result_set.next()) {
		    	   // A failure on any row ends the whole listing with an exception, and no partial
		    	   // list is returned.
		    	   schedule_list.add(this.readResultSetIntoObject(result_set));
		       }
		} catch (SQLException sql_exception) {
			   AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
	           SDSLogger.getLogger(JSMCommonCategory.TRACE).debug( sql_exception );
	           SDSLogger.getLogger(JSMCommonCategory.TRACE).log(
	                 SDSLevel.ERROR,
	                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST, ap);
	           throw new DTException( I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST);

		} finally {
		   closeResources(result_set, prepared_statement);
		}
		return schedule_list.iterator();
	}


	
	/**
	 * A NULL TIMEZONE column maps to TimeZone.getDefault(). Any non-null ID goes to
	 * TimeZone.getTimeZone, so what an unknown ID produces depends on that library.
	 */
	private TimeZone getTimeZone(String tzString)
	{
	    TimeZone tz = null;

	    if (tzString == null)
	        tz = TimeZone.getDefault();
	    else
	        tz = TimeZone.getTimeZone(tzString);

	    return tz;
	}

    /**
     * Returns a new empty array for any option, without using the connection.
     */
    @Override
    public INCObjectUpdate[] findNCObjectUpdateByHelperOption(
            Connection conn, HelperOption option) throws DTException {
        return new INCObjectUpdate[]{};
    }


}
