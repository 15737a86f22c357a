/*
 * Builds and runs a read-only SQL query that lists scheduler queue entries whose run date is at or
 * before the spec's end time, joining the queue, task schedule, schedule-relation, schedule and
 * task tables, plus the override table when priority filtering applies. The constructor fills one
 * shared SQLQueryBuilder with tables, joins, selected columns and the private add…Filter
 * conditions taken from the spec's Filters and the caller's tenant IDs. getSQL renders that
 * builder as text, while getScheduleQueueEntries binds its parameters, executes it and maps each
 * row through readEntries. Priority filtering can open a separate connection to count override
 * rows before the main query is built.
 */
package com.norbevia.ems.event.query;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.security.UserIdentity;
import com.norbevia.sds.util.SQL.SQLJoin;
import com.norbevia.sds.util.SQL.SQLOrQueryFilter;
import com.norbevia.sds.util.SQL.SQLQueryBuilder;
import com.norbevia.sds.util.SQL.SQLQueryFilter;
import com.norbevia.sds.util.SQL.SQLQueryOperatorFilter;
import com.norbevia.sds.util.SQL.SQLTableItem;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;
import com.norbevia.spec.queryEvent.castor.types.ScheduleTypeEnum;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.core.persistqueue.PersistableSchedulerQueueEntry;
import jaltevio.scheduling.nc.NCSchedulableId;

/**
 * 
 * This query reads one or more entries from the scheduler queue
 *  
 *
 */
public class SchedulerQueueQuery {
    private QueryEventSpecification m_spec;
    
    /**
     * Each nested holder gives a table name and table-qualified column names, so columns used in
     * joins and filters stay unambiguous across the joined tables.
     */
    public static class NC_TASK {
        public static String TABLE_NAME = "NC_TASK";
        public static String PK_TASK_ID = TABLE_NAME + ".PK_TASK_ID";     
        public static String OBJECT_CLASS = TABLE_NAME + ".OBJECT_CLASS";
        public static String OWNED_BY = TABLE_NAME + ".OWNED_BY";
    }
    
    public static class NC_TASKSCHEDULE {
        public static String TABLE_NAME = "NC_TASKSCHEDULE";
        public static String PK_TASKSCHEDULE_ID = TABLE_NAME + ".PK_TASKSCHEDULE_ID";
        public static String FK_TASK_ID = TABLE_NAME + ".FK_TASK_ID";
        public static String PK_TASK_ID = TABLE_NAME + ".PK_TASK_ID";
        public static String PRIORITY = TABLE_NAME + ".PRIORITY";
        public static String SCHEDULED_BY = TABLE_NAME + ".SCHEDULED_BY";        
        public static String TENANT_ID = TABLE_NAME + ".TENANT_ID";
    }
    
    public static class NC_SCHEDULE {
        public static String TABLE_NAME = "NC_SCHEDULE";
        public static String PK_SCHEDULE_ID = TABLE_NAME + ".PK_SCHEDULE_ID";
        public static String SCHEDULE_TYPE = TABLE_NAME + ".SCHEDULE_TYPE";
        public static String TRIGGER_ID = TABLE_NAME + ".TRIGGER_ID";
    }
    
    public static class NC_SCHEDULE_QUEUE {
        public static String TABLE_NAME = "NC_SCHEDULE_QUEUE";
        public static String SCHEDULE_ID = TABLE_NAME + ".SCHEDULE_ID";
        public static String RUN_DATE = TABLE_NAME + ".RUN_DATE";    
    }
        
    public static class R_TASKSCHEDULE_SCHEDULE {
        public static String TABLE_NAME = "R_TASKSCHEDULE_SCHEDULE";
        public static String FK_TASKSCHEDULE_ID = TABLE_NAME + ".FK_TASKSCHEDULE_ID";
        public static String FK_SCHEDULE_ID = TABLE_NAME  + ".FK_SCHEDULE_ID";        
    }
    
    public static class NC_SCHEDULED_EVENT_OVERRIDE {
        public static String TABLE_NAME = "NC_SCHEDULED_EVENT_OVERRIDE";
        public static String FK_TASKSCHEDULE_ID = TABLE_NAME + ".FK_TASKSCHEDULE_ID";
        public static String EVENT_DATE = TABLE_NAME + ".EVENT_DATE"; 
        public static String EVENT_PRIORITY = TABLE_NAME + ".EVENT_PRIORITY";
    }   

    /**
     * Assigned in one of the two constructor branches, so it is non-null in every constructed
     * instance; the other methods read it without checks.
     */
    private SQLQueryBuilder builder = null;

