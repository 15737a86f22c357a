package jaltevio.datatier.scheduling;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.SQLParserUtils;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.event.persist.EventStatusPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jaltevio.datatier.IJDBCListValueSetter;
import jaltevio.datatier.IJDBCValueGetter;
import jaltevio.datatier.IJDBCValueSetter;
import jaltevio.datatier.JDBCExecute;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.ScheduleLink;

/**
 * Provides the database access to the override details of task schedules.
 */

public class JDBCDhTaskScheduleEventOverrideDetails
{

    //-----------------------------------------------------------------------
    // SQL Stuff
    //-----------------------------------------------------------------------


    /**
     * table name for overrides events.
     *
     *
     */
    private static final String EVENT_OVERRIDES_TABLE = "NC_SCHEDULED_EVENT_OVERRIDE";

    /**
     * task schedule id attribute .
     *
     *
     */
    private static final String TASKSCHEDULE_ID = "FK_TASKSCHEDULE_ID";

    /**
     * event date attribute.
     *
     *
     */
    private static final String EVENT_DATE = "EVENT_DATE";

    /**
     * event status attribute.
     *
     *
     */
    private static final String EVENT_STATUS = "EVENT_STATUS";

    /**
     * event priority attribute.
     *
     *
     */
    private static final String EVENT_PRIORITY = "EVENT_PRIORITY";

    /**
     * schedule id attribute.
     *
     *
     */
    private static final String SCHEDULE_ID = "FK_SCHEDULE_ID";

    /**
     * cancelled by attribute.
     *
     *
     */
    private static final String CANCELLED_BY = "CANCELLED_BY";

    /**
     * delayed until attribute.
     *
     *
     */
    private static final String DELAY_UNTIL = "DELAY_UNTIL";

    /**
     *
     * Selects events for a task schedule with the following
     * parameters:
     *
     * <ol>
     * <li> task schedule id (NC Object Id)
     * </ol>
     *
     *
     */
    protected final String SELECT_SQL =
        "SELECT "+EVENT_DATE +", "+EVENT_STATUS+", "+EVENT_PRIORITY+", "+
                  SCHEDULE_ID+", "+CANCELLED_BY+", "+TASKSCHEDULE_ID+", "+DELAY_UNTIL+
        " FROM "+ EVENT_OVERRIDES_TABLE+
        " WHERE "+TASKSCHEDULE_ID+" = ?";

    /**
     *
     * Selects event for a task schedule with the following
     * parameters:
     *
     * <ol>
     * <li> task schedule id (NC Object Id)
     * <li> event date (long)
     * </ol>
     *
     *
     */
    protected final String SELECT_BY_ID_SQL =
        "SELECT "+EVENT_DATE +", "+EVENT_STATUS+", "+EVENT_PRIORITY+", "+
                  SCHEDULE_ID+", "+CANCELLED_BY+", "+TASKSCHEDULE_ID+", "+DELAY_UNTIL+
        " FROM "+ EVENT_OVERRIDES_TABLE+
        " WHERE "+TASKSCHEDULE_ID+" = ?"+
        " AND "+EVENT_DATE+" = ?";

    /**
     *
     * Selects events for task schedules; an "in" clause
     * listing the task schedule ids is appended.
     *
     *
     */
    protected final String SELECT_SQL_LIST =
        "SELECT "+EVENT_DATE +", "+EVENT_STATUS+", "+EVENT_PRIORITY+", "+
                  SCHEDULE_ID+", "+CANCELLED_BY+", "+TASKSCHEDULE_ID+", "+DELAY_UNTIL+
        " FROM "+ EVENT_OVERRIDES_TABLE+
        " WHERE "+TASKSCHEDULE_ID+" ";


    /**
     * returns a list of task schedule ids with overriden events with a certain state
     * parameters:
     *
     * <ol>
     * <li> the event status (int)
     * </ol>
     *
     *
     */
    protected final String SELECT_SQL_TASKSCHEDULEID_BY_STATUS =
        "SELECT DISTINCT "+TASKSCHEDULE_ID+
        " FROM "+ EVENT_OVERRIDES_TABLE+
        " WHERE "+EVENT_STATUS+" = ?";

