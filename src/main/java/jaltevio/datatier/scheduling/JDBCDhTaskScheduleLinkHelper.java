/*
 * Stores and reads the links between a task schedule and its schedules. Each link is a row of
 * R_TASKSCHEDULE_SCHEDULE that pairs a task schedule id with a schedule id and carries an active
 * flag and an escalation flag. Writing inserts one link per call. Reading joins each link row to
 * the object catalogue row of its schedule, so every ScheduleLink returned holds a lightweight
 * schedule object rather than a bare id. getLinks loads the links of one task schedule, while
 * addLinks loads links for many task schedules through IN-clause queries and hands each link to
 * its owner. Removal deletes all link rows of a task schedule, and one variant also deletes the
 * linked schedules through the schedule data helper, reading the links before deleting them.
 */
package jaltevio.datatier.scheduling;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.SQLParserUtils;

import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jaltevio.accesscontrol.CMVersion;
import jaltevio.datatier.DTException;
import jaltevio.datatier.MiscUtil;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.NCObjectTypeException;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.base.NCFeatherWeightImpl;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.services.RepositoryServicesImpl;

/**
 * Holds no instance state, so one object can serve any number of calls. Every method works on a
 * connection supplied by the caller, and none of them commits or closes that connection.
 */
public class JDBCDhTaskScheduleLinkHelper
{
    // SQL constants
    private final static String T_TASKSCHEDULE_SCHEDULE = "R_TASKSCHEDULE_SCHEDULE";
    /**
     * Columns of the link table; each row pairs one task schedule with one schedule.
     */
    private final static String F_TSS_TASKSCHEDULE_ID = "FK_TASKSCHEDULE_ID";
    private final static String F_TSS_SCHEDULE_ID = "FK_SCHEDULE_ID";
    private final static String F_TSS_IS_ACTIVE = "IS_ACTIVE";
    private final static String F_TSS_IS_ESCALATION = "IS_ESCALATION";
    /**
     * Table-qualified names are needed because the read queries select from both the link table
     * and the object catalogue in one FROM clause.
     */
    private final static String Q_F_TSS_TASKSCHEDULE_ID = T_TASKSCHEDULE_SCHEDULE + "." + F_TSS_TASKSCHEDULE_ID;
    private final static String Q_F_TSS_SCHEDULE_ID = T_TASKSCHEDULE_SCHEDULE + "." + F_TSS_SCHEDULE_ID;
    private final static String Q_F_TSS_IS_ACTIVE = T_TASKSCHEDULE_SCHEDULE + "." + F_TSS_IS_ACTIVE;
    private final static String Q_F_TSS_IS_ESCALATION = T_TASKSCHEDULE_SCHEDULE + "." + F_TSS_IS_ESCALATION;

    /**
     * Catalogue columns that describe the linked schedule; the read queries join on PK_OID.
     */
    private final static String T_OBJCAT = "NC_OBJECTCATALOGUE";
    private final static String F_OC_OBJECT_ID = "PK_OID";
    private final static String F_OC_NAME = "NAME";
    private final static String F_OC_DESCRIPTION = "DESCRIPTION";
    private final static String F_OC_TYPE = "TYPE";
    private final static String F_OC_SUBTYPE = "SUBTYPE";
    private final static String F_OC_MODCOUNT = "MODCOUNT";
    private final static String F_OC_CM_VERSION = "CM_VERSION";
    private final static String Q_F_OC_OBJECT_ID = T_OBJCAT + "." + F_OC_OBJECT_ID;
    private final static String Q_F_OC_NAME = T_OBJCAT + "." + F_OC_NAME;
    private final static String Q_F_OC_DESCRIPTION = T_OBJCAT + "." + F_OC_DESCRIPTION;
    private final static String Q_F_OC_TYPE = T_OBJCAT + "." + F_OC_TYPE;
    private final static String Q_F_OC_SUBTYPE = T_OBJCAT + "." + F_OC_SUBTYPE;
    private final static String Q_F_OC_MODCOUNT = T_OBJCAT + "." + F_OC_MODCOUNT;
    private final static String Q_F_OC_CM_VERSION = T_OBJCAT + "." + F_OC_CM_VERSION;

