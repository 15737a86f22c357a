/*
 * Stores, finds and deletes task schedules as rows of one relational table over plain JDBC, and
 * passes each schedule's links and override dates to two helper objects. Writes bind an
 * ITaskSchedule's getters into fixed UPDATE or INSERT statements, then rewrite links and override
 * dates through the helpers. Reads map each row through readResultSetIntoObject and then attach
 * links and override dates the same way. Every operation works on the caller's Connection and
 * never commits or rolls back; only statements and result sets opened here are closed, through
 * closeResources. SQL failures are logged and rethrown as DTException with a message code, except
 * in the two id lookups, which log and return null.
 */
package jaltevio.datatier.scheduling;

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

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IObjectView;
import jaltevio.datatier.MiscUtil;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.helperoptions.HelperType;
import jaltevio.logictier.NCObjectNotFoundException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.NCObjectUpdateImpl;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.scheduling.nc.TaskScheduleImpl;

/**
 * Holds no state besides the two helper objects; every method receives its Connection as an
 * argument, so the transaction boundaries belong to the caller.
 */
public class JDBCDhTaskScheduleImpl implements IJDBCDhTaskSchedule, IObjectView
{
	/**
	 * Reads, stores and removes the schedule links of a schedule; deleteTaskScheduleAndSchedules
	 * also uses it to remove linked schedules, not only the links.
	 */
	private JDBCDhTaskScheduleLinkHelper m_scheduleLinkHelper = new JDBCDhTaskScheduleLinkHelper();

	/**
	 * Handles the override dates of a schedule and is called next to the link helper in every
	 * store, find and delete path, always after it.
	 */
	private JDBCDhTaskScheduleEventOverrideDetails m_overrideDatesDataHelper = new JDBCDhTaskScheduleEventOverrideDetails();
    /**
     * Public so that other code can name the table; it is also put into error messages here as the
     * table argument.
     */
    public static final String JDBC_TABLE = "NC_TASKSCHEDULE";
    /**
     * Column names shared by every SQL string below and by readResultSetIntoObject, which reads
     * columns by name, so a renamed column needs only its constant changed.
     */
    private static final String F_OID = "PK_TASKSCHEDULE_ID";
    private static final String F_NAME = "NAME";
    private static final String F_DESCRIPTION = "DESCRIPTION";
    /**
     * Written by both UPDATE_SQL and INSERT_SQL from the caller's Principal name, but left out of
     * every SELECT, so it is never read back into a schedule.
     */
    private static final String F_LASTMOD_BY = "LASTMOD_BY";
    /**
     * Selected but set by neither UPDATE_SQL nor INSERT_SQL; the finders read it as the update
     * stamp of an NCObjectUpdateImpl.
     */
    private static final String F_MODCOUNT = "MODCOUNT";
    private static final String F_RUN_REQUIREMENTS = "RUN_REQUIREMENTS";
    /**
     * This column and NEXT_EXECUTION_REQUEST are bound as doubles of epoch milliseconds and read
     * back as strings that MiscUtil parses to a long.
     */
    private static final String F_LAST_EXECUTION_AT = "LAST_EXECUTION_AT";
	private static final String F_NEXT_EXECUTION_REQUEST = "NEXT_EXECUTION_REQUEST";
	private static final String F_TASK_ID = "FK_TASK_ID";
	private static final String F_SCHEDULE_DELAY = "SCHEDULE_DELAY";
	/**
	 * Holds the delete-after-last-run flag as an int, converted from and to boolean through
	 * MiscUtil.getInt and MiscUtil.getBoolean.
	 */
	private static final String F_DELETE_AFTER_LAST_RUN = "DELETE_AFTER_LAST_RUN";
	private static final String F_PRIORITY = "PRIORITY";
    /**
     * Carries the schedule's owner store id, written from getOwnerStoreID and read back into
     * setOwnerStoreID.
     */
    private static final String F_SCHEDULED_BY = "SCHEDULED_BY";
    private static final String F_TENANT_ID = "TENANT_ID";

    /**
     * Lists every column readResultSetIntoObject reads plus MODCOUNT; any column added to that
     * method must also be added here and to the copy built inside getObjectList.
     */
    private static final String SELECT_CLAUSE
        = "SELECT "
        + F_OID
        + ", " + F_NAME
        + ", " + F_DESCRIPTION
        + ", " + F_MODCOUNT
        + ", " + F_RUN_REQUIREMENTS
        + ", " + F_LAST_EXECUTION_AT
        + ", " + F_NEXT_EXECUTION_REQUEST
        + ", " + F_TASK_ID
        + ", " + F_SCHEDULE_DELAY
        + ", " + F_DELETE_AFTER_LAST_RUN
        + ", " + F_PRIORITY
        + ", " + F_SCHEDULED_BY
        + ", " + F_TENANT_ID;

    /**
     * Used by findTaskId; the one parameter is the schedule id.
     */
    private static final String SELECT_TASK_ID
        = "SELECT "
        + F_TASK_ID
        + " FROM " + JDBC_TABLE
        + " WHERE " + F_OID + " = ?";

    /**
     * Used by findIDByTaskId; the one parameter is the task id, and several rows may match it.
     */
    private static final String SELECT_ID_BY_TASK_ID
        = "SELECT "
        + F_OID
        + " FROM " + JDBC_TABLE
        + " WHERE " + F_TASK_ID + " = ?";