    /**
     *
     * Inserts event override with the following
     * arguments:
     *
     * <ol>
     * <li> task schedule id (NC Object Id)
     * <li> event date (double)
     * <li> event status (int)
     * <li> priority (int)
     * <li> schedule id (NC Object Id)
     * <li> cancelled by (String)
     * <li> delay until (double)
     *
     * </ol>
     *
     *
     */
    private static final String INSERT_SQL =
        "INSERT INTO "+EVENT_OVERRIDES_TABLE+
        " ( "+
        TASKSCHEDULE_ID+", "+EVENT_DATE +", "+EVENT_STATUS+", "+EVENT_PRIORITY+", "+SCHEDULE_ID+", "+CANCELLED_BY+", "+DELAY_UNTIL+
        ")"+
        " VALUES ("+
                    "?, ?, ?, ?, ?, ?, ?)";

    /**
     *
     * DELETE event override with the following
     * arguments:
     *
     * <ol>
     * <li> task schedule id (NC Object Id)
     * </ol>
     *
     */
    protected final String DELETE_SQL=
        "DELETE FROM "+EVENT_OVERRIDES_TABLE+
        " WHERE "+TASKSCHEDULE_ID+" = ?";

    /**
     *
     * Returns the number of override events with a specific status.
     * Parameter 1:
     *
     * <ol>
     * <li> The override event status (int)
     * </ol>
     *
     * Result:
     * <ol>
     * <li> count of overrides event with the parameter state (int).
     * </ol>
     *
     */

    protected final String COUNT_SQL_BY_STATUS =
        "SELECT COUNT(*)"+
        " FROM "+ EVENT_OVERRIDES_TABLE+
        " WHERE "+EVENT_STATUS+" = ?";

    //-----------------------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------------------

    /**
     * Class helper to bind a task schedule id to a statement.
     */
    public class OverrideDatesTaskScheduleIdSetter implements IJDBCValueSetter {

        private NCObjectId m_baseObjectId;

        public OverrideDatesTaskScheduleIdSetter(NCObjectId baseObjectId) {
            super();
            m_baseObjectId = baseObjectId;
        }

        /**
         * Binds the id to parameter 1, the only placeholder in SELECT_SQL and DELETE_SQL.
         */
        public boolean setValues(PreparedStatement statement)
            throws SQLException
        {
            // bind the id to the statement.
            NCObjectIdUtil.instance().setIntoStatement(m_baseObjectId, 1, statement);

            return true;
        }
    }

    /**
     * Class helper to bind a task schedule id and an event date to a statement.
     */
    public class OverrideDatesTaskScheduleIdAndDateSetter implements IJDBCValueSetter {

        private NCObjectId m_baseObjectId;
        private Date m_eventDate;

        public OverrideDatesTaskScheduleIdAndDateSetter(NCObjectId baseObjectId, Date eventDate) {
            super();
            m_baseObjectId = baseObjectId;
            m_eventDate = eventDate;
        }

        /**
         * Binds the two SELECT_BY_ID_SQL parameters in order: task schedule id first, then event
         * date.
         */
        public boolean setValues(PreparedStatement statement)
            throws SQLException
        {
            // bind the id to the statement.
            NCObjectIdUtil.instance().setIntoStatement(m_baseObjectId, 1, statement);

            // The date is bound as epoch milliseconds, the same number the getter reads back from
            // EVENT_DATE, so the equality match needs the exact millisecond; a date of 1000 ms
            // binds 1000. A null date would throw here, so getOverrideEvent returns before
            // building this setter when the run date is null.
            long eventDateLong = m_eventDate.getTime();
            statement.setLong(2, eventDateLong);

            return true;
        }
    }