    /**
     * Selects every link joined to its schedule's catalogue row, with no task schedule filter;
     * addLinks appends an AND ... IN clause to narrow it.
     */
    private final static String GET_LINKS = "SELECT " + 
        Q_F_TSS_TASKSCHEDULE_ID + ", " + Q_F_TSS_SCHEDULE_ID + ", " + Q_F_TSS_IS_ACTIVE + ", " + Q_F_TSS_IS_ESCALATION + ", " +
        Q_F_OC_OBJECT_ID + ", " + Q_F_OC_NAME + ", " + Q_F_OC_DESCRIPTION + ", " + Q_F_OC_TYPE + ", " + Q_F_OC_SUBTYPE + ", " + Q_F_OC_MODCOUNT + ", " + Q_F_OC_CM_VERSION +
        " FROM " + T_TASKSCHEDULE_SCHEDULE + ", " + T_OBJCAT +
        " WHERE " + Q_F_TSS_SCHEDULE_ID + " = " + Q_F_OC_OBJECT_ID;
    /**
     * Same join limited to the one task schedule bound as the only parameter: rows whose
     * FK_TASKSCHEDULE_ID equals the id, each paired with the catalogue row whose PK_OID equals its
     * FK_SCHEDULE_ID. A link whose schedule has no catalogue row is left out by this inner join.
     */
    private final static String GET_LINKS_BY_TASKSCHEDULE_ID_STATEMENT = "SELECT " + 
        Q_F_TSS_TASKSCHEDULE_ID + ", " + Q_F_TSS_SCHEDULE_ID + ", " + Q_F_TSS_IS_ACTIVE + ", " + Q_F_TSS_IS_ESCALATION + ", " +
        Q_F_OC_OBJECT_ID + ", " + Q_F_OC_NAME + ", " + Q_F_OC_DESCRIPTION + ", " + Q_F_OC_TYPE + ", " + Q_F_OC_SUBTYPE + ", " + Q_F_OC_MODCOUNT + ", " + Q_F_OC_CM_VERSION +
        " FROM " + T_TASKSCHEDULE_SCHEDULE + ", " + T_OBJCAT +
        " WHERE " + Q_F_TSS_TASKSCHEDULE_ID + " = ?" +
        " AND " + Q_F_TSS_SCHEDULE_ID + " = " + Q_F_OC_OBJECT_ID;
    
    /**
     * Parameters are bound in this order: task schedule id, schedule id, active flag, escalation
     * flag.
     */
    private final static String INSERT_STATEMENT =
        "INSERT INTO " + T_TASKSCHEDULE_SCHEDULE + " (" +
        " " + F_TSS_TASKSCHEDULE_ID + ", " +
        F_TSS_SCHEDULE_ID + ", " +
        F_TSS_IS_ACTIVE + ", " +
        F_TSS_IS_ESCALATION + ")" +
        " VALUES (" +
        "?, ?, ?, ?)";    
        
    /**
     * Removes all link rows of one task schedule at once; no statement here deletes a single link.
     */
    private final static String DELETE_STATEMENT =
        "DELETE FROM " + T_TASKSCHEDULE_SCHEDULE +
        " WHERE "+ F_TSS_TASKSCHEDULE_ID + " = ?";
    

    /**
     * Inserts one link row for the given task schedule, taking the schedule id and both flags from
     * scheduleLink.
     */
    public void storeLink(Connection conn, INCBaseObject taskSchedule, ScheduleLink scheduleLink, Principal user)
        throws DTException
    {
        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement( INSERT_STATEMENT );
            NCObjectId taskScheduleId = taskSchedule.getNCObjectId();
            // The task schedule id goes to the first placeholder, matching the column order of
            // INSERT_STATEMENT.
            NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

            NCObjectId scheduleId = scheduleLink.getScheduleId();
            NCObjectIdUtil.instance().setIntoStatement(scheduleId, 2, ps);
            // Flags are stored as integers through MiscUtil.getInt and are turned back into
            // booleans by MiscUtil.getBoolean when read.
            boolean isActive = scheduleLink.isActive();
            ps.setInt(3, MiscUtil.getInt(isActive));
            boolean isEscalation = scheduleLink.isEscalation();
            ps.setInt(4, MiscUtil.getInt(isEscalation));

            // A single-row insert is expected to report exactly one row. Any other count is logged
            // as a warning and raised as DTException: a count of 0 takes the not-updated branch,
            // and a count of 2 takes the not-unique branch.
            int nUpdated = ps.executeUpdate();
            if (nUpdated < 1)
            {
                String errMsg = "Entry was not updated. It may have been updated by another user.";
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                    SDSLevel.WARN,
                    I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, 
                    new String[]{errMsg, NCObjectType.TASK_SCHEDULE.toString(), T_TASKSCHEDULE_SCHEDULE},
                    ap );
                
                throw new DTException(
                    I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, 
                    new Object[]{NCObjectType.TASK_SCHEDULE, T_TASKSCHEDULE_SCHEDULE} );
            }
            else if (nUpdated > 1)
            {
                String errMsg = "TaskSchedule object is not unique";
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                    SDSLevel.WARN,
                    I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, 
                    new String[]{errMsg, NCObjectType.TASK_SCHEDULE.toString(), T_TASKSCHEDULE_SCHEDULE},
                    ap );
                