    /**
     * Constructor
     * 
     * @param spec
     * @param userIdentity
     */
    public SchedulerQueueQuery(QueryEventSpecification spec, UserIdentity userIdentity) {
        m_spec = spec;

        Filters filters = m_spec.getFilters();
        // True only when a priority is present and its type differs from PriorityEnum.VALUE_3's
        // type; only then is the override table joined.
        boolean filterByPriority = (filters!=null && filters.getPriority()!=null
                && filters.getPriority().getType() != PriorityEnum.VALUE_3.getType());

        if (filterByPriority) {
            builder = new SQLQueryBuilder(new String[]{
                NC_TASK.TABLE_NAME,
                NC_TASKSCHEDULE.TABLE_NAME,
                R_TASKSCHEDULE_SCHEDULE.TABLE_NAME,
                NC_SCHEDULE.TABLE_NAME,
                NC_SCHEDULE_QUEUE.TABLE_NAME,
                NC_SCHEDULED_EVENT_OVERRIDE.TABLE_NAME});
            // DISTINCT collapses repeated schedule id and run date pairs that the extra join to
            // override rows can produce.
            builder.setDistinct(true);
        }
        if (builder == null) {
            builder = new SQLQueryBuilder(new String[]{
                NC_TASK.TABLE_NAME,
                NC_TASKSCHEDULE.TABLE_NAME,
                R_TASKSCHEDULE_SCHEDULE.TABLE_NAME,
                NC_SCHEDULE.TABLE_NAME,
                NC_SCHEDULE_QUEUE.TABLE_NAME});
        }

        // The join chain runs queue to task schedule (the queue's SCHEDULE_ID matches the task
        // schedule key), task schedule to relation, relation to schedule, and task schedule to
        // task.
        builder.addSupportedJoin(
                new SQLJoin(
                        new SQLTableItem(NC_SCHEDULE_QUEUE.SCHEDULE_ID),
                        new SQLTableItem(NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID)));        
        builder.addSupportedJoin(
                new SQLJoin(
                        new SQLTableItem(NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID),
                        new SQLTableItem(R_TASKSCHEDULE_SCHEDULE.FK_TASKSCHEDULE_ID)));        
        builder.addSupportedJoin(
                new SQLJoin(
                        new SQLTableItem(R_TASKSCHEDULE_SCHEDULE.FK_SCHEDULE_ID),
                        new SQLTableItem(NC_SCHEDULE.PK_SCHEDULE_ID)));
        builder.addSupportedJoin(
                new SQLJoin(
                        new SQLTableItem(NC_TASKSCHEDULE.FK_TASK_ID),
                        new SQLTableItem(NC_TASK.PK_TASK_ID)));
        // This join is registered only when the override table was listed in the builder above.
        if (filterByPriority) {
            builder.addSupportedJoin(
                    new SQLJoin(
                            new SQLTableItem(NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID),
                            new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.FK_TASKSCHEDULE_ID)));
        }

        // Selection order matters: readEntries reads column 1 as the object id and column 2 as the
        // run date in milliseconds.
        builder.addSelectedItem(new SQLTableItem(NC_SCHEDULE_QUEUE.SCHEDULE_ID));
        builder.addSelectedItem(new SQLTableItem(NC_SCHEDULE_QUEUE.RUN_DATE));