    /**
     * Binds one OverridesDatesWrapper to the seven INSERT_SQL placeholders, in the column order
     * listed there.
     */
    private class CancelledDateListSetter implements IJDBCListValueSetter {
        NCObjectId baseObjectId;

        public CancelledDateListSetter(NCObjectId baseObjectId) {
            this.baseObjectId = baseObjectId;
        }

        public boolean setValues(PreparedStatement statement, Object object)
            throws SQLException
        {
            // Clearing first means a parameter left unbound for this element cannot keep a value
            // bound for an earlier element.
            statement.clearParameters(); // to make sure we're starting with clean ones.

            // bind the object id to the statement.
            NCObjectIdUtil.instance().setIntoStatement(baseObjectId, 1, statement);

            // make sure we have the right type.
            if (object instanceof OverridesDatesWrapper) {
                OverridesDatesWrapper wrapper = (OverridesDatesWrapper)object;

                // bind the event date.
                long dateLong = wrapper.m_scheduledDate.getTime();
                // The millisecond value is bound as a double. A double holds current
                // epoch-millisecond values exactly, so getLong in OverrideDatesValueGetter reads
                // back the same number, e.g. 1000 stays 1000.
                statement.setDouble(2, dateLong);


                // A null status is stored as SQL NULL, and the getter turns that back into a null
                // status through wasNull.
                EventStatus status = wrapper.m_status;
                if ( status != null){
                    EventStatusPersister esp = new EventStatusPersister(status);
                    statement.setInt(3, esp.getInteger());
                }
                else {
                    statement.setNull(3, Types.INTEGER);
                }

                // A null priority is stored as SQL NULL rather than 0, so the getter can tell no
                // priority apart from priority 0.
                Integer priority = wrapper.m_priority;
                if ( priority != null) {
                    statement.setInt(4, priority.intValue());
                }
                else {
                    statement.setNull(4, Types.INTEGER);
                }

                //bind the schedule id
                NCObjectIdUtil.instance().setIntoStatement(wrapper.m_scheduleId, 5, statement);

                // Bound as given, with no null check here.
                String user = wrapper.m_cancelledBy;
                statement.setString(6, user);

                // Delay-until is optional. NULL here is read back as a null requested date.
                if ( wrapper.m_requestedDate != null ) {
                    long ddelayDateLong = wrapper.m_requestedDate.getTime();
                    statement.setDouble(7, ddelayDateLong);

                } else {
                    statement.setNull(7, Types.NUMERIC);
                }

                return true;
            }

            // An element of any other type is left unbound and reported with false.
            return false;
        }
    }

    /**
     * Turns rows from any of the select statements into OverridesDatesWrapper objects. Each of
     * those statements selects the same seven columns, which are read here by name.
     */
    public class OverrideDatesValueGetter implements IJDBCValueGetter {
        public OverrideDatesValueGetter() {
        }
        /**
         * read the selected override rows into wrappers.
         */
        public Object
        getObject(
            ResultSet rs)
        throws SQLException
        {
            // Stays null when no row matches, so callers get null rather than an empty collection
            // and must check for it.
            Collection /* OverridesDatesWrapper */
            cancelledDates = null;
            int status_int = -1;

            while ( rs.next() )
            {
                if ( cancelledDates == null )
                    cancelledDates = new ArrayList();

                // EVENT_DATE holds epoch milliseconds, written as a double by the insert setter.
                Date date = new Date((long)rs.getLong(EVENT_DATE));

                EventStatus status = null;
                // getInt returns 0 for NULL, so wasNull decides whether a status exists. A NULL
                // status stays null.
                status_int = rs.getInt(EVENT_STATUS);
                if (!rs.wasNull()) {
                    EventStatusPersister persister = new EventStatusPersister();
                    persister.valueOf(status_int);
                    status =  persister.getEventStatus();
                }

                Integer priority = null;
                // As with status, wasNull keeps a NULL priority distinct from priority 0.
                int priorityInt = rs.getInt(EVENT_PRIORITY);
                if (!rs.wasNull()) {
                    priority = new Integer(priorityInt);
                }

                NCObjectId taskScheduleId =
                    NCObjectIdUtil.instance().createObjectId(rs, TASKSCHEDULE_ID);

                NCObjectId schedule_id =
                    NCObjectIdUtil.instance().createObjectId(rs, SCHEDULE_ID);

                String user = rs.getString(CANCELLED_BY);

                Date requestedDate = null;
                // getLong gives 0 for NULL. wasNull keeps a missing delay as null instead of a
                // date at epoch 0.
                long delayUntilLong = rs.getLong(DELAY_UNTIL);
                if (!rs.wasNull()) {
                    requestedDate = new Date(delayUntilLong);
                }


                // The constructor takes taskScheduleId before scheduleId, which is not the column
                // order of the select.
                OverridesDatesWrapper wrapper =
                    new OverridesDatesWrapper(date, status, priority, user,
                                              requestedDate,taskScheduleId,schedule_id);

                cancelledDates.add(wrapper);
            }

            return cancelledDates;
        }
    }