                throw new DTException(
                    I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, 
                    new Object[]{NCObjectType.TASK_SCHEDULE, T_TASKSCHEDULE_SCHEDULE} );
            }
        }
        catch (SQLException ex)
        {
            // SQL failures are logged at error level and converted to DTException, so callers only
            // ever see DTException from this method.
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                SDSLevel.ERROR,
                I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT, 
                ap );
            
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_WHILE_STORING_A_NEW_OBJECT);
        }
        finally
        {
            // Runs on success and on every failure path, so the statement is always closed.
            closeResources(null, ps);
        }
    }
    
    /**
     * Convenience overload that reads the links by the object's id.
     */
    public ScheduleLink[] getLinks(Connection conn, INCBaseObject taskSchedule)
        throws DTException
    {
        return getLinks(conn, taskSchedule.getNCObjectId());
    }
    

    /**
     * Builds one ScheduleLink per joined row. A task schedule with no links gives an empty array,
     * not null, and SQL errors become DTException.
     */
    public ScheduleLink[] getLinks(Connection conn, NCObjectId taskScheduleId)
        throws DTException
    {
        int nObjectFound = 0;
        
        ResultSet rs = null;
        PreparedStatement ps = null;
        
        try
        {
            ArrayList scheduleLinks = new ArrayList();
            ps = conn.prepareStatement( GET_LINKS_BY_TASKSCHEDULE_ID_STATEMENT );
            NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

            rs = ps.executeQuery();
            ScheduleLink scheduleLink = null;
            // Each row is one link; the flags and the schedule details all come from the same row.
            while (rs.next())
            {
                NCObjectIdUtil.instance().createObjectId(rs, F_TSS_SCHEDULE_ID);
                int isActiveInt = rs.getInt(F_TSS_IS_ACTIVE);
                boolean isActive = MiscUtil.getBoolean( isActiveInt );

                int isEscalationInt = rs.getInt(F_TSS_IS_ESCALATION);
                boolean isEscalation = MiscUtil.getBoolean( isEscalationInt );
                
                // The schedule side of the link is built from the catalogue columns of this row:
                // id, name, description, type and version.
                INCFeatherWeight scheduleFeatherWeight = getScheduleFeatherWeight(rs);
                scheduleLink = new ScheduleLink(scheduleFeatherWeight, isActive, isEscalation);
                scheduleLinks.add( scheduleLink );
            }

            // Copying into a typed array keeps the order in which rows arrived. The query has no
            // ORDER BY, so that order is left to the database.
            ScheduleLink[] linkArray = new ScheduleLink[ scheduleLinks.size() ];
            scheduleLinks.toArray( linkArray);
            return linkArray;
        }    
        catch (SQLException ex)
        {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                SDSLevel.ERROR,
                I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_OBJECT_B,
                ap );
            
            throw new DTException(I18NCode.MSG_SQL_EXCEPTION_CAUGHT_IN_FINDING_OBJECT_B);
        }
        finally
        {
            // Closes the result set before its statement.
            closeResources(rs, ps);
        }
    }

    //removes the links and the associated schedules, returning the ids of the schedules
    public NCObjectId[] safelyDeleteAllLinksAndSchedules(Connection conn, NCObjectId taskScheduleId)
        throws SQLException
    {
        // Stays empty if the lookup below fails. In that case the link rows are still deleted, but
        // no schedule is deleted and an empty array is returned.
        ScheduleLink[] links = new ScheduleLink[0];
        // A null id returns an empty array without touching the database.
        if (taskScheduleId == null)
        {
            return (new NCObjectId[0]);
        }
        try
        {
            // The links must be read before the delete below, because after it the rows this query
            // joins on are gone. A DTException here is swallowed.
            links = getLinks(conn, taskScheduleId);
        }
        catch (DTException ignore)
        {
        }
        PreparedStatement ps = null;
        try
        {
            // Unlike removeLinks, an SQLException from this delete is not converted and propagates
            // to the caller.
            ps = conn.prepareStatement( DELETE_STATEMENT );
            NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

            ps.executeUpdate();
        }
        finally
        {
            closeResources(null, ps);
        }
        ArrayList ids = new ArrayList();
        try
        {
            // Schedules are deleted only after their link rows are gone. If getting the persist
            // manager or the helper throws PersistManagerException, the loop never runs and an
            // empty array is returned.
            IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
            JDBCDhScheduleImpl dataHelper = (JDBCDhScheduleImpl)pm.getDataHelper(NCObjectType.SCHEDULE);
            for (int i = 0; i < links.length; i++)
            {
                // Each id is recorded before its schedule is deleted, so the result lists the
                // schedules the loop reached, in link order.
                ids.add(links[i].getScheduleId());
                //let the dataHelper do a safe cleanup of the schedule
                dataHelper.safelyDelete(conn, links[i].getScheduleId());
            }
        }
        catch (PersistManagerException ignore){}
        return (NCObjectId[])(NCObjectId[])ids.toArray(new NCObjectId[0]);
    }
    
    /**
     * Deletes every link row of the task schedule with the given id but leaves the schedules
     * themselves in place. A task schedule with no links is not an error, because the delete count
     * is not checked.
     */
    public void removeLinks(Connection conn, NCObjectId id, Principal user)
        throws DTException
    {
        PreparedStatement ps = null;

        try
        {
            ps = conn.prepareStatement( DELETE_STATEMENT );
            NCObjectId taskScheduleId = (id);
            NCObjectIdUtil.instance().setIntoStatement(taskScheduleId, 1, ps);

            ps.executeUpdate();
        }
        catch (SQLException ex)
        {
            // Logged, then converted to DTException carrying the id and the table name.
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                SDSLevel.ERROR,
                I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, 
                new String[]{id.toString(), T_TASKSCHEDULE_SCHEDULE},
                ap );
            
            throw new DTException(I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, new Object[]{id, T_TASKSCHEDULE_SCHEDULE});
        }
        finally
        {
            closeResources(null, ps);
        }
    }
    
    
    /**
     * Convenience overload that removes the links by the object's id.
     */
    public void removeLinks(Connection conn, INCBaseObject object, Principal user)
        throws DTException
    {
        removeLinks( conn, object.getNCObjectId(), user);
    }
    
    /**
     * Null arguments are skipped, so callers pass null for whichever resource they did not open. A
     * close failure is logged as a warning and not rethrown, so it does not replace the result or
     * exception of the calling method.
     */
    private void closeResources(ResultSet rs, java.sql.Statement statement)
    {
        try
        {
            if( null != rs )
                rs.close();
            if( null != statement )
                statement.close();
        }
        catch( SQLException ex )
        {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                SDSLevel.WARN,
                I18NCode.MSG_FAILED_TO_CLOSE_RESOURCES, ap );
            
        }
    }

    //  Reads the schedule links of the given task schedules and adds them to the matching task schedule.
    public void addLinks(Connection conn, ITaskSchedule[] taskSchedules)
    throws DTException
    {
        // Task schedules are keyed by the string form of their id. That key is later matched
        // against FK_TASKSCHEDULE_ID read as a string, so both forms must agree. Two task
        // schedules with the same id string leave only the last one in the map.
        Map tsByIdMap = new HashMap();
        String[] ids = new String[ taskSchedules.length ];
        for (int i = 0; i < taskSchedules.length; i++)
        {
            ids[i] = taskSchedules[i].getNCObjectId().toString();
            tsByIdMap.put( ids[i], taskSchedules[i]);
        }
        boolean quoteStrings = false;
        // Builds IN-clause strings from the ids, unquoted because quoteStrings is false; each
        // clause returned is run as its own query below.
        String[] inClauses = SQLParserUtils.createInClauses( ids, quoteStrings );

        Statement statement = null;
        ResultSet rs = null;
        String sqlStatement = null;
        
        //prepare done
        String tsIdString = null;
        try
        {
            ScheduleLink scheduleLink = null;
            ITaskSchedule ts = null;
            // One Statement serves every clause. Executing the next query on it closes the
            // previous result set, as JDBC defines, and the last result set is closed in finally.
            statement = conn.createStatement();
            for (int i = 0; i < inClauses.length; i++)
            {
                // Appends the clause to the unfiltered join, giving GET_LINKS + " AND
                // R_TASKSCHEDULE_SCHEDULE.FK_TASKSCHEDULE_ID " + clause.
                sqlStatement = GET_LINKS + 
                    " AND " + Q_F_TSS_TASKSCHEDULE_ID + " " +
                    inClauses[i];

                rs = statement.executeQuery( sqlStatement );
                while( rs.next() )
                {
                    // The owner id is taken from each row, because rows from one query can belong
                    // to different task schedules.
                    tsIdString = rs.getString( F_TSS_TASKSCHEDULE_ID );
                    
                    try
                    {
                        // A row that fails to parse is logged and skipped, leaving scheduleLink
                        // null, so the remaining rows are still read.
                        scheduleLink = readScheduleLink(rs);
                    }
                    catch( DTException e1 )
                    {
                        AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
                        SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                            SDSLevel.WARN,
                            I18NCode.SQL_READ_RS_ERROR, ap);
                    }                
                    // Resetting scheduleLink to null after each add means a later row that fails
                    // to parse cannot add this link a second time.
                    if( scheduleLink != null )
                    {
                        ts = (ITaskSchedule) tsByIdMap.get( tsIdString );
                        ts.addScheduleLink( scheduleLink );
                        scheduleLink = null;
                    }
                }
            }
        }             
        catch (SQLException e)
        {
            // An SQLException ends the whole load; links already added to task schedules stay
            // added.
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( 
                SDSLevel.ERROR,
                I18NCode.SQL_DELETE_OBJECT_IN_TABLE_ERROR, 
                new String[]{NCObjectType.TASK_SCHEDULE.toString(), T_TASKSCHEDULE_SCHEDULE}, ap );
            
            throw new DTException(I18NCode.SQL_STORE_OBJECT_IN_TABLE_ERROR, new Object[]{NCObjectType.TASK_SCHEDULE, T_TASKSCHEDULE_SCHEDULE});
        }
        finally
        {
            closeResources( rs, statement);
        }
    }

    /**
     * Builds a link from the current row in the same way as the loop in getLinks. Its SQL errors
     * become DTException with SQL_READ_RS_ERROR, while failures on the catalogue side come from
     * getScheduleFeatherWeight.
     */
    private ScheduleLink readScheduleLink(ResultSet rs)
        throws DTException
    {
        try
        {
            NCObjectIdUtil.instance().createObjectId(rs, F_TSS_SCHEDULE_ID);
            int isActiveInt = rs.getInt(F_TSS_IS_ACTIVE);
            boolean isActive = MiscUtil.getBoolean( isActiveInt );

            int isEscalationInt = rs.getInt(F_TSS_IS_ESCALATION);
            boolean isEscalation = MiscUtil.getBoolean( isEscalationInt );
            
            // Reads the schedule's catalogue columns from the same row as the link columns.
            INCFeatherWeight scheduleFeatherWeight = getScheduleFeatherWeight(rs);
            return new ScheduleLink(scheduleFeatherWeight, isActive, isEscalation);
        }
        catch (SQLException e)
        {
            throw new DTException(I18NCode.SQL_READ_RS_ERROR);
        }
    }
    

    /**
     * Builds the schedule's featherweight from the catalogue columns of the current row. The TYPE
     * value must name an NCObjectType, or valueOf fails and the error is logged and rethrown with
     * the type string.
     */
    private INCFeatherWeight getScheduleFeatherWeight(ResultSet rs)
        throws DTException
    {
        // Declared outside the try so the catch blocks can report it; it is still null if the
        // failure came before the type column was read.
        String type = null;
        try
        {
            NCObjectId oid = NCObjectIdUtil.instance().createObjectId(rs, F_OC_OBJECT_ID);
            String name = rs.getString( F_OC_NAME );
            String desc = rs.getString( F_OC_DESCRIPTION );
            type = rs.getString( F_OC_TYPE );
            int version = rs.getInt( F_OC_CM_VERSION );
                  
            // The CM version integer is wrapped in a CMVersion for the featherweight.
            NCObjectType objType = NCObjectType.valueOf(type);
            return new NCFeatherWeightImpl(objType, oid, name, desc, new CMVersion(version));
        }
        catch( NCObjectTypeException e )
        {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( SDSLevel.ERROR,
                I18NCode.MSG_OBJ_FAILED_FOR_TYPE,
                new String[]{type}, ap );
            throw new DTException(I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new Object[]{type}, e);
        }
        catch( NCException e )
        {
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( SDSLevel.ERROR,
                I18NCode.MSG_OBJ_FAILED_FOR_TYPE,
                new String[]{type}, ap );
            throw new DTException(I18NCode.MSG_OBJ_FAILED_FOR_TYPE, new Object[]{type}, e);
        }
        catch( SQLException e )
        {
            // The SQL branch logs the type but raises DTException without it and without the
            // cause, unlike the two branches above.
            AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log( SDSLevel.ERROR,
                I18NCode.SQL_READ_RS_ERROR,
                new String[]{type}, ap );
            throw new DTException(I18NCode.SQL_READ_RS_ERROR);
        }
    }
}