        // An end time is required; without one the constructor throws and no instance exists.
        // Tenant filtering and every optional filter are applied only inside this branch.
        if (filters != null && filters.getEndTime()!=null) {
            if (userIdentity.doTenantFiltering()) {
                addTenantIDFilter(builder, userIdentity.getTenantIDsForFiltering());
            }
            
            Date endDate = filters.getEndTime();            
            addEndDateFilter(builder, endDate);
            
            String objectClass = filters.getObjectClass();
            // The value "any" in any letter case means no object class condition.
            if (objectClass != null && !objectClass.equalsIgnoreCase("any")) {
                addObjectClassFilter(builder, objectClass);
            }
            
            String scheduledBy = filters.getUser();
            // Only "any user" is skipped here; addScheduledByFilter separately skips "any".
            if (scheduledBy != null && !scheduledBy.equalsIgnoreCase("any user")) {
                addScheduledByFilter(builder, scheduledBy);
            }
            
            ScheduleTypeEnum scheduleType = filters.getScheduleType();
            if (scheduleType != null && !scheduleType.toString().equalsIgnoreCase("any")) {
                addScheduleTypeFilter(builder, scheduleType);
            }
            
            String scheduleTrigger = filters.getScheduleTrigger();
            // A trigger has no wildcard value, so any non-null string, even an empty one, adds an
            // equality condition.
            if (scheduleTrigger != null) {
                addScheduleTriggerFilter(builder, scheduleTrigger);
            }
            
            PriorityEnum priorityRangeEnum = filters.getPriority();
            // Called whenever a priority is present; addPriorityFilter itself skips
            // PriorityEnum.ANY.
            if (priorityRangeEnum != null) {
                addPriorityFilter(builder, priorityRangeEnum);            
            }
            
        } else {
            throw new IllegalStateException("SchedulerQueueQuery: No end date specified!");
        }
    }
    
    /**
     * 
     * @return a SQL query string
     */
    public String getSQL() {
        // Renders the builder with no parameter map; getScheduleQueueEntries uses the
        // parameterised form instead.
        return builder.getSQL();
    }

    /**
     * 
     * @return a List of PersistableSchedulerQueueEntry objects
     *  
     */
    public List getScheduleQueueEntries() {
        List resultsList = null;
        JDBCConnection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        
        try {
            connection = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();        
            HashMap<String, Object> params = new HashMap<String, Object>();
            ArrayList<String> orderedParamKeys = new ArrayList<String>();
            // call builder.getSQL(params) to initialize the params
            String sql = builder.getSQL(params);
            String paramSql = SQLQueryBuilder.buildSQLAndCollectParams(sql, params, orderedParamKeys);
            statement = connection.prepareStatement(paramSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            SQLQueryBuilder.fillPreparedStatementParameters(params, orderedParamKeys, statement);
            rs = statement.executeQuery();
            resultsList = readEntries(rs);
        } catch (SQLException e) {
            // SQL errors are logged at debug level and swallowed, so a failed query yields an
            // empty list rather than an exception.
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
        } finally {
            // Statement and result set are closed only when a connection was obtained, since
            // neither can exist without it.
            if (connection != null) {
                SqlResourceCloser.closeResources(rs, statement);
                SqlResourceCloser.releaseConnection(connection);
            }
        }
        // Never returns null: a failure before readEntries completes still produces an empty list.
        if (resultsList == null) {
            resultsList = new ArrayList();
        }
        return resultsList;
    }

    /**
     * Adds filter for object class
     * 
     * @param builder
     * @param objectClass
     */
    private void addObjectClassFilter(SQLQueryBuilder builder, String objectClass) {
        // The value "any" in any letter case adds no condition.
        if (objectClass.equalsIgnoreCase("any")) {
            return;
        }
        builder.addFilter(new SQLQueryOperatorFilter(
                        new SQLTableItem(NC_TASK.OBJECT_CLASS), objectClass, SQLQueryOperatorFilter.FilterOperator.EQUALS));
    }

    /**
     * Add tenant ID filtering 
     * 
     * Matches TENANT_ID = "" OR TENANT_ID IS NULL OR TENANT_ID IN {tenantIDs}
     * 
     * @param builder
     * @param tenantIDs String array
     * 
     */
    private void addTenantIDFilter(SQLQueryBuilder builder, String[] tenantIDs) {

        // Starts by matching rows with an empty or NULL tenant id, then ORs in one equality per
        // non-empty tenant id. Example: {"t1", "", null, "t2"} gives (('' OR IS NULL) OR = 't1')
        // OR = 't2'. A null array leaves only the empty or NULL case.
        SQLQueryFilter filter = new SQLOrQueryFilter(new SQLQueryOperatorFilter(
                   new SQLTableItem(NC_TASKSCHEDULE.TENANT_ID), "", SQLQueryOperatorFilter.FilterOperator.EQUALS),
                   new SQLQueryOperatorFilter(
                           new SQLTableItem(NC_TASKSCHEDULE.TENANT_ID), SQLQueryOperatorFilter.FilterOperator.IS_NULL));
            
        if (tenantIDs != null) {        
            for (String tenantID : tenantIDs) {
                if (tenantID != null && tenantID.length() > 0) {
                filter = new SQLOrQueryFilter(filter, new SQLQueryOperatorFilter(
                        new SQLTableItem(NC_TASKSCHEDULE.TENANT_ID), tenantID, SQLQueryOperatorFilter.FilterOperator.EQUALS));
                }
            }
        }
        builder.addFilter(filter);
    }
    
    private void addEndDateFilter(SQLQueryBuilder builder, Date endDate) {
        // RUN_DATE is compared as epoch milliseconds, and the bound is inclusive: an end time of
        // 1000 ms matches a run date of 1000.
        builder.addFilter(new SQLQueryOperatorFilter(
                new SQLTableItem(NC_SCHEDULE_QUEUE.RUN_DATE), new Long(endDate.getTime()), SQLQueryOperatorFilter.FilterOperator.LESS_THAN_OR_EQUAL));
    }    

    private void addOwnedByFilter(SQLQueryBuilder builder, String ownedBy) {
        // The value "any" in any letter case adds no condition.
        if (ownedBy.equalsIgnoreCase("any")) {
            return;
        }
        builder.addFilter(new SQLQueryOperatorFilter(
                new SQLTableItem(NC_TASK.OWNED_BY), ownedBy, SQLQueryOperatorFilter.FilterOperator.EQUALS));
    }
    
    private void addScheduledByFilter(SQLQueryBuilder builder, String scheduledBy) {
        if (scheduledBy.equalsIgnoreCase("any")) {
            return;
        }
        builder.addFilter(new SQLQueryOperatorFilter(
                new SQLTableItem(NC_TASKSCHEDULE.SCHEDULED_BY), scheduledBy, SQLQueryOperatorFilter.FilterOperator.EQUALS));
    }    

    private void addScheduleTypeFilter(SQLQueryBuilder builder, ScheduleTypeEnum scheduleType) {
        // The enum's string form is compared directly with the stored SCHEDULE_TYPE text.
        builder.addFilter(new SQLQueryOperatorFilter(
                new SQLTableItem(NC_SCHEDULE.SCHEDULE_TYPE), scheduleType.toString(), SQLQueryOperatorFilter.FilterOperator.EQUALS));
    }
    
    private void addScheduleTriggerFilter(SQLQueryBuilder builder, String scheduleTrigger) {
        builder.addFilter(new SQLQueryOperatorFilter(
                new SQLTableItem(NC_SCHEDULE.TRIGGER_ID), scheduleTrigger, SQLQueryOperatorFilter.FilterOperator.EQUALS));
    }

    private void addPriorityFilter(SQLQueryBuilder builder, PriorityEnum priorityRangeEnum) {
        SQLOrQueryFilter orFilter;
        // ANY adds no condition. Other values are parsed from their string form into an Integer
        // priority.
        if (priorityRangeEnum != null && !priorityRangeEnum.equals(PriorityEnum.ANY)) {
            try {
                // A non-numeric priority string throws NumberFormatException here; the empty catch
                // below then leaves the query with no priority condition.
                SQLQueryOperatorFilter  filter1 = 
                    new SQLQueryOperatorFilter (new SQLTableItem(NC_TASKSCHEDULE.PRIORITY), 
                            new Integer(priorityRangeEnum.toString()), SQLQueryOperatorFilter.FilterOperator.EQUALS);                                        
                // When override rows exist, a row matches if either its base priority or its
                // overridden event priority equals the value. When none exist, only the base
                // priority is tested.
                if(isAnySchdEventOvrridden()){
                    SQLQueryOperatorFilter filter2 = 
                        new SQLQueryOperatorFilter(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_PRIORITY), 
                                new Integer(priorityRangeEnum.toString()), 
                                SQLQueryOperatorFilter.FilterOperator.EQUALS);                     
                    orFilter = new SQLOrQueryFilter(filter1, filter2);
                    builder.addOrFilter(orFilter);
                } else {
                    builder.addFilter(filter1);
                }
            } catch (Exception e) {
            }
        }
    }
    
    // Returns false only when the override table is known to be empty
    private boolean isAnySchdEventOvrridden(){
        // Defaults to true, so a failed or rowless count still adds the override condition; only a
        // count below 1 turns it off.
        boolean result = true;
        // Runs on its own read-only connection, separate from the main query, and is issued while
        // the constructor runs.
        String sql = "Select count(*) from " + NC_SCHEDULED_EVENT_OVERRIDE.TABLE_NAME;
        JDBCConnection connection = null;
        Statement statement = null;
        ResultSet rs = null;
        
        try {
            connection = NCConnection.instance().getConnectionFactory().createReadOnlyConnection();        
            statement = connection.createStatement();
            rs = statement.executeQuery(sql);
            if(rs.next()){
                int count = rs.getInt(1);
                if(count <1){
                    result = false;
                }
            }
           
        } catch (SQLException e) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
        } finally {
            // Called before the connection check because the statement and result set may still be
            // null here.
            SqlResourceCloser.closeResources(rs, statement);
            if (connection != null) {    
                SqlResourceCloser.releaseConnection(connection);
            }
        }
        return result;
    }

    /**
     * 
     * @param result_set
     * @return a List of PersistableSchedulerQueueEntry objects
     */
    private List readEntries(ResultSet result_set) throws SQLException {

        List entriesList = new ArrayList();

        // Rows arrive in the order the database returns them, since no ordering is added to the
        // builder in this class.
        while (result_set.next()) {
            // Column 1 is the queue's schedule id, turned into an object id and wrapped as the
            // schedulable id.
            NCObjectId ncObjectId = NCObjectIdUtil.instance().createObjectId(result_set, 1);
            ISchedulableId id = new NCSchedulableId(ncObjectId);
            // Column 2 holds epoch milliseconds; for example 86400000 becomes a Date one day after
            // the epoch.
            long dateLong = result_set.getLong(2);
            Date date = new Date(dateLong); 
            entriesList.add(new PersistableSchedulerQueueEntry(id, date));
        }

        return entriesList;
    }

}