    /**
     * Holds the values of one override event row.
     */
    public class OverridesDatesWrapper
    {
        /**
         * Public mutable fields. One wrapper stands for one override row, both when inserting and
         * when reading query results.
         */
        public Date m_scheduledDate;
        public EventStatus m_status;
        public Integer m_priority;
        public String m_cancelledBy;
        public Date m_requestedDate;
        public NCObjectId m_scheduleId;
        public NCObjectId m_taskScheduleId;

        /**
         * Parameter order is date, status, priority, canceller, requested date, task schedule id,
         * schedule id. Both ids share a type, so swapping them still compiles.
         */
        public OverridesDatesWrapper(Date eventDate, EventStatus status, Integer priority,String cancelledBy,Date requestedDate,
                            NCObjectId taskScheduleId, NCObjectId scheduleId)
        { m_scheduledDate = eventDate;
          m_status = status;
          m_priority = priority;
          m_cancelledBy = cancelledBy;
          m_requestedDate = requestedDate;
          m_taskScheduleId = taskScheduleId;
          m_scheduleId = scheduleId;
        }
    }
    /**
    * deletes all override events  with the given task schedule id (parent).
    *
    * @param connection  The JDBC Connection.
    * @param id   id of the taskschedule these overrides events belongs to
    */
    public void
    deleteOverrideDates(
        Connection connection,
        NCObjectId id)
    throws SQLException
    {
        //create a value setter, to assist with binding parameters.
       IJDBCValueSetter filterSetter =
           new OverrideDatesTaskScheduleIdSetter(id);

       // do the update!
       JDBCExecute.executeUpdate(connection,
                                 DELETE_SQL,
                                 filterSetter);
    }

    /**
    * deletes all the override events  of a task schedule.
    *
    * @param connection  The JDBC Connection.
    * @param baseObject  the base object for dates we need to remove
    */
    public void
    deleteOverrideDates(
        Connection connection,
        INCBaseObject baseObject)
    throws SQLException
    {
        // get the id for the baseObject and call the original method.
        deleteOverrideDates(connection, baseObject.getNCObjectId());
    }

    /**
     * Stores override events of <code>taskSchedule</code>
     * into the table <code>NC_SCHEDULED_EVENT_OVERRIDE</code>
     *
     *  The method deletes overrides events in the
     *  reference of the task schedule Id of <code>taskSchedule</code>
     *  before saving new overrides events.
     *
     * @param connection The JDBC connection
     * @param taskSchedule  Task Schedule
     */

    public void storeOverrideDates(Connection connection, ITaskSchedule taskSchedule)
    throws SQLException
    {
        // delete old overrides  events.
        deleteOverrideDates(connection, taskSchedule);

        // store fresh override dates.
        storeNewOverrideDates(connection, taskSchedule);
    }