    private static final String DELETE_SQL
        = "DELETE FROM " + JDBC_TABLE
        + " WHERE " + F_OID + " = ?";

    /**
     * Parameters 1 to 12 are the SET columns in this order and parameter 13 is the schedule id in
     * the WHERE clause; JDBCStore binds by these fixed positions.
     */
    private static final String UPDATE_SQL =
        "UPDATE " + JDBC_TABLE
        + " SET "
        + F_NAME + " = ?, " + F_DESCRIPTION + " = ?, " + F_LASTMOD_BY + " = ?, "
        + F_RUN_REQUIREMENTS + " = ?, " + F_LAST_EXECUTION_AT + " = ?, "
        + F_NEXT_EXECUTION_REQUEST + " = ?, " + F_TASK_ID + " = ?, "
        + F_SCHEDULE_DELAY + " = ?, " + F_DELETE_AFTER_LAST_RUN + " = ?, "
        + F_PRIORITY + " = ?, " + F_SCHEDULED_BY + " = ?, " + F_TENANT_ID + " = ?"
        + " WHERE " + F_OID + " = ?";

    /**
     * The order here differs from UPDATE_SQL: the schedule id is parameter 10, followed by
     * priority, scheduled-by and tenant at 11 to 13, and storeNew binds by these positions, so a
     * column moved here must be moved there as well.
     */
    public static final String INSERT_SQL
        = "INSERT INTO " + JDBC_TABLE
        + " ( " + F_NAME + ", " + F_DESCRIPTION + ", " + F_LASTMOD_BY + ", "
        + F_RUN_REQUIREMENTS + ", " + F_LAST_EXECUTION_AT + ", "
        + F_NEXT_EXECUTION_REQUEST + ", " + F_TASK_ID + ", "
        + F_SCHEDULE_DELAY + ", " + F_DELETE_AFTER_LAST_RUN + ", " 
        + F_OID + ", " + F_PRIORITY + ", " + F_SCHEDULED_BY + ", "
        + F_TENANT_ID + ")"
        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * SQL query fragment for finding a  task schedule by unique identifier.
     */
    private static final String FIND_BY_ID_SELECT_SQL = SELECT_CLAUSE
        + " FROM " + JDBC_TABLE
        + " WHERE " + F_OID + " = ?";

    /**
     * Same text as FIND_BY_ID_SELECT_SQL; the two finders differ only in whether the result is
     * wrapped with its update stamp.
     */
    private static final String FIND_COPY_BY_ID_SELECT_SQL = SELECT_CLAUSE
        + " FROM " + JDBC_TABLE
        + " WHERE " + F_OID + " = ?";

