/*
 * Builds and runs a read-only SQL query that returns suspended scheduled-event overrides as Event
 * objects. The constructor sets up one SQLQueryBuilder with five tables, four join conditions, the
 * selected columns, a sort, the mandatory suspended-status filter and any optional filters taken
 * from the spec's Filters. getSQL only renders that builder. getEvents renders it with parameters,
 * executes it, and passes the rows to readEntries to be mapped. The builder is filled once in the
 * constructor and is only read afterwards, and the constructor throws when the spec has no
 * Filters.
 */
package com.norbevia.ems.event.query;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;
import com.norbevia.sds.event.persist.EventStatusPersister;
import com.norbevia.sds.util.SQL.SQLJoin;
import com.norbevia.sds.util.SQL.SQLOrQueryFilter;
import com.norbevia.sds.util.SQL.SQLQueryBuilder;
import com.norbevia.sds.util.SQL.SQLQueryOperatorFilter;
import com.norbevia.sds.util.SQL.SQLSort;
import com.norbevia.sds.util.SQL.SQLTableItem;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.Sort;
import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;
import com.norbevia.spec.queryEvent.castor.types.ScheduleTypeEnum;
import com.norbevia.spec.queryEvent.castor.types.SortEnum;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Retrieves suspended schedule event
 */

public class SuspendedScheduleQuery {

	// Table and column names used in this query, qualified by table name.
	public static class NC_TASK
	{
		public static String TABLE_NAME = "NC_TASK";
		public static String PK_TASK_ID = TABLE_NAME + ".PK_TASK_ID";
		public static String OBJECT_CLASS = TABLE_NAME + ".OBJECT_CLASS";
		public static String OWNED_BY = TABLE_NAME + ".OWNED_BY";
	}
	public static class NC_TASKSCHEDULE
	{
		public static String TABLE_NAME = "NC_TASKSCHEDULE";
		public static String PK_TASKSCHEDULE_ID = TABLE_NAME + ".PK_TASKSCHEDULE_ID";
		public static String FK_TASK_ID = TABLE_NAME + ".FK_TASK_ID";
		public static String PK_TASK_ID = TABLE_NAME + ".PK_TASK_ID";
		public static String PRIORITY = TABLE_NAME + ".PRIORITY";
		public static String SCHEDULED_BY =  TABLE_NAME + ".SCHEDULED_BY";
		public static String TENANTID =  TABLE_NAME + ".TENANT_ID";
	}
	public static class NC_SCHEDULE
	{
		public static String TABLE_NAME = "NC_SCHEDULE";
		/**
		 * These columns are literal qualified strings rather than built from TABLE_NAME, so
		 * changing TABLE_NAME here does not change them.
		 */
		public static String PK_SCHEDULE_ID = "NC_SCHEDULE.PK_SCHEDULE_ID";
		public static String SCHEDULE_TYPE = "NC_SCHEDULE.SCHEDULE_TYPE";
		public static String TRIGGER_ID = "NC_SCHEDULE.TRIGGER_ID";
	}
	public static class R_TASKSCHEDULE_SCHEDULE
	{
		public static String TABLE_NAME = "R_TASKSCHEDULE_SCHEDULE";
		public static String FK_TASKSCHEDULE_ID = TABLE_NAME + ".FK_TASKSCHEDULE_ID";
		public static String FK_SCHEDULE_ID = TABLE_NAME + ".FK_SCHEDULE_ID";
	}
	public static class NC_SCHEDULED_EVENT_OVERRIDE
	{
		public static String TABLE_NAME = "NC_SCHEDULED_EVENT_OVERRIDE";
		public static String FK_TASKSCHEDULE_ID = TABLE_NAME + ".FK_TASKSCHEDULE_ID";
		public static String EVENT_DATE = TABLE_NAME + ".EVENT_DATE";
		public static String EVENT_PRIORITY = TABLE_NAME + ".EVENT_PRIORITY";
		public static String EVENT_STATUS = TABLE_NAME + ".EVENT_STATUS";
		public static String DELAY_UNTIL = TABLE_NAME + ".DELAY_UNTIL";
		public static String SCHEDULE_ID = TABLE_NAME + ".FK_SCHEDULE_ID";
		public static String CANCELLED_BY = TABLE_NAME + ".CANCELLED_BY";
	}