    /**
     * Stores override events of <code>taskSchedule</code>
     * into the table <code>NC_SCHEDULED_EVENT_OVERRIDE</code>
     * without deleting existing ones.
     *
     * @param connection The JDBC connection
     * @param taskSchedule  Task Schedule
     */
    public void storeNewOverrideDates(Connection connection, ITaskSchedule taskSchedule)
        throws SQLException
    {
         // Called before the links are read, so the events collected below reflect the schedule
         // after this call. This method never deletes, so calling it without a prior delete adds
         // rows beside the existing ones for the same task schedule.
         taskSchedule.verifyOverrideEvents();
         // Each row keeps the schedule id of the link its event came from, so
         // populateOverrideDates can add the event back under the same schedule id.
         ScheduleLink[] links = taskSchedule.getScheduleLinks();

         // collect the date objects that need to be saved.
         Collection /* OverridesDatesWrapper*/ store_dates = new ArrayList();
         for ( int i=0; i< links.length; i++ )
         {
            NCObjectId schedule_id = links[i].getScheduleId();
            Collection events = links[i].getOverrideEvents();
            Iterator itr = events.iterator();
            while (itr.hasNext())
            {
                Event event = (Event) itr.next();
                OverridesDatesWrapper wrap =
                    new OverridesDatesWrapper(event.getScheduledStartDate(),
                                     event.getStatus(), event.getPriority(),
                                     event.getCancelUser(),event.getRequestedStartDate(),
                                     taskSchedule.getNCObjectId(),schedule_id);
                store_dates.add(wrap);
            }
         }

         // With no override events on any link, no insert runs. After storeOverrideDates this
         // leaves the task schedule with no override rows, because the old ones were already
         // deleted.
         if ( store_dates.size() > 0 )
         {
             //create a value setter, to assist with binding parameters.
             IJDBCListValueSetter datesSetter =
                 new CancelledDateListSetter(taskSchedule.getNCObjectId());

             // do the update!
             JDBCExecute.executeUpdate(connection,
                                       INSERT_SQL,
                                       datesSetter,
                                       store_dates);
         }
    }
    /**
     * populates all override events of <code>taskSchedule</code>.
     *
     *
     * @param connection  The JDBC Connection
     * @param taskSchedule  Task schedule containing Task Id, and schedule Id to use
     */
    public void
    populateOverrideDates(
        Connection connection,
        ITaskSchedule taskSchedule)
    throws SQLException
    {
        //create a value setter, to assist with binding parameters.
        IJDBCValueSetter filterSetter =
            new OverrideDatesTaskScheduleIdSetter(taskSchedule.getNCObjectId());

        // Events are rebuilt under the task schedule's task id, because the event id built in
        // buildEvent pairs a task id with a date.
        IJDBCValueGetter datesGetter =
            new OverrideDatesValueGetter();

        Collection /* OverridesDatesWrapper */
        wrappers = (Collection) JDBCExecute.executeQuery(connection,SELECT_SQL,filterSetter,datesGetter);


        // Null means there are no override rows, and the task schedule is left unchanged.
        if ( wrappers != null ){
              Iterator itr = wrappers.iterator();
              while( itr.hasNext() )
              {
                  OverridesDatesWrapper wrap = (OverridesDatesWrapper)itr.next();
                  Event event = buildEvent(taskSchedule.getTaskId(),wrap);
                  //add the event to the taskschedule.
                  taskSchedule.addOverrideEvent(event,wrap.m_scheduleId);
               }
         }
    } // end populateOverrideDates