    /**
     *
     * Remove a task schedule together with its schedule links, linked schedules
     * and override dates.
     *
     * @param conn A JDBC connection.
     * @param oid A task schedule's unique identifier.
     *
     * @return An empty array.
     *
     * @throws DTException
     */
	public NCObjectId[] deleteTaskScheduleAndSchedules(Connection conn, NCObjectId oid)
            throws DTException
    {
        PreparedStatement ps = null;
        NCObjectId[] scheduleIds = new NCObjectId[0];

        // Links and linked schedules go first, then override dates, then the schedule row itself,
        // so the dependent rows are removed before the row they belong to.
        try {
            // first remove any links for the schedule remaining in the database
            m_scheduleLinkHelper.safelyDeleteAllLinksAndSchedules(conn, oid);

			// ... and remove all override dates for this object
			m_overrideDatesDataHelper.deleteOverrideDates(conn, oid);

            // Remove the schedule itself
            ps = conn.prepareStatement(DELETE_SQL);
            NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
            // The update count is not checked, so an id that has no row finishes without error,
            // unlike delete, which requires exactly one deleted row.
            ps.executeUpdate();

        } catch (SQLException ex) {
            // Only SQLException is caught here; a DTException from either helper goes to the
            // caller unchanged.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                 new String[] {oid.toString()},
                 ap);
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                                  new Object[] {oid});
        } finally {
            // Passing null for the result set makes closeResources close only the statement; ps is
            // still null if prepareStatement was never reached.
            closeResources(null, ps);
        }
		
		return scheduleIds;
	}	

	/**
	 * Delete a task schedule from the JDBC database.
	 * @param conn a jdbc connection to a database.
	 * @param oid the NCObjectId of the schedule to delete.
     * @param user the current authorized user.
	 * @throws DTException if an error occurs during execution.
	 */
     @Override
     public void delete(Connection conn, NCObjectId oid, Principal user)
            throws DTException
    {
        PreparedStatement ps = null;
        
        // Same order as deleteTaskScheduleAndSchedules, but links are removed by id through the
        // link helper's removeLinks, and the row count is then checked.
        try {
            // first remove any links for the schedule remaining in the database
            removeScheduleLinks(conn, oid, user);

			// ... and remove any override dates
			m_overrideDatesDataHelper.deleteOverrideDates(conn, oid);

            // Remove the schedule
            ps = conn.prepareStatement(DELETE_SQL);
            NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);

            // The DELETE matches on the primary key, so exactly one row is expected: 0 means no
            // schedule with this id existed, and 2 or more is also reported as an error.
            int nUpdated = ps.executeUpdate();
            if (1 > nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
                     new String[] {oid.toString(), JDBC_TABLE},
                     ap);
                // This DTException is thrown inside the try but is not an SQLException, so it
                // passes the catch below and reaches the caller with the delete error code.
                throw new DTException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {oid, JDBC_TABLE});
            } else if (1 < nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
                     new String[] {oid.toString(), JDBC_TABLE},
                     ap);
                throw new DTException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {oid, JDBC_TABLE});
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                 new String[] {oid.toString()},
                 ap);
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_REMOVING_A_SCHEDULE,
                                  new Object[] {oid});
        } finally {
            // Runs on success and on every exception, closing the DELETE statement.
            closeResources(null, ps);
        }
    }

    /**
	 * Store a task schedule to the JDBC database.
	 * @param connection a jdbc connection to a database.
	 * @param taskSchedule the ITaskSchedule to store.
	 * @throws DTException if an error occurs during execution.
	 */
     @Override
     public void store(Connection connection, ITaskSchedule taskSchedule)
            throws DTException
    {
        try {

            // A null user makes JDBCStore write null into LASTMOD_BY.
            JDBCStore(connection, taskSchedule, null);
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_TASK_SCHEDULE,
                 new String[] {taskSchedule.getNCObjectId().toString()},
                 ap);
            // Reached only when JDBCStore itself throws SQLException, which happens when preparing
            // UPDATE_SQL fails; errors inside JDBCStore's own try come out as DTException and skip
            // this catch.
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_TASK_SCHEDULE,
                                  new Object[] {taskSchedule.getNCObjectId()});
        }
    }

    /**
	 * Store a task schedule to the JDBC database.
	 * @param connection a jdbc connection to a database.
	 * @param objUpdate the object to be stored or a updatable object of that type.
	 * @param user the current authorized user.
	 * @throws DTException if an error occurs during execution.
	 */
     @Override
     public void store(Connection connection, INCObjectUpdate objUpdate, Principal user)
            throws DTException
    {
        // The object held by objUpdate must be an ITaskSchedule; the cast is not checked and a
        // ClassCastException is not caught here.
        try {

            // Get the task schedule to be stored
            ITaskSchedule taskScheduleToBeStored = (ITaskSchedule) objUpdate.getObject();

            // Do the store
            JDBCStore(connection, taskScheduleToBeStored, user);
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USE,
                 ap);
            // Unlike the two-argument store, this message carries no object id.
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USE);
        }
    }

    /**
     * JDBC store code for use with the store methods.
     *
     * @param conn a jdbc connection to a database.
     * @param taskSchedule the ITaskSchedule to store.
     * @param user the current authorized user. Can be null.
     *
     * @throws DTException if an error occurs during execution.
     * @throws SQLException
     */
    private void JDBCStore(Connection conn, ITaskSchedule taskSchedule, Principal user)
            throws SQLException, DTException
    {
        // Prepared before the try, so a failure to prepare goes out as SQLException to the store
        // method that called this one, while failures after this point are turned into DTException
        // by the catch below.
        PreparedStatement ps = conn.prepareStatement(UPDATE_SQL);

        try {
            String objName = null;
            int runRequirements = 0;
            long tempLong = 0;

			objName = taskSchedule.getName();
            ps.setString(1, objName);

            String objDescription = taskSchedule.getDescription();
            ps.setString(2, objDescription);

            // LASTMOD_BY gets the Principal's name, or SQL null when no user is given.
            ps.setString(3, user==null?null:user.getName());
            runRequirements = taskSchedule.getRunOption();
            ps.setInt(4, runRequirements);

            tempLong = 0;
            Date lastExecution = taskSchedule.getLastExecution();
            if ( lastExecution == null ) {
                // A null date is stored as SQL null, which readResultSetIntoObject turns back into
                // a null Date through wasNull.
                ps.setNull(5, Types.DOUBLE);
            } else {
                tempLong = lastExecution.getTime();
                // The epoch milliseconds are widened to double; for example a Date whose getTime()
                // is 1500 is bound as 1500.0.
                ps.setDouble(5, tempLong);
            }

            tempLong = 0;
            Date nextExecution = taskSchedule.getNextExecution();
            if ( nextExecution == null ) {
                ps.setNull(6, Types.DOUBLE);
            } else {
                tempLong = nextExecution.getTime();
                ps.setDouble(6, tempLong);
            }

            // set the task id
            NCObjectId taskId = taskSchedule.getTaskId();
            // The task id is bound through NCObjectIdUtil, which also reads it back by column name
            // in readResultSetIntoObject.
            NCObjectIdUtil.instance().setIntoStatement(taskId, 7, ps);

			tempLong = taskSchedule.getDelay();
            // The delay is bound as a double like the two dates, never as null.
            ps.setDouble(8, tempLong);
            
            boolean deleteAfterLastRun = taskSchedule.getDeleteAfterLastRun();
            // The boolean goes into an int column through MiscUtil.getInt.
            ps.setInt(9, MiscUtil.getInt(deleteAfterLastRun));

			int priority = taskSchedule.getPriority();
            ps.setInt(10, priority);

            String ownerStoreID = taskSchedule.getOwnerStoreID();
            // Owner store id and tenant id are written as typed VARCHAR nulls when absent, rather
            // than through setString with null.
            if(ownerStoreID != null) {
                ps.setString(11, ownerStoreID);
            } else {
                ps.setNull(11, Types.VARCHAR);
            }

            String tenantID = taskSchedule.getTenantID();
            if(tenantID != null) {
                ps.setString(12, tenantID);
            } else {
                ps.setNull(12, Types.VARCHAR);
            }

            // set the object id
            NCObjectId oid = taskSchedule.getNCObjectId();
            // Position 13 binds the WHERE clause, so this identifies which row is updated.
            NCObjectIdUtil.instance().setIntoStatement(oid, 13, ps);

            // The statement is closed and nulled right after executing, so it is already released
            // while the helpers run and the finally block does not close it a second time.
            int nUpdated = ps.executeUpdate();
            ps.close();
            ps = null;

            // Since the WHERE clause uses the primary key, 0 rows means the schedule was never
            // stored, which needs storeNew instead, and more than one row is also treated as an
            // error.
            if (1 > nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                     new String[] {NCObjectType.TASK_SCHEDULE.toString(), JDBC_TABLE},
                     ap);
                throw new DTException(I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {NCObjectType.TASK_SCHEDULE, JDBC_TABLE});
            } else if (1 < nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                     new String[] {NCObjectType.TASK_SCHEDULE.toString(), JDBC_TABLE},
                    ap);
                throw new DTException(I18NCode.SQL_UPDATE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {NCObjectType.TASK_SCHEDULE, JDBC_TABLE});
            }

            // deal with schedule links
            removeScheduleLinks(conn, taskSchedule, user);
            // Links are replaced in two steps: stored links are removed, then each current link is
            // written again; both steps act only when getScheduleLinks is non-null, so a null
            // array leaves the stored links as they are, while an empty array removes them all.
            storeScheduleLinks(conn, taskSchedule, user);

			// ... now any override dates
			m_overrideDatesDataHelper.storeOverrideDates(conn, taskSchedule);

        } catch (SQLException ex) {
            // Wraps every SQLException raised after the statement was prepared, including those
            // from the link and override-date helpers, into a DTException without the original as
            // cause.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USE,
                 ap);
        
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_USE);
        } finally {
            // ps is null here after a normal execute, so this only closes the statement when an
            // exception interrupted the update.
            closeResources(null, ps);
        }
    }

    /**
	 * Store a previously un-persisted task schedule to the JDBC database.
     *
	 * @param conn          a jdbc connection to a database.
	 * @param object        an object representing the schedule.
	 * @param user          the current authorized user.
     *
	 * @throws DTException if an error occurs during execution.
	 */
     @Override
     public void storeNew(Connection conn, INCBaseObjectConsumer object, Principal user)
            throws DTException
    {
        ITaskSchedule taskSchedule = null;
        PreparedStatement ps = null;
        try {

            // Any object that is not an ITaskSchedule is rejected with a logged error before a
            // statement is opened; null also fails instanceof and is rejected the same way.
            if (false == object instanceof ITaskSchedule) {
                // caller should not call this method without an ITaskSchedule.
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                     new String[] {NCObjectType.TASK_SCHEDULE.toString(), JDBC_TABLE},
                     ap);
                throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {NCObjectType.TASK_SCHEDULE, JDBC_TABLE});
            }

            taskSchedule = (ITaskSchedule) object;

            // Unlike JDBCStore, preparing happens inside the try, so a failure to prepare is also
            // turned into a DTException.
            ps = conn.prepareStatement(INSERT_SQL);

            String objName = null;
            int runRequirements = 0;
            long tempLong = 0;

			// set the name
			objName = taskSchedule.getName();
            ps.setString(1, objName);

            // set the description
            String objDescription = taskSchedule.getDescription();
            ps.setString(2, objDescription);

            // LASTMOD_BY is set on insert too, from the user's name or null.
            ps.setString(3, user==null?null:user.getName());

            runRequirements = taskSchedule.getRunOption();
            ps.setInt(4, runRequirements);

            Date lastExecution = taskSchedule.getLastExecution();
            if ( null == lastExecution) {
                // Same null handling as JDBCStore: a missing date becomes SQL null and any other
                // date becomes epoch milliseconds as a double.
                ps.setNull(5, Types.DOUBLE);
            } else {
                long lastExecutionLong = lastExecution.getTime();
                ps.setDouble(5, lastExecutionLong);
            }

            Date nextExecution = taskSchedule.getNextExecution();
            if ( null == nextExecution) {
                ps.setNull(6, Types.DOUBLE);
            } else {
                long nextExecutionLong = nextExecution.getTime();
                ps.setDouble(6, nextExecutionLong);
            }

            // set the task id
            NCObjectId taskId = taskSchedule.getTaskId();
            NCObjectIdUtil.instance().setIntoStatement(taskId, 7, ps);

            // set the delay
			tempLong = taskSchedule.getDelay();
            ps.setDouble(8, tempLong);
            
            // set the "delete after last run" value
            boolean deleteAfterLastRun = taskSchedule.getDeleteAfterLastRun();
            ps.setInt(9, MiscUtil.getInt(deleteAfterLastRun));

            // set the object id
            NCObjectId oid = taskSchedule.getNCObjectId();
            // In INSERT_SQL the id is parameter 10, between the delete flag and the priority, not
            // last as in the UPDATE.
            NCObjectIdUtil.instance().setIntoStatement(oid, 10, ps);

			int priority = taskSchedule.getPriority();
            // Positions 11 to 13 follow the column order of INSERT_SQL: priority, scheduled-by,
            // tenant.
            ps.setInt(11, priority);

            String ownerStoreID = taskSchedule.getOwnerStoreID();
            if(ownerStoreID != null) {
                ps.setString(12, ownerStoreID);
            } else {
                ps.setNull(12, Types.VARCHAR);
            }

            String tenantID = taskSchedule.getTenantID();
            if(tenantID != null) {
                ps.setString(13, tenantID);
            } else {
                ps.setNull(13, Types.VARCHAR);
            }

            // Closed and nulled at once for the same reason as in JDBCStore: the helpers then run
            // with this statement already released.
            int nUpdated = ps.executeUpdate();
            ps.close();
            ps = null;

            // An INSERT of one VALUES row should report 1; both other outcomes raise the same
            // store error.
            if (1 > nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                     new String[] {NCObjectType.TASK_SCHEDULE.toString(), JDBC_TABLE},
                     ap);
                throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {NCObjectType.TASK_SCHEDULE, JDBC_TABLE});
            } else if (1 < nUpdated) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                     new String[] {NCObjectType.TASK_SCHEDULE.toString(), JDBC_TABLE},
                    ap);
                throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {NCObjectType.TASK_SCHEDULE, JDBC_TABLE});
            }

            // deal with schedule links
            storeScheduleLinks(conn, taskSchedule, user);

			// ... now any override dates
			m_overrideDatesDataHelper.storeNewOverrideDates(conn, taskSchedule);

        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT,
                 ap);
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT);
        } finally {
            // Closes the INSERT statement if an exception came before the early close.
            closeResources(null, ps);
        }
    }

	/**
	 * Loads one schedule by id and returns it wrapped with its MODCOUNT as update stamp, after
	 * attaching its links and override dates; no row, or more than one row, raises an error.
	 */
	@Override
	public INCObjectUpdate findByOid(Connection conn, NCObjectId oid, Principal principal)
            throws DTException
    {
        int nObjectFound = 0;
        ResultSet rs = null;
        PreparedStatement ps = null;
        ITaskSchedule taskSchedule = null;

        try {
        	ps = conn.prepareStatement(FIND_BY_ID_SELECT_SQL);

            // The -999 start value is never returned: either a row sets it from MODCOUNT or the
            // method throws.
            int updateStamp = -999;
        
            NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
            rs = ps.executeQuery();
        
            // Only the first row is read into an object; a further row is checked for afterwards.
            if (rs.next()) {
                nObjectFound++;

                // Create the object
                taskSchedule = JDBCDhTaskScheduleImpl.readResultSetIntoObject(rs);

                // Get the MODCOUNT from the result set.
                updateStamp = rs.getInt(F_MODCOUNT);

            }

            if (0 == nObjectFound) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR,
                                                        I18NCode.PERST_OBJECT_NOT_FOUND,
                                                        ap);
                        // Thrown inside the try, so it meets the catch blocks below rather than
                        // leaving the method directly.
                        throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
            }

            // If result set not empty error because there should be only one object found.
            if (rs.next()) {
                // A second row for the same id is reported as a retrieve error, not ignored.
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                     new String[] {oid.toString(), JDBC_TABLE},
                     ap);
                throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {oid, JDBC_TABLE});
            }

            // create an object to return
            INCObjectUpdate objToReturn = new NCObjectUpdateImpl(taskSchedule, NCObjectType.TASK_SCHEDULE, updateStamp);

            // get the schedule links
            ScheduleLink[] scheduleLinks = m_scheduleLinkHelper.getLinks(conn, taskSchedule);
            // The wrapper was built before links and dates were attached, but it holds the same
            // schedule object, so the caller still sees them; a null from the helper keeps
            // whatever links the new object already had.
            if(scheduleLinks != null) {
                taskSchedule.setScheduleLinks(scheduleLinks);
            }

			// ... and any dates
			m_overrideDatesDataHelper.populateOverrideDates(conn, taskSchedule);

            return objToReturn;
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                 new String[] {oid.toString()},
                 ap);

            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                                  new Object[] {oid});
        } catch (LocalizableException ex) {
            // Every LocalizableException from the try block, including any from the helpers, is
            // logged and rewrapped as a DTException with PERST_OBJECT_NOT_FOUND and the original
            // exception as cause.
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.PERST_OBJECT_NOT_FOUND,
                 ap);

            throw new DTException(I18NCode.PERST_OBJECT_NOT_FOUND, ex);
        } finally {
            // Closes both the result set and the statement on every exit, including the early
            // throws above.
            closeResources(rs, ps);
        }
    }
    
    @Override
    public Iterator findByName(Connection conn, String name) throws DTException
    {
        return null;
    }

    @Override
    public Iterator findByDescription(Connection conn, String description)
            throws DTException
    {
        return null;
    }

	/**
	 * Same lookup and checks as findByOid, but returns the bare schedule without a MODCOUNT
	 * wrapper, and has no LocalizableException catch, so non-SQL errors reach the caller as
	 * thrown.
	 */
	@Override
	public INCBaseObjectConsumer findCopyByOid(Connection conn, NCObjectId oid, Principal principal)
            throws DTException
    {
		ITaskSchedule taskSchedule = null;
        int nObjectFound = 0;
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement(FIND_COPY_BY_ID_SELECT_SQL);
        	NCObjectIdUtil.instance().setIntoStatement(oid, 1, ps);
            rs = ps.executeQuery();
        
            if (rs.next()) {
                nObjectFound++;
                taskSchedule = JDBCDhTaskScheduleImpl.readResultSetIntoObject(rs);
            }

            if (0 == nObjectFound) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.PERST_OBJECT_NOT_FOUND, ap);
                        throw new NCObjectNotFoundException(I18NCode.PERST_OBJECT_NOT_FOUND);
            }

            // If result set not empty error because there should be only one object found.
            if (rs.next()) {
                AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR, new String[] {oid.toString(), JDBC_TABLE}, ap);
                throw new DTException(I18NCode.SQL_RETRIEVE_OBJECT_IN_TABLE_ERROR,
                                      new Object[] {oid, JDBC_TABLE});
            }

            // get the schedule links
			ScheduleLink[] scheduleLinks = m_scheduleLinkHelper.getLinks(conn, taskSchedule);
			// The helper's result replaces the links only when it is non-null.
			if(scheduleLinks != null)
			{
				taskSchedule.setScheduleLinks(scheduleLinks);
			}

			// ... and any dates
			m_overrideDatesDataHelper.populateOverrideDates(conn, taskSchedule);

			return taskSchedule;
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                 new String[] {oid.toString()},
                 ap);

            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                                  new Object[] {oid});
        } finally {
            closeResources(rs, ps);
        }
    }

    @Override
    public Iterator findCopyByName(Connection conn, String objectName)
            throws DTException
    {
        return null;
    }


    @Override
    public Iterator getObjectList(Connection connection, Principal user)
            throws DTException
    {
        return getObjectList(connection, user, HelperOptionImpl.EMPTY_OPTION);
    }

    /**
     * Returns the task id of the first matching row, or null when no row matches or when an
     * SQLException occurs, which is logged but not thrown.
     */
    public NCObjectId findTaskId(Connection conn, NCObjectId taskScheduleId)
    {
        NCObjectId taskId = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(SELECT_TASK_ID);

            NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

            rs = ps.executeQuery();
            if (rs.next()) {
                taskId = NCObjectIdUtil.instance().createObjectId(rs, F_TASK_ID);
            }
        } catch (SQLException ex){
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                 new String[] {taskScheduleId.toString()},
                 ap);
        } finally {
            closeResources(rs, ps);
        }
    
        // Callers must handle null, since a missing row and an SQL failure look the same from
        // here.
        return taskId;
    }

    /**
     * Several schedules may point at the same task; the id of the first row returned by the
     * database is used, and null means no match or a logged SQL failure.
     */
    public NCObjectId findIDByTaskId(Connection conn, NCObjectId taskId)
    {
        NCObjectId taskScheduleId = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = conn.prepareStatement(SELECT_ID_BY_TASK_ID);

            NCObjectIdUtil.instance().setIntoStatement(taskId, 1, ps);

            rs = ps.executeQuery();
            if (rs.next()) {
                taskScheduleId = NCObjectIdUtil.instance().createObjectId(rs, F_OID);
            }
        } catch (SQLException ex){
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_FINDING_A_TASK_SCHEDULE,
                 null,
                 ap);
        } finally {
            closeResources(rs, ps);
        }
    
        return taskScheduleId;
    }

    /**
     * Builds one schedule from the result set's current row by column name; the caller must
     * already have moved to a row, and MODCOUNT is left for the caller to read.
     */
    static ITaskSchedule readResultSetIntoObject(ResultSet rs)
            throws SQLException, DTException
    {
        // Create the object identifier
        NCObjectId taskScheduleId = NCObjectIdUtil.instance().createObjectId(rs, F_OID);

        String objectName = rs.getString(F_NAME);
        String objectDescription = rs.getString(F_DESCRIPTION);
        int runRequirements = rs.getInt(F_RUN_REQUIREMENTS);
                
        Date lastExecution = null;
        // The date columns are read as strings, and wasNull after getString tells SQL null apart
        // from a value, so a null column leaves the Date null.
        String dummyStr = rs.getString(F_LAST_EXECUTION_AT);
        if ( !rs.wasNull() ) {
            long last_execution = 0L;   
            try {
                // A value that cannot be parsed stops the whole read with SQL_READ_RS_ERROR; the
                // ParseException goes only to the debug log, not into the DTException.
                last_execution = MiscUtil.convertStringToLong(dummyStr);
            } catch ( ParseException parse_exception ) {
                AuditProperties ap = AuditPropUtil.doProps(JDBCDhTaskScheduleImpl.class, "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).debug ( parse_exception );
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_READ_RS_ERROR,
                     ap);
                throw new DTException(I18NCode.SQL_READ_RS_ERROR);
            }
            // The parsed milliseconds become the Date directly; for example a parsed value of 1500
            // gives a Date 1500 ms after the epoch.
            lastExecution = new Date((last_execution));
        }

        Date nextExecution = null;
        dummyStr = rs.getString(F_NEXT_EXECUTION_REQUEST);
        if ( !rs.wasNull() ) {
            long next_execution = 0L;
            try {
                next_execution = MiscUtil.convertStringToLong(dummyStr);
            } catch ( ParseException parse_exception ) {
                AuditProperties ap = AuditPropUtil.doProps(JDBCDhTaskScheduleImpl.class, "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).debug ( parse_exception );
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                    (SDSLevel.ERROR,
                     I18NCode.SQL_READ_RS_ERROR,
                     ap);
                throw new DTException(I18NCode.SQL_READ_RS_ERROR);
            }
        
            nextExecution = new Date((next_execution));
        }

        NCObjectId taskId = NCObjectIdUtil.instance().createObjectId(rs, F_TASK_ID);

        long schedule_delay = 0L;
        // Read the same way as the dates, through a string parsed by MiscUtil, but with no wasNull
        // branch.
        dummyStr = rs.getString(F_SCHEDULE_DELAY);
        try {
            schedule_delay = MiscUtil.convertStringToLong(dummyStr);
        } catch ( ParseException parse_exception ) {
            AuditProperties ap = AuditPropUtil.doProps(JDBCDhTaskScheduleImpl.class, "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug ( parse_exception );
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.SQL_READ_RS_ERROR,
                 ap);
            throw new DTException(I18NCode.SQL_READ_RS_ERROR);
        }

        int deleteAfterLastRunInt = rs.getInt(F_DELETE_AFTER_LAST_RUN);
        // Turns the stored int back into the flag that MiscUtil.getInt produced on write.
        boolean deleteAfterLastRun = MiscUtil.getBoolean(deleteAfterLastRunInt);
        int priority = rs.getInt(F_PRIORITY);
        String ownerStoreID = rs.getString(F_SCHEDULED_BY);
        String tenantID = rs.getString(F_TENANT_ID);

        // Create the object
        ITaskSchedule taskSchedule =
           new TaskScheduleImpl(runRequirements,
                                lastExecution,
                                nextExecution,
                                schedule_delay);
        // The constructor takes only run option, dates and delay; identity, names, flag, priority,
        // owner and tenant are set afterwards, and links and override dates are left for the
        // callers.
        taskSchedule.setNCObjectId(taskScheduleId);
        taskSchedule.setTaskId(taskId);
        taskSchedule.setName(objectName);
        taskSchedule.setDescription(objectDescription);
        taskSchedule.setDeleteAfterLastRun(deleteAfterLastRun);
        taskSchedule.setPriority(priority);
        taskSchedule.setOwnerStoreID(ownerStoreID);
        taskSchedule.setTenantID(tenantID);

        return taskSchedule;
    }

    /**
     * Removes the stored schedule links of a task schedule, if the task schedule has any links.
     * Must be called in the scope of a valid jdbc connection.
     * @param conn with valid jdbc connection
     * @param taskSchedule the task schedule whose links are removed
     * @param user the user performing the operation
     * @throws DTException
     */
	private void removeScheduleLinks(Connection conn, ITaskSchedule taskSchedule, Principal user)
                                                                            throws DTException {

		// Removal is skipped when the schedule carries no link array, so a store with null links
		// keeps the stored links.
		ScheduleLink[] links = taskSchedule.getScheduleLinks();
		if (null != links) {

			// remove current links to avoid duplication
			m_scheduleLinkHelper.removeLinks(conn, taskSchedule, user);
		}
	}

	/**
	 * Used by delete, where only the id is known; removal here is unconditional.
	 */
	private void removeScheduleLinks(Connection conn, NCObjectId taskScheduleId, Principal user)
                                                                            throws DTException {

		// remove links
		m_scheduleLinkHelper.removeLinks(conn, taskScheduleId, user);
	}
	

	/**
	 * Stores each schedule link of a task schedule.
	 * Must be called in the scope of a valid jdbc connection.
	 *
	 * @param conn With valid jdbc connection.
	 * @param taskSchedule Is the identity of the calling schedule.
     * @param user         the user performing the operation.
	 *
	 * @throws DTException
	 */
	private void storeScheduleLinks(Connection conn, ITaskSchedule taskSchedule, Principal user)
			                                                                throws DTException {

		ScheduleLink[] scheduleLinks = taskSchedule.getScheduleLinks();
		if (null != scheduleLinks) {
			// One storeLink call per array element, in array order; a link that fails stops the
			// loop with the helper's exception.
			for(int i = 0; i < scheduleLinks.length; i++)
			{
				m_scheduleLinkHelper.storeLink(conn, taskSchedule, scheduleLinks[i], user);
			}
		}
	}

    /**
     * Utility method to close a result set and a prepared statement.
     *
     * @param rs            A <code>ResultSet</code> instance.
     * @param statement     A <code>Statement</code> instance.
     */
    private void closeResources(ResultSet rs, Statement statement)
    {
        // Setting the parameters to null affects only this method's copies; callers keep their
        // references, which is why callers null their own variables after an early close.
        try {
            if (null != rs) {
                rs.close();
                rs = null;
            }
            if (null != statement) {
                statement.close();
                statement = null;
            }
        } catch (SQLException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            // A failure to close is logged at WARN and swallowed, so cleanup never replaces the
            // exception already being thrown.
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap);
        }
    }

    @Override
    public Iterator getObjectList(Connection connection, Principal user, HelperOption option)
            throws DTException
    {
        // Returns the plain schedules; the update stamps are not gathered for this list.
        Collection task_schedule_list = getObjectList(connection, option, false);
        return task_schedule_list.iterator();
    }

    @Override
    public INCObjectUpdate[] findNCObjectUpdateByHelperOption(Connection conn, HelperOption option)
            throws DTException
    {
        // Same query path as above, but collects NCObjectUpdateImpl wrappers carrying each row's
        // MODCOUNT, copied into an array.
        Collection updatableList = getObjectList(conn, option, true);
        INCObjectUpdate[] arrayList = new INCObjectUpdate[updatableList.size()];
        updatableList.toArray(arrayList);
        return arrayList;
    }

    /**
     * Runs one or more SELECTs built from the helper option, reads every row into a schedule, then
     * attaches links and override dates to all of them in one call per helper; returns either the
     * schedules or their update wrappers.
     */
    private Collection getObjectList(Connection connection, HelperOption helperOption, boolean isUpdatableList)
        throws DTException
    {
        // SQL query fragment for retrieving a full ITaskSchedules.
        String select_statement = "SELECT "
            + F_OID
            + ", " + F_NAME
            + ", " + F_DESCRIPTION
            + ", " + F_MODCOUNT
            + ", " + F_RUN_REQUIREMENTS
            + ", " + F_LAST_EXECUTION_AT
            + ", " + F_NEXT_EXECUTION_REQUEST
            + ", " + F_TASK_ID
            + ", " + F_SCHEDULE_DELAY
            + ", " + F_DELETE_AFTER_LAST_RUN
            + ", " + F_PRIORITY
            + ", " + F_SCHEDULED_BY
            + ", " + F_TENANT_ID
            + " FROM " + JDBC_TABLE;

        String[] selectStatements = null;
        // Option strings are used as WHERE clauses only when the option is of type FULL and for
        // TASK_SCHEDULE; any other option reads the whole table.
        if ( HelperType.FULL.equals(helperOption.getHelperType())
             && NCObjectType.TASK_SCHEDULE.equals(helperOption.getNCObjectType()))
        {
            String[] option_strings = helperOption.getOptionStrings();
            selectStatements = new String[option_strings.length];

            // one statement for each "... where ..." clause
            for ( int i=0; i<selectStatements.length ; i++ ) {
                // Each option string gives its own statement, and an empty string gives no WHERE
                // at all; for example {"PRIORITY > 5", ""} gives one filtered query and one over
                // the whole table.
                selectStatements[i] = select_statement
                    + (!option_strings[i].equals("")?" WHERE "+option_strings[i]: "");
            }

        } else {
            // The default single statement has no WHERE clause, so every row of the table is read.
            selectStatements = new String[] { select_statement };
        }

        ResultSet result_set = null;
        Statement statement = null;
        List<ITaskSchedule> taskScheduleList = new ArrayList<>();
        List<NCObjectUpdateImpl> updatableTaskScheduleList = new ArrayList<>();
        try {
            for ( int i=0; i<selectStatements.length ; i++ ) {
                // Closes the statement and result set of the previous pass before the next one
                // opens; on the first pass both are still null.
                closeResources(result_set, statement);
                statement = connection.createStatement();
                // The fetch size comes from the connection properties named "SDS" and is set only
                // when those properties ask for it.
                if (JDBCConnectionProperties.instance("SDS").shouldSetFetchSize()) {
                    statement.setFetchSize(JDBCConnectionProperties.instance("SDS").getFetchSize());
                }
                result_set = statement.executeQuery(selectStatements[i]);
                // Rows are appended without de-duplication, so a row matched by two option strings
                // appears twice in the result.
                while ( result_set.next() ) {
                    ITaskSchedule task_schedule = JDBCDhTaskScheduleImpl.readResultSetIntoObject(result_set);
                    taskScheduleList.add(task_schedule);

                    // create the list of updatable task schedules
                    if(isUpdatableList)
                    {
                        // Get the MODCOUNT from the result set.
                        int updateStamp = result_set.getInt(F_MODCOUNT);
                        // The wrapper holds the same schedule object as the plain list, so links
                        // and dates attached after the loop show in both lists.
                        updatableTaskScheduleList.add(new NCObjectUpdateImpl(task_schedule,
                                                                             NCObjectType.TASK_SCHEDULE,
                                                                             updateStamp));
                    }
                }
            }

            // convert list to an array of task schedules
            ITaskSchedule[] taskSchedules = new ITaskSchedule[taskScheduleList.size()];
            // The helpers take an array, so the collected schedules are copied once into one and
            // handled in a single call per helper.
            taskScheduleList.toArray(taskSchedules);

            // add any schedule links
            m_scheduleLinkHelper.addLinks(connection, taskSchedules);

			// ... and any override dates
			m_overrideDatesDataHelper.populateOverrideDates(connection, taskSchedules);

        } catch ( SQLException sql_exception ) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(sql_exception);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST,
                 ap);
            // Any SQLException, whether from a query, a row read or a helper, ends the whole
            // listing; rows read so far are discarded.
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_GETOBJECTLIST);
        } catch (LocalizableException ex) {
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log
                (SDSLevel.ERROR,
                 I18NCode.PERST_OBJECT_NOT_FOUND,
                 ap);

            throw new DTException(I18NCode.PERST_OBJECT_NOT_FOUND, ex);
        } finally {
            // Closes the last pass's statement; closeResources did not null the local variables,
            // but closing an already closed JDBC statement or result set has no effect.
            closeResources(result_set, statement);
        }
        
        // The flag chooses between the update-wrapper list and the plain list; both have one entry
        // per row read, in reading order.
        return isUpdatableList?updatableTaskScheduleList:taskScheduleList;
    }

}