	// Results mapping
	public static String PK_TASK_ID = "PK_TASK_ID";
	/**
	 * readEntries reads result columns by these unqualified labels, so each must match the bare
	 * column name of a qualified item selected in the constructor.
	 */
	public static String SCHEDULED_BY =  "SCHEDULED_BY";
	public static String FK_TASKSCHEDULE_ID = "FK_TASKSCHEDULE_ID";
	public static String EVENT_DATE = "EVENT_DATE";
	public static String EVENT_PRIORITY = "EVENT_PRIORITY";
	public static String EVENT_STATUS = "EVENT_STATUS";
	public static String DELAY_UNTIL = "DELAY_UNTIL";
	/**
	 * The label is the raw column FK_SCHEDULE_ID from NC_SCHEDULED_EVENT_OVERRIDE, not the
	 * NC_SCHEDULE primary key.
	 */
	public static String SCHEDULE_ID = "FK_SCHEDULE_ID";
	public static String CANCELLED_BY = "CANCELLED_BY";
	public static String TENANTID = "TENANT_ID";


	private QueryEventSpecification m_spec;
	/**
	 * Collects tables, joins, selected items, filters and sort. It is populated only in the
	 * constructor and read by getSQL and getEvents.
	 */
	private SQLQueryBuilder builder;
	