    /**
     * return the override event with the given event id.
     *
     *
     * @param connection  The JDBC Connection
     * @param eventId  EventId of override event
     */
    public Event
    getOverrideEvent(
        Connection connection,
        IEventId eventId)
    throws SQLException
    {
        // The event id carries a task id, but rows are keyed by task schedule id, so the task
        // schedule id is looked up first.
        NCObjectId taskId = eventId.getTaskId();
        Date eventDate = eventId.getRunDate();
        // A null run date could not be bound as milliseconds, so null is returned without
        // querying.
        if(eventDate == null){
            return null;
        }

        //we need the taskScheduleId
        JDBCDhTaskScheduleImpl jdbcTs = new JDBCDhTaskScheduleImpl();
        NCObjectId taskScheduleId = jdbcTs.findIDByTaskId(connection, taskId);
        Event event = null;

        //create a value setter, to assist with binding parameters.
        IJDBCValueSetter idSetter = new OverrideDatesTaskScheduleIdAndDateSetter(taskScheduleId, eventDate);

        IJDBCValueGetter datesGetter = new OverrideDatesValueGetter();

        Collection /* OverridesDatesWrapper */
        wrappers = (Collection) JDBCExecute.executeQuery(connection,SELECT_BY_ID_SQL,idSetter,datesGetter);

         // With no matching row the result is null. If several rows match, the event built from
         // the last one is returned.
         if ( wrappers != null ){
              Iterator itr = wrappers.iterator();
              while( itr.hasNext() )
              {
                  OverridesDatesWrapper wrap = (OverridesDatesWrapper)itr.next();
                  event = buildEvent(taskId, wrap);
               }
         }
         return event;
    } // end getOverrideEvent

    /**
     *    Get a count by status.
     *
     * @param  connection  the connection
     * @param  status  the status
     * @return  number of overrides
     */

    public int
    getCountByStatus(
        Connection connection,
        final EventStatus status)
    throws SQLException
    {
        // Get the status as an integer, for binding the value in the
        // anonymous inner class below.
        final int statusAsInt = new EventStatusPersister(status).getInteger();

        // Bind the status into a statement using this anonymous inner class.
        IJDBCValueSetter idSetter = new IJDBCValueSetter() {
                public boolean
                setValues(
                    PreparedStatement query)
                throws SQLException
                {
                    // Parameter 1 of COUNT_SQL_BY_STATUS.
                    query.setInt(1, statusAsInt);
                    return true;
                }
            };

        // Get the returned value using this anonymous inner class.
        IJDBCValueGetter countGetter = new IJDBCValueGetter() {
                public Object
                getObject(
                    ResultSet result)
                throws SQLException
                {
                    // COUNT(*) returns one row even when nothing matches. The 0 default is used
                    // only if no row comes back.
                    int count = 0;
                    if (result.next()) {
                        count = result.getInt(1);
                    }
                    return new Integer(count);
                }
            };

        Integer count = (Integer) JDBCExecute.executeQuery(connection,
                                           COUNT_SQL_BY_STATUS,
                                           idSetter,
                                           countGetter);
        // A null result from the query is reported as 0.
        if (count != null) {
            return count.intValue();
        }else {
            return 0;
        }
    } // end of getCountByStatus

    /**
     * populates task schedule's  override events.
     *
     *
     * @param connection The JDBC Connection
     * @param taskSchedules array of task schedules which
     *          contain Task Ids, and schedule Ids to use
     */
    public void
    populateOverrideDates(
        Connection connection,
        ITaskSchedule[] taskSchedules)
    throws SQLException
    {
        // Null or empty input returns without querying.
        if(taskSchedules == null || taskSchedules.length == 0){
            return;
        }
        // a map to keep track of which ids we have.
        Map tsByIdMap = new HashMap();

        // Ids are matched as strings. Rows are later looked up with m_taskScheduleId.toString(),
        // so both sides must produce the same text for the same id.
        String[] ids = new String[taskSchedules.length];
        for (int i = 0; i < taskSchedules.length; i++) {
            ids[i] = taskSchedules[i].getNCObjectId().toString();
            tsByIdMap.put(ids[i], taskSchedules[i]);
        }

        IJDBCValueGetter datesGetter =
             new OverrideDatesValueGetter();

        Collection /* OverridesDatesWrapper */
        wrappers = null;

        // creates array of sql "in" clauses from the schedule
        // list, but DONOT need to be quoted.
        String[] inClauses =
            SQLParserUtils.createInClauses(ids, false);
        ITaskSchedule taskSchedule = null;

        // createInClauses splits the ids into one or more IN clauses. Each clause is appended to
        // SELECT_SQL_LIST and run as its own query.
        for (int i = 0; i < inClauses.length; i++)
        {

             // No value setter is passed, because the ids are written into the SQL text itself.
             wrappers = (Collection)JDBCExecute.executeQuery(connection,
                                            SELECT_SQL_LIST + inClauses[i],
                                            datesGetter);

             if ( wrappers != null ){
                  Iterator itr = wrappers.iterator();

                  while( itr.hasNext() )
                  {
                      OverridesDatesWrapper wrap = (OverridesDatesWrapper)itr.next();
                      // One query covers several task schedules, so each row is routed back to its
                      // own task schedule through the map by id.
                      taskSchedule = (ITaskSchedule)tsByIdMap.get(wrap.m_taskScheduleId.toString());
                      Event event = buildEvent(taskSchedule.getTaskId(), wrap);
                      //add the event.
                      taskSchedule.addOverrideEvent(event,wrap.m_scheduleId);

                  } // end of while loop

            } // end if (wrappers != null)

        } // end for() loop
    } // end of populateOverrideDates()