	/**
	 * Constructor
	 * Sets up the query from spec object
	 * @param spec QueryEventSpecifcation
	 */
	public SuspendedScheduleQuery(QueryEventSpecification spec) {
		
		// The spec must be non-null and is kept because setSort reads its Sort. It is assigned
		// before setSort runs.
		m_spec = spec;
		Filters filters = m_spec.getFilters();
		
		builder = new SQLQueryBuilder(new String[] { 
				NC_TASK.TABLE_NAME,
				NC_TASKSCHEDULE.TABLE_NAME,
				R_TASKSCHEDULE_SCHEDULE.TABLE_NAME,
				NC_SCHEDULE.TABLE_NAME,
				NC_SCHEDULED_EVENT_OVERRIDE.TABLE_NAME});
		// Joining through R_TASKSCHEDULE_SCHEDULE can repeat an override row once per linked
		// schedule. DISTINCT collapses rows whose selected columns are identical.
		builder.setDistinct(true);
		
		builder.addSupportedJoin(new SQLJoin(
					 new SQLTableItem(NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID),
					 new SQLTableItem(R_TASKSCHEDULE_SCHEDULE.FK_TASKSCHEDULE_ID)));
		
		builder.addSupportedJoin(new SQLJoin(
				 new SQLTableItem(R_TASKSCHEDULE_SCHEDULE.FK_SCHEDULE_ID),
				 new SQLTableItem(NC_SCHEDULE.PK_SCHEDULE_ID)));

		builder.addSupportedJoin(new SQLJoin(
				 new SQLTableItem(NC_TASKSCHEDULE.FK_TASK_ID),
				 new SQLTableItem (NC_TASK.PK_TASK_ID)));
		
		builder.addSupportedJoin(new SQLJoin(
				 new SQLTableItem(NC_TASKSCHEDULE.PK_TASKSCHEDULE_ID),
				 new SQLTableItem (NC_SCHEDULED_EVENT_OVERRIDE.FK_TASKSCHEDULE_ID)));

		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.FK_TASKSCHEDULE_ID));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_DATE));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.DELAY_UNTIL));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_PRIORITY));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_STATUS));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.CANCELLED_BY));
		builder.addSelectedItem(new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.SCHEDULE_ID));
		builder.addSelectedItem(new SQLTableItem(NC_TASK.PK_TASK_ID));
		builder.addSelectedItem(new SQLTableItem(NC_TASKSCHEDULE.SCHEDULED_BY));
		builder.addSelectedItem(new SQLTableItem(NC_TASKSCHEDULE.TENANTID));
		
		// The sort and the suspended-status filter are added on every path. The filters below are
		// added only when their values are present.
		setSort();
		setSuspendedStatusFilter();
		
		// Add Filters if specified
		if(filters != null)
		{
			// Add Object Class Filter if specified and not Any
			String objectClass = filters.getObjectClass();
			if (objectClass != null && ( !objectClass.equalsIgnoreCase("any")) )
			{
				addObjectClassFilter(objectClass);
			}
			// Add 'scheduled by' user filter if specified and not "Any"
			String scheduledBy = filters.getUser();
			// The constructor skips the sentinel "any user", and addScheduledByFilter separately
			// skips "any", so either value leaves the user unfiltered.
			if (scheduledBy != null && !scheduledBy.equalsIgnoreCase("any user"))
			{
				addScheduledByFilter(scheduledBy);
			}
			// Add 'Schedule Type' Filter if specified and not Any
			ScheduleTypeEnum scheduleType = filters.getScheduleType();
			// The enum is compared through its string form, so an ANY value with any letter case
			// adds no filter.
			if (scheduleType != null && (!scheduleType.toString().equalsIgnoreCase("any")))			
			{
				addScheduleTypeFilter(scheduleType);
			}
			// Add 'Schedule Trigger' Filter if specified
			String scheduleTrigger = filters.getScheduleTrigger();
			// There is no "any" sentinel here: any non-null trigger is matched by equality as
			// given.
			if (scheduleTrigger != null)			
			{
				addScheduleTriggerFilter(scheduleTrigger);
			}
			// Add 'Priority' Filter if specified and not Any
			PriorityEnum priorityRangeEnum =filters.getPriority();
			// The ANY check for priority happens inside addPriorityFilter, not here.
			if(priorityRangeEnum!=null)
			{  
			  addPriorityFilter(priorityRangeEnum);
			}
			
			
		}
		else
		{
			// Raised whenever the spec has no Filters object at all, so a spec without Filters can
			// never produce a query.
			throw new IllegalStateException("SchedulerQueueQuery: No end date specified!");
		}
	}
	
	/** Builds the query based on the query spec
	 */
	public String getSQL() 
	{
		// Renders the query without the parameter map that getEvents passes.
		return  builder.getSQL();
	}
	
	/**
	 * Retrieves the list of Event objects
	 * @return List of Events
	 */
	public List<Event> getEvents()
	{
		List<Event> resultsList = null;
		JDBCConnection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try
		{
			connection =  NCConnection.instance().getConnectionFactory().createReadOnlyConnection();
			HashMap<String,Object> params = new HashMap<String,Object>();
			ArrayList<String> orderedParamKeys = new ArrayList<String>();
			
			// The same params map and orderedParamKeys list pass through these three builder
			// calls. Placeholder order and bound values must therefore come from this single
			// rendering.
			String sql = builder.getSQL(params);

		    String paramSql = SQLQueryBuilder.buildSQLAndCollectParams(sql, params, orderedParamKeys);
			// The statement is scroll-insensitive and read-only, matching the read-only
			// connection.
			statement = connection.prepareStatement(paramSql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		      
		    SQLQueryBuilder.fillPreparedStatementParameters(params, orderedParamKeys, statement);
		    
		    rs = statement.executeQuery();
			resultsList = readEntries(rs);
		}
		catch(SQLException e)
		{
			// SQLExceptions are only logged at debug level and swallowed, so a failed query looks
			// the same to callers as one with no matches.
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
		}	
		finally
		{
			if( connection != null )
			{
				// Statement and result set are closed only when a connection was obtained.
				// Otherwise neither could have been created.
				SqlResourceCloser.closeResources(rs, statement);
				SqlResourceCloser.releaseConnection(connection);
			}

		}
		// readEntries returns null for zero rows, and a caught exception leaves the list null.
		// Both become an empty list, so callers never get null.
		if(resultsList == null){resultsList = new ArrayList<Event>();}
		return resultsList;
	}
	private void addObjectClassFilter(String objectClass)
	{

		if (objectClass.equalsIgnoreCase("any"))
		{
			return;
		}
		
		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_TASK.OBJECT_CLASS),
				objectClass, 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}
	private void addOwnedByFilter(String ownedBy)
	{
		if (ownedBy.equalsIgnoreCase("any"))
		{
			return;
		}
		
		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_TASK.OWNED_BY),
				ownedBy, 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}	
	private void setSuspendedStatusFilter()
	{
		// SUSPENDED is converted to the integer stored in EVENT_STATUS. readEntries converts
		// stored integers back with the same persister.
		EventStatusPersister persister = new EventStatusPersister(EventStatus.SUSPENDED);
		int statusAsInt = persister.getInteger();

		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_STATUS),
				statusAsInt, 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}		
	private void addScheduledByFilter(String scheduledBy)
	{
		// This guards direct calls with "any". The constructor only screens out "any user".
		if (scheduledBy.equalsIgnoreCase("any"))
		{
			return;
		}
		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_TASKSCHEDULE.SCHEDULED_BY),
				scheduledBy, 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}
	private void addScheduleTypeFilter(ScheduleTypeEnum scheduleType)
	{			
		// Schedule types are matched on the enum's string form, which must equal the stored
		// SCHEDULE_TYPE text.
		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_SCHEDULE.SCHEDULE_TYPE),
				scheduleType.toString(), 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));		
	}
	private void addScheduleTriggerFilter(String scheduleTrigger)
	{			
		builder.addFilter(new SQLQueryOperatorFilter( 
				new SQLTableItem(NC_SCHEDULE.TRIGGER_ID),
				scheduleTrigger, 
				SQLQueryOperatorFilter.FilterOperator.EQUALS));
		
	}
	/**
	 * A row matches when either the task-schedule priority or the override priority equals the
	 * chosen level. The two equality filters are combined into one OR group.
	 */
	private void addPriorityFilter(PriorityEnum priorityRangeEnum)
	{
		if(priorityRangeEnum!=null && !priorityRangeEnum.equals(PriorityEnum.ANY))
		{
			try
			{
				// The enum's string form is parsed as the numeric priority; for example, a value
				// printing as 3 yields PRIORITY = 3 OR EVENT_PRIORITY = 3.
				SQLQueryOperatorFilter filter1 =new SQLQueryOperatorFilter( 
					new SQLTableItem(NC_TASKSCHEDULE.PRIORITY),
					new Integer(priorityRangeEnum.toString()), 
					SQLQueryOperatorFilter.FilterOperator.EQUALS);
				
				SQLQueryOperatorFilter filter2 = new SQLQueryOperatorFilter( 
						new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_PRIORITY),
						new Integer(priorityRangeEnum.toString()), 
						SQLQueryOperatorFilter.FilterOperator.EQUALS);
				SQLOrQueryFilter orFilter = new SQLOrQueryFilter(filter1, filter2);
				builder.addOrFilter(orFilter);
			}
			catch(Exception e)
			{
				// non-numeric priority: no priority filter is added
			}
		}
	}	
	private void setSort()
	{
		// By default rows are sorted by event date ascending. A PRIORITY or SCHEDULETYPE sort item
		// replaces the column, and any other item keeps the date.
		SQLTableItem sortItem = new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_DATE);
		SQLSort.SortDirection sortDirection = SQLSort.SortDirection.ASCENDING;
		
		Sort sort = m_spec.getSort();
		
		if(sort != null)
		{
			if(sort.getSortItem() != null)
			{
				if(sort.getSortItem().equals(SortEnum.PRIORITY))
				{
					sortItem = new SQLTableItem(NC_SCHEDULED_EVENT_OVERRIDE.EVENT_PRIORITY);
				}
				else if(sort.getSortItem().equals(SortEnum.SCHEDULETYPE))
				{
					sortItem = new SQLTableItem(NC_SCHEDULE.SCHEDULE_TYPE);					
				}
			}
			
			if(sort.getOrder() != null)
			{
				// Only DESCENDING changes the direction. Any other order value leaves it
				// ascending.
				if(sort.getOrder().equals(OrderEnum.DESCENDING))
				{
					sortDirection = SQLSort.SortDirection.DESCENDING;
				}
			}
		}

		builder.addSort(new SQLSort(sortItem, sortDirection));
	}
	
	/**
	 * Maps each row to an override Event. It returns null, not an empty list, when the result set
	 * has no rows.
	 */
	private List<Event> readEntries(ResultSet rs) throws SQLException 
	{
		List<Event> events = null;
		
		// Extract data from result set
		while(rs.next()) 
		{
			if(events == null)
			{
				events = new ArrayList<Event>();
			}
			NCObjectId taskId = NCObjectIdUtil.instance().createObjectId(rs, PK_TASK_ID);
		    
			// EVENT_DATE is stored as epoch milliseconds. A SQL NULL reads as 0 and would give the
			// epoch date.
			Date date = new Date(rs.getLong(EVENT_DATE));
			EventStatus status = null;
			int eventStatusInt = rs.getInt(EVENT_STATUS);
			 
			// getInt returns 0 for SQL NULL, so wasNull is needed to tell a missing status from a
			// stored 0.
			if(!rs.wasNull())
			{
				EventStatusPersister persister = new EventStatusPersister(); 
				persister.valueOf(eventStatusInt);
				status = persister.getEventStatus();
			}
			Integer priority = null; 
			// As with status, a NULL priority leaves priority as null rather than 0.
			int priorityInt = rs.getInt(EVENT_PRIORITY);
			if(!rs.wasNull())
			{				
				priority = new Integer(priorityInt);
			}
			
			String user = rs.getString(CANCELLED_BY);
			Date requestedDate = null;
			// A non-null DELAY_UNTIL, also in epoch milliseconds, becomes the requested start
			// date.
			long delayUntilLong = rs.getLong(DELAY_UNTIL);
			if(!rs.wasNull())
			{				
				requestedDate = new Date(delayUntilLong); 
			}
			// The event is identified by its task id together with its scheduled date.
			IEventId id = new EventId(taskId, date);
			Event event = new Event(status, id); 
			event.setCancelUser(user);
			if(requestedDate != null)
			{
				event.setRequestedStartDate(requestedDate);
			}
			else if(status.equals(EventStatus.SUSPENDED))
      {
					// set to null if suspended and no requested date has been set
					event.setRequestedStartDate(null);
      }
			event.setPriority(priority);
			String tenantID = rs.getString(TENANTID);
			// The tenant is set only when the TENANT_ID column is non-null.
			if(!rs.wasNull())
			{
				event.setTenantID(tenantID);
			}
			
			String scheduledBy = rs.getString(SCHEDULED_BY);
			event.setScheduledBy(scheduledBy);
			// Every row comes from the override table, so each event is flagged as an override.
			event.setIsOverride(true);			
			events.add(event);
		}
		return events;		
	}
}