    /*
    util method to build an event
     */
    private Event buildEvent(NCObjectId taskId,OverridesDatesWrapper wrap){

        // The event id pairs the task id with the scheduled date. getOverrideEvent receives the
        // same pair as an IEventId.
        IEventId id = new EventId(taskId, wrap.m_scheduledDate);
        Event event = new Event(wrap.m_status, id);
        event.setCancelUser(wrap.m_cancelledBy);
        if ( wrap.m_requestedDate != null ){
            event.setRequestedStartDate(wrap.m_requestedDate);
        }
        else if ( EventStatus.SUSPENDED.equals(wrap.m_status) ){
            event.setRequestedStartDate(wrap.m_requestedDate);
        }
        // Priority is copied as is and may be null.
        event.setPriority(wrap.m_priority);
        // Every event built here is flagged as an override.
        event.setIsOverride(true);

        return event;
    }
    /**
     * Search for TaskSchedules that have overrides events in a particular state
     *
     *
     * @param connection  The JDBC Connection
     * @param status  the Override Event status
     *
     * @return NCObjectId[]
     */

    public NCObjectId[]
    getTaskScheduleIdsByStatus(
        Connection connection,
        final EventStatus status)
    throws SQLException
    {
        // Get the status as an integer, for binding the value in the
        // anonymous inner class below.
        final int statusAsInt = new EventStatusPersister(status).getInteger();

        // Bind the status into a statement using this anonymous inner class.
        IJDBCValueSetter idSetter = new IJDBCValueSetter() {
                public boolean
                setValues(
                    PreparedStatement query)
                throws SQLException
                {
                    query.setInt(1, statusAsInt);
                    return true;
                }
            };

        IJDBCValueGetter datesGetter = new IJDBCValueGetter(){
            public Object getObject(ResultSet rs)
                throws SQLException
            {

                // Null when no row matches, so the method then returns null rather than an empty
                // array.
                Collection /* NCObjects */ taskScheduleIds = null;

                while(rs.next())
                {
                    if(taskScheduleIds == null)
                    {
                        taskScheduleIds = new ArrayList();
                    }
                    // The query uses DISTINCT, so each task schedule id appears once even when it
                    // has several overrides in this status.
                    taskScheduleIds.add(NCObjectIdUtil.instance().createObjectId(rs, TASKSCHEDULE_ID));
                }
                return taskScheduleIds;
            }
        };


        Collection /*NCObjects*/ ids =
            (Collection) JDBCExecute.executeQuery(connection,
                                           SELECT_SQL_TASKSCHEDULEID_BY_STATUS,
                                           idSetter,
                                           datesGetter);
        if(ids != null)
        {
            return (NCObjectId[])ids.toArray(new NCObjectId[ids.size()]);
        }
        else
        {
            return null;
        }


    }

} // end class JDBCDhTaskScheduleEventOverrideDetails
