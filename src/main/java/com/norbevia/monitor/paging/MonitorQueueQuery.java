/*
 * Reads task queue rows for a monitoring view. It builds SQL with SQLQueryBuilder over the queue,
 * state map and ancestor tables, wraps the result as a derived table TASKS joined to each task's
 * highest history-detail severity, and keeps a scrollable cursor whose rows readRecord turns into
 * AsynchDetailEventRecord objects. The scope of the query specification decides how many columns
 * are selected. That layout is stored in m_rsSize, and buildExecuteSql and readRecord must follow
 * the same layout. Callers construct the object, which opens a read-only connection, then call
 * executeQuery(headers) to count tasks per status and run the main query, move with numRows,
 * absolute or next, read rows, and finally call close.
 */
package com.norbevia.monitor.paging;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventRecord;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.NonNegativeIntegerProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.props.DatabaseType;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.security.IAuthenticator;
import com.norbevia.jsmcommon.security.UserIdentity;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.sds.util.SQL.SQLCalculatedTableItem;
import com.norbevia.sds.util.SQL.SQLJoin;
import com.norbevia.sds.util.SQL.SQLOrQueryFilter;
import com.norbevia.sds.util.SQL.SQLQueryBuilder;
import com.norbevia.sds.util.SQL.SQLQueryFilter;
import com.norbevia.sds.util.SQL.SQLQueryOperatorFilter;
import com.norbevia.sds.util.SQL.SQLSort;
import com.norbevia.sds.util.SQL.SQLTableItem;
import com.norbevia.spec.queryEvent.castor.Filters;
import com.norbevia.spec.queryEvent.castor.QueryEventSpecification;
import com.norbevia.spec.queryEvent.castor.Scope;
import com.norbevia.spec.queryEvent.castor.SearchPaths;
import com.norbevia.spec.queryEvent.castor.Sort;
import com.norbevia.spec.queryEvent.castor.SubSort;
import com.norbevia.spec.queryEvent.castor.types.DetailSeverityEnum;
import com.norbevia.spec.queryEvent.castor.types.OrderEnum;
import com.norbevia.spec.queryEvent.castor.types.PriorityEnum;
import com.norbevia.spec.queryEvent.castor.types.ScheduleTypeEnum;
import com.norbevia.spec.queryEvent.castor.types.SortEnum;
import com.norbevia.spec.queryEvent.castor.types.StatusEnum;
import com.norbevia.spec.queryEvent.castor.types.SubSortEnum;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MonitorQueueQuery
{
	/**
	 * Result-set layouts chosen by setQuerySize. IDS_ONLY selects 2 columns, PATHSCOPE 11,
	 * CHILDSCOPE 13 and EVENTSCOPE 16, each followed by the severity column, as the fall-through
	 * switches in buildExecuteSql and readRecord show.
	 */
	private static final int RS_IDS_ONLY  = 1;
    private static final int RS_PATHSCOPE = 2;
    private static final int RS_EVENTSCOPE= 3;
    private static final int RS_CHILDSCOPE= 4;

    private static final String SELECT="SELECT ";
    /**
     * Column of the severity aggregate joined in STATIC_SQL_PART2 or in the Oracle tail;
     * buildExecuteSql appends it after every other column, and readRecord relies on that position.
     */
    private static final String SEVERITY_ITEM=" SEVERITY.SEVERITY_MAX ";
    /**
     * Alias of the derived table built by m_builder; the outer SELECT list, the severity join
     * condition and the ORDER BY all name columns through it.
     */
    private static final String TASKS_DERIVED_TABLE_NAME = "TASKS";
    
    /**
	 * Defines tables and fields to be used with dynamic SQL query: NC_TASK_QUEUE
	 *
	 */
	public static class NC_TASK_QUEUE
	{
		/**
		 * Each column constant carries the table name as a prefix, so selected items, joins and
		 * filters name qualified columns.
		 */
		public static String TABLE_NAME                  =  "NC_TASK_QUEUE";
		public static String TASK_ID                     =  TABLE_NAME + ".TASK_ID";
		public static String SERVICE_NAME                =  TABLE_NAME + ".SERVICE_NAME";
		public static String SERVER_GROUP                =  TABLE_NAME + ".SERVER_GROUP";
		public static String DATE_ENTERED                =  TABLE_NAME + ".DATE_ENTERED";
		public static String TASK                        =  TABLE_NAME + ".TASK";
		public static String STATUS                      =  TABLE_NAME + ".STATUS";
		public static String PRIORITY                    =  TABLE_NAME + ".PRIORITY";
		public static String RESTART_ID                  =  TABLE_NAME + ".RESTART_ID";
		public static String SDS_INSTANCE_ID             =  TABLE_NAME + ".SDS_INSTANCE_ID";
		public static String HISTORY_STORE_ID            =  TABLE_NAME + ".HISTORY_STORE_ID";
		public static String ACTUAL_EXECUTION_TIME       =  TABLE_NAME + ".ACTUAL_EXECUTION_TIME";
		public static String DISPATCHER_ID               =  TABLE_NAME + ".DISPATCHER_ID";
		public static String SCHEDULE_TRIGGER_NAME       =  TABLE_NAME + ".SCHEDULE_TRIGGER_NAME";
		public static String SCHEDULE_TYPE               =  TABLE_NAME + ".SCHEDULE_TYPE";
		public static String ACCOUNT_PATH                =  TABLE_NAME + ".ACCOUNT_PATH";
		public static String STOREID					 =	TABLE_NAME + ".STOREID";
		public static String OBJECT_CLASS                =  TABLE_NAME + ".OBJECT_CLASS";
		public static String ACTUAL_COMPLETION_TIME      =  TABLE_NAME + ".ACTUAL_COMPLETION_TIME";
		public static String OWNER_STOREID				 =  TABLE_NAME + ".OWNER_STOREID";
		public static String PROCESS_ID				     =  TABLE_NAME + ".PROCESS_ID";
		public static String TENANT_ID					 =  TABLE_NAME + ".TENANT_ID";
	}
	
	/**
	 * Defines tables and fields to be used with dynamic SQL query: NC_TSE_STATE_MAP
	 *
	 */
	public static class NC_TSE_STATE_MAP
	{
		public static String TABLE_NAME                  =  "NC_TSE_STATE_MAP";
		public static String TASK_ID                     =  TABLE_NAME + ".TASK_ID";
		public static String PARENT_ID                   =  TABLE_NAME + ".PARENT_ID";
		public static String STATUS                      =  TABLE_NAME + ".STATUS";
		public static String EXECUTING                   =  TABLE_NAME + ".EXECUTING";
		public static String SEQ                         =  TABLE_NAME + ".SEQ";
	}
	
	/**
	 * Defines tables and fields to be used with dynamic SQL query: NC_TASK_ANCESTORS
	 *
	 */
	public static class NC_TASK_ANCESTORS
	{
		/**
		 * The table string differs from the nested class name; every join and filter uses this
		 * string.
		 */
		public static String TABLE_NAME                  =  "NC_TASK_ANCESTOR_STOREIDS";
		public static String TASK_ID                     =  TABLE_NAME + ".TASK_ID";
		public static String ANCESTOR_STORE_ID           =  TABLE_NAME + ".ANCESTOR_STORE_ID";
	}
	
	/**
	 * Defines tables and fields to be used with dynamic SQL query: NC_TASK_HISTORY_DETAIL
	 *
	 */
	private static class NC_TASK_HISTORY_DETAIL
	{
		/**
		 * Not one of the main builder's tables; only the Oracle 10 builder and the severity
		 * subqueries refer to it.
		 */
		public static String TABLE_NAME                =     "NC_TASK_HISTORY_DETAIL";
		public static String TASK_ID                   =     TABLE_NAME + ".TASK_ID";
	}
	
	
	/**
	 * Tail of the non-Oracle query. It closes the derived table opened by " FROM (" in
	 * buildExecuteSql, then left-outer-joins one row per task holding its highest detail severity.
	 * Tasks with no detail rows still appear with SEVERITY_MAX null, which ResultSet.getInt reads
	 * as 0.
	 */
	private static final String STATIC_SQL_PART2 = 
			") AS " + TASKS_DERIVED_TABLE_NAME + " " +
    		"LEFT OUTER JOIN " +
    			"(SELECT NC_TASK_HISTORY_DETAIL.TASK_ID AS TASKID, MAX(NC_TASK_HISTORY_DETAIL.SEVERITY) AS SEVERITY_MAX " +
    			"FROM NC_TASK_HISTORY_DETAIL " +
    			"GROUP BY NC_TASK_HISTORY_DETAIL.TASK_ID " +
    			") " +
   			"AS SEVERITY ON " +
   			TASKS_DERIVED_TABLE_NAME + ".TASK_ID = SEVERITY.TASKID";
	

	/**
	 * First half of the Oracle tail. It closes the derived table and opens a severity subquery in
	 * the FROM list; makeOracleQueryWrapperSqlPart may insert a WHERE clause between this and
	 * STATIC_SQL_PART2_ORA.
	 */
	private static final String STATIC_SQL_PART1_ORA = 
			") " +
			TASKS_DERIVED_TABLE_NAME + ", (" +
			"SELECT " +
			NC_TASK_HISTORY_DETAIL.TABLE_NAME + ".TASK_ID AS TASKID, MAX(NC_TASK_HISTORY_DETAIL.SEVERITY) AS SEVERITY_MAX " +
			"FROM " +
			NC_TASK_HISTORY_DETAIL.TABLE_NAME;

	/**
	 * Ends the severity subquery and joins it with the Oracle (+) outer-join form, so that, as
	 * with STATIC_SQL_PART2, tasks without detail rows are kept.
	 */
	private static final String STATIC_SQL_PART2_ORA = 
			" GROUP BY NC_TASK_HISTORY_DETAIL.TASK_ID ) SEVERITY WHERE " +
			TASKS_DERIVED_TABLE_NAME + ".TASK_ID = SEVERITY.TASKID(+)";
	
	
	/**
	 * Builds the Oracle tail. When the Oracle 10 path is on and the separate builder holds filters
	 * (addEventIDScopeFilter adds one for an event-scoped query), their SQL becomes a WHERE on the
	 * severity subquery, so it aggregates only that task's details. The same params map used for
	 * the derived table receives these filter values.
	 */
	private  String makeOracleQueryWrapperSqlPart(Map<String, Object> params)
	{
		StringBuffer oraWrapperSql = new StringBuffer(STATIC_SQL_PART1_ORA);
		if (useOra10gSQL() && m_Ora10gBuilder != null)
		{
			Iterator<SQLQueryFilter> filterIter = m_Ora10gBuilder.getSelectedFilters().iterator();
			// With no filters the WHERE keyword is skipped, because a bare WHERE before GROUP BY
			// would be invalid SQL.
			if (filterIter.hasNext())
			{
				oraWrapperSql.append(" WHERE ");
				m_Ora10gBuilder.addFilterSql(oraWrapperSql, params);
			}
		}
		oraWrapperSql.append(STATIC_SQL_PART2_ORA);
		return oraWrapperSql.toString();
	}
	
	/** indicates how many columns the result set will contain */
	private int m_rsSize = RS_IDS_ONLY;
	
	
	/** Factory providing the database connections */
	private AbstractFactory m_connectionFactory = null;
	
	/** read-only connection used for the queries **/
	private JDBCConnection m_connection = null;
	
	/** cursor statement **/
	private PreparedStatement m_statement= null;
	
	/**
	 * Cursor of the latest executed query. After executeQuery it holds the main query rows, and it
	 * must be scrollable for numRows and absolute.
	 */
	private ResultSet m_rs = null;

	/**
	 * Supplies scope, filters, sort and sub-sort; query building reads it, and so does readRecord
	 * for every row.
	 */
	private QueryEventSpecification m_queryEventSpec = null;
	
	/**
	 * Builder for the derived table over the queue, state map and ancestor tables; it is reset
	 * between the statistics query and the main query.
	 */
	private SQLQueryBuilder m_builder = null;
	/**
	 * Builder for filters on the history detail table. initQueryBuilder creates it only when
	 * useOra10gSQL is true at that moment; otherwise it stays null.
	 */
	private SQLQueryBuilder m_Ora10gBuilder = null;
	/**
	 * Per-status counts filled by buildStatistics and returned by getStatistics.
	 */
	private QueryStatistics m_queryStatistics = new QueryStatistics();
	
	/** Used to calculate duration */
	private long m_queryTime;
	
	/** storeID to QueryReply Account mappings for users */
	private Map m_knownAccounts = new HashMap();
	
	/** headers used for services call */
	private JobBiBusHeaders m_headers = null;
	
	/**
	 * Set from the database major version in checkAndSetOracle10G; together with m_useOra10gSQL it
	 * turns on the extra filter on the severity subquery.
	 */
	private boolean m_isOra10gDb = false;
	/**
	 * Defaults to true; the oracle.extra.filters property can switch it off in getAdvProp.
	 */
	private boolean m_useOra10gSQL = true;
	/**
	 * Database type given to the constructor; null means getDBType reads it from the SDS
	 * connection properties.
	 */
	private DatabaseType m_databaseType = null;
	
	/**
	 * When set, setQuerySize picks PATHSCOPE, both SQL builders skip setFilters, and the main
	 * query gets no ORDER BY.
	 */
	private boolean m_isInactiveTaskCleanup = false;
	
	public MonitorQueueQuery( QueryEventSpecification specification) throws SQLException
	{
		// Uses the shared open/close connection factory and leaves the database type to be read
		// from properties.
		this(specification,NCConnection.instance().getOpenCloseFactory(), null);
	}
	
	public MonitorQueueQuery(QueryEventSpecification specification, AbstractFactory connectionFactory, DatabaseType type) throws SQLException
	{
		m_connectionFactory = connectionFactory;
		m_databaseType = type;
		// Fixed at construction; readRecord measures task durations against this time, not against
		// the time executeQuery ran.
		m_queryTime = new Date().getTime();
		m_queryEventSpec = specification;
		// Must run before getAdvProp and initQueryBuilder. Opening the connection is what sets
		// m_isOra10gDb on Oracle, and initQueryBuilder creates m_Ora10gBuilder only if
		// useOra10gSQL is already true.
		m_connection = getConnection();
		getAdvProp();
		initQueryBuilder();
		// Seeds zero counts for these three statuses before any statistics query adds to them.
		m_queryStatistics.setCount(TaskStatus.PAUSED,0);
		m_queryStatistics.setCount(TaskStatus.PENDING,0);
		m_queryStatistics.setCount(TaskStatus.RUNNING,0);
	}
	
	
	protected void initQueryBuilder()
	{
		// Declares the three base tables and the joins from the queue's TASK_ID to the state map
		// and the ancestor table.
		m_builder = new SQLQueryBuilder(new String[]{
			NC_TASK_QUEUE.TABLE_NAME,
			NC_TSE_STATE_MAP.TABLE_NAME,
			NC_TASK_ANCESTORS.TABLE_NAME
		});
				
		m_builder.addSupportedJoin(new SQLJoin(
				new SQLTableItem(NC_TASK_QUEUE.TASK_ID),
				new SQLTableItem(NC_TSE_STATE_MAP.TASK_ID)
		));
		
		m_builder.addSupportedJoin(new SQLJoin(
				new SQLTableItem(NC_TASK_QUEUE.TASK_ID),
				new SQLTableItem(NC_TASK_ANCESTORS.TASK_ID)
		));
		
		if (useOra10gSQL())
		{
			m_Ora10gBuilder = new SQLQueryBuilder(new String[]{
					NC_TASK_HISTORY_DETAIL.TABLE_NAME
			});
		}
	}
	
	public void setOra10gDB(boolean isOra10g)
	{
		// Called from checkAndSetOracle10G; initQueryBuilder's choice of builder uses the value
		// this holds at construction.
		m_isOra10gDb = isOra10g;
	}
	
	private void getAdvProp()
	{
		try
		{
			// An absent or blank value keeps the default true. Any other text goes through
			// Boolean.valueOf, so only "true" in any letter case gives true, and "yes", for
			// example, gives false.
			String str = CRNProperties.getInstance().getProperty("oracle.extra.filters");
			if ((str != null) && (str.trim().length() > 0))
			{
				m_useOra10gSQL = Boolean.valueOf(str).booleanValue();
			}
		}
		catch (PropertiesException e)
		{
			// A failed property read is logged at debug level and the default stays in place.
			SDSLogger.getLogger(MonitorCategory.TRACE).debug(e);
		}
	}
	
	public boolean useOra10gSQL()
	{
		// True only on an Oracle database of major version 10 where the property was not set to
		// something other than true.
		return (m_isOra10gDb && m_useOra10gSQL);
	}
	
	
	
	/**
	 * Executes the query.
	 * @throws SQLException 
	 */
	public void executeQuery(JobBiBusHeaders headers) throws SQLException
	{
		// Stored first because setFilters and getAccount pass these headers to the authenticator
		// and content manager calls.
		m_headers = headers;		
		
		// Build the query statistics prior to clearing the SQL Query builder 
		// for the query execution since the WHere clause  changes
		buildStatistics();
		// Closes the statistics cursor before the main query replaces m_rs and m_statement.
		SqlResourceCloser.closeResources(m_rs,m_statement);
		// Clears the statistics columns, filters and grouping, so the main query starts empty;
		// setFilters(true) adds its filters again.
		m_builder.reset();
		if (useOra10gSQL()) 
		{
			m_Ora10gBuilder.reset();
		}
		// determine the query size
		setQuerySize();
		executeQuery();

	}
	
	/**
	 * Determines the result set size from the query scope
	 */
	public void setQuerySize() 
	{
		// An unfiltered cleanup run, a missing scope or a scope with search paths all use
		// PATHSCOPE. Otherwise a parent or restart-parent ID gives CHILDSCOPE and an event or
		// restart-event ID gives EVENTSCOPE; with neither, m_rsSize keeps its current value, which
		// is IDS_ONLY on a new object.
		if (!m_isInactiveTaskCleanup && (m_queryEventSpec.getScope()!=null && m_queryEventSpec.getScope().getSearchPaths()==null)){
			// Parent IDs are checked first, so a scope with both a parent ID and an event ID gets
			// the child layout.
			if (m_queryEventSpec.getScope().getParentEventID() != null || m_queryEventSpec.getScope().getRestartParentEventID() != null){
				m_rsSize = RS_CHILDSCOPE;
			}else if (m_queryEventSpec.getScope().getEventID() != null || m_queryEventSpec.getScope().getRestartEventID()!=null){
				m_rsSize = RS_EVENTSCOPE;
			}
		}else{
			m_rsSize = RS_PATHSCOPE;			
		}
	}
	
	
	public QueryStatistics getStatistics()
	{
		return m_queryStatistics;
	}
	
	/**
	 * Runs the grouped count query and adds each row to m_queryStatistics. Its cursor stays open
	 * in m_rs and m_statement until executeQuery closes them.
	 */
	private void buildStatistics() throws SQLException
	{
		// Query filter params
		HashMap params = new HashMap();
		// Ordered query filter params
		ArrayList orderedParamKeys = new ArrayList();
		// Query execution SQL
		String paramSql = buildStatisticsSql(params, orderedParamKeys);
		m_statement = m_connection.prepareStatement(paramSql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		SQLQueryBuilder.fillPreparedStatementParameters(params, orderedParamKeys, m_statement);
		m_rs = m_statement.executeQuery();
		while(m_rs.next())
		{
			// Columns follow buildStatisticsSql: the count, then the STATUS value and the
			// EXECUTING value of the group.
			int number = m_rs.getInt(1);
			int statusEnum = m_rs.getInt(2);
			int execCount = m_rs.getInt(3);
			
			// Status IDs are stored as small integers; the cast fits TaskStatus.fromId's byte
			// argument.
			TaskStatus taskStatus = TaskStatus.fromId((byte)statusEnum);
			m_queryStatistics.updateCount(taskStatus,number,execCount);
		}
	}
	
	/**
	 * Selects a calculated item on the state map's STATUS plus STATUS and EXECUTING, grouped by
	 * STATUS and EXECUTING, so each row counts one status and executing combination, for example
	 * 3, the PENDING ID, 0. It adds to m_builder without resetting it; executeQuery calls it
	 * before its reset.
	 */
	public String buildStatisticsSql(HashMap params, ArrayList orderedParamKeys)
	{
		// calculated item counting the tasks per status
		SQLTableItem countItem = new SQLCalculatedTableItem(NC_TSE_STATE_MAP.TABLE_NAME,NC_TSE_STATE_MAP.STATUS, 1);
		m_builder.addSelectedItem(countItem);
		m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.STATUS));
		m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.EXECUTING));
		// Do not add filters for inactive task cleanup.  Statistics are needed for all tasks.
		if (!m_isInactiveTaskCleanup)
		{
			// With false, addStatusFilter ignores the requested status, so the counts use the same
			// status set as a query with status ALL.
			setFilters(false);
		}
		m_builder.addGroupBy(new SQLTableItem(NC_TSE_STATE_MAP.STATUS));
		m_builder.addGroupBy(new SQLTableItem(NC_TSE_STATE_MAP.EXECUTING));
		
		String sql = m_builder.getSQL(params);
		// Produces the final statement text and fills orderedParamKeys, which
		// fillPreparedStatementParameters uses to bind the values.
		return SQLQueryBuilder.buildSQLAndCollectParams(sql,params,orderedParamKeys);
	}
	
	/**
	 * Executes underlying query
	 */
	 protected void executeQuery() throws SQLException
	{

		// Query filter params
		HashMap params = new HashMap();
		// Ordered query filter params
		ArrayList orderedParamKeys = new ArrayList();
		// Query execution SQL
		String paramSql = buildExecuteSql(params, orderedParamKeys);
		// Scroll-insensitive and read-only, so numRows can jump to the last row and absolute can
		// move to any position.
		m_statement = m_connection.prepareStatement(paramSql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		SQLQueryBuilder.fillPreparedStatementParameters(params, orderedParamKeys, m_statement);
		m_rs = m_statement.executeQuery();
	}
	 
	 
	/**
	 * Builds the main query. The builder's SELECT DISTINCT over the base tables becomes the
	 * derived table TASKS, an outer SELECT repeats its columns with a TASKS. prefix and adds
	 * SEVERITY_MAX, the database-specific severity join follows, and outside cleanup mode an ORDER
	 * BY on the requested sort column comes last.
	 */
	public String buildExecuteSql(HashMap params,ArrayList orderedParamKeys)
	{
		boolean SORT_BY_SEQ = false;
		// Cases fall through: EVENTSCOPE adds 3 columns and continues into the 2 of CHILDSCOPE,
		// the 9 of PATHSCOPE and the 2 of IDS_ONLY. readRecord reads the columns in exactly this
		// order, so a column added here must be added there at the same position.
		switch(m_rsSize)
		{
		case RS_EVENTSCOPE:
			m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.PARENT_ID));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.SCHEDULE_TRIGGER_NAME));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.SCHEDULE_TYPE));
						
		case RS_CHILDSCOPE:
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.ACTUAL_EXECUTION_TIME));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.ACTUAL_COMPLETION_TIME));

		case RS_PATHSCOPE:
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.PRIORITY));
			m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.EXECUTING));
			m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.STATUS));
			m_builder.addSelectedItem(new SQLTableItem(NC_TSE_STATE_MAP.SEQ));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.ACCOUNT_PATH));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.DATE_ENTERED));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.DISPATCHER_ID));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.PROCESS_ID));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.TENANT_ID));
			// SEQ is selected in every layout except IDS_ONLY, so only those layouts can use it as
			// a tie-breaker in the ORDER BY.
			SORT_BY_SEQ = true;
					
		case RS_IDS_ONLY:
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.TASK_ID));
			m_builder.addSelectedItem(new SQLTableItem(NC_TASK_QUEUE.STOREID));
			break;
		default:
			break;
		}

		// Do not add filters for inactive task cleanup.  Statistics are needed for all tasks.
		if (!m_isInactiveTaskCleanup)
		{
			setFilters(true);
		}
		// A task whose ancestors match several store IDs from the search-path filter would
		// otherwise appear once for each matching ancestor row.
		m_builder.setDistinct(true);
		String sqlDerivedTable = m_builder.getSQL(params);
		StringBuffer buffer= new StringBuffer(SELECT);
		 List selectedItems = m_builder.getSelectedItems();	

		 
		 Iterator  selectedItemsIter = selectedItems.iterator();
		 
		 if (selectedItemsIter.hasNext()) 
		 {
			 // Column names come from the builder's selected items, so the outer list matches the
			 // derived table's columns one for one; only the first is written without a leading
			 // comma.
			 buffer.append("TASKS.");  
			 buffer.append( ((SQLTableItem)selectedItemsIter.next()).getColumnName()+" " );
		 }
		 
		 while (selectedItemsIter.hasNext())
		 {
			 buffer.append(", TASKS.");       
			 buffer.append(((SQLTableItem)selectedItemsIter.next()).getColumnName());
		 }

		 
		buffer.append(", "+ SEVERITY_ITEM);

		buffer.append(" FROM (");
		buffer.append(sqlDerivedTable);
		
		// Oracle gets the comma-join with the (+) form; every other database gets the ANSI LEFT
		// OUTER JOIN form.
		DatabaseType using = getDBType();
		if (!DatabaseType.ORACLE.equals(using))
		{
			buffer.append(STATIC_SQL_PART2);
		}
		else
		{
			buffer.append(makeOracleQueryWrapperSqlPart(params));
		}
		
		// Do not sort for inactive task cleanup.
		if (!m_isInactiveTaskCleanup)
		{
			// The sort column is qualified with the TASKS alias because the ORDER BY applies to
			// the outer query.
			SQLSort sortSQL = getSortSQL(m_queryEventSpec.getSort(), TASKS_DERIVED_TABLE_NAME);
			buffer.append(" ORDER BY ");
			buffer.append(sortSQL.toString());
			if(SORT_BY_SEQ)
			{
				// Breaks ties between rows with equal sort values by the state map sequence.
				buffer.append(", TASKS.SEQ ASC");
			}
		}
		
		String sql = buffer.toString();
		return SQLQueryBuilder.buildSQLAndCollectParams(sql,params,orderedParamKeys);
	}
	
	/**
	 * Builds all the filter terms from the QueryEvenSpecification
	 */
	private void setFilters(boolean filterByStatus)
	{
		// A spec field that is absent adds nothing, and an object class or schedule type of "any"
		// adds nothing either.
		Filters filters = m_queryEventSpec.getFilters();
		if(filters != null) 
		{  
			String objectClass = filters.getObjectClass();
			if( objectClass!=null && !objectClass.equalsIgnoreCase("any"))
			{
				addObjectClassFilter(objectClass);
			}
			ScheduleTypeEnum  scheduleType = filters.getScheduleType();  
			if(scheduleType!=null && !scheduleType.toString().equalsIgnoreCase("any"))
			{
				addScheduleTypeFilter(scheduleType);
			}
			String scheduleTrigger = filters.getScheduleTrigger();
			if(scheduleTrigger!=null)
			{
				addScheduleTriggerFilter(scheduleTrigger);
			}
			PriorityEnum priorityRangeEnum = filters.getPriority();
			if(priorityRangeEnum!=null)
			{
				addPriorityFilter(priorityRangeEnum);
			}
			String dispatcherID = filters.getDispatcherID();
			if(dispatcherID!=null)
			{
				addDispatcherIDFilter(dispatcherID);
			}
			
			String tenantID = filters.getTenantID();
			if (tenantID != null)
			{
				addTenantIDFilters(new String[]{tenantID});
			}

			//Scope has the request IDs that are needed to determine if the filters are for a drilldown or not.
			//If there are no drilldown filters, then only active tasks are shown.
			Scope scope = m_queryEventSpec.getScope();
	
			// Called whenever filters exist, because a missing scope still needs the PARENT_ID IS
			// NULL filter that limits the view to top-level tasks.
			addEventIDScopeFilter(scope);
			
			StatusEnum status = filters.getStatus();	 
			// Called even with a null status, since the default status set depends on the scope.
			addStatusFilter(status, filterByStatus);
			
			String user = filters.getUser();
			if(user!=null)
			{
				addUserFilter(user);
			}
			final SearchPaths searchPaths = scope != null ? scope.getSearchPaths() : null;

			if(searchPaths!=null)
			{
				addAncestorStoreIDsFilter(searchPaths);
			}
			String ownerStoreID = filters.getOwner();

			if(ownerStoreID!=null)
			{
				addOwnerFilter(ownerStoreID);
			}
		}
			
			// Runs whether or not the spec has filters, so the tenant restriction from the
			// caller's identity applies to every filtered query; with no headers the authenticator
			// gets a null bus header.
			IAuthenticator authenticator = AuthenticatorFactory.getInstance();
			BiBusHeader busHeader = m_headers != null ? m_headers.getBiBusHeader() : null;
			try
			{
				UserIdentity userIdentity = authenticator.getUserIdentity(busHeader);
				if (userIdentity.doTenantFiltering())
				{
					addTenantIDFilters(userIdentity.getTenantIDsForFiltering());
				}
			}
			catch (Exception ex)
			{
				// Any failure, including one from getUserIdentity, is logged as an error rather
				// than thrown.
				SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, ex);
				// identity unknown: restrict to tasks that belong to no tenant
				addTenantIDFilters(null);
			}
	}
	
	/**
	 * Returns the number of rows in the underlying query, and then takes RS back to it's initial pointer state
	 */
	public int numRows() throws SQLException
	{
		// Needs the scrollable cursor from executeQuery. On an empty result last() returns false
		// and the count stays 0. beforeFirst restores the start, so with 25 rows this returns 25
		// and the following next() lands on row 1.
		int numRows = 0;
		if (m_rs.last())
		{
			numRows = m_rs.getRow();
		}
		m_rs.beforeFirst();
		return numRows;		
	}
	
	/**
	 * Accesses absolute position in the RS.
	 * @param position
	 */
	public void absolute(int position) throws SQLException
	{
		// Moves the cursor straight to a 1-based row; readRecord then reads that row and reports
		// it as the position.
		m_rs.absolute(position);
	}
	
	/**
	 * Notifies caller that there are more rows to be read
	 */
	public boolean next() throws SQLException
	{
		return m_rs.next();
	}
	 
	/**
	 * Reads AsynchDetailEventRecord from the RS. This should be used incrementally. 
	 * In other words once you set rs.absolute(position), call record.readRecord()
	 */
	public AsynchDetailEventRecord readRecord() throws SQLException
	{
		// Builds one record and its History from the current row, reading columns in the order
		// buildExecuteSql selected them. The switch falls through just as the select list does,
		// ending with TASK_ID and STOREID, and SEVERITY_MAX is read from the next column.
		AsynchDetailEventRecord record = new AsynchDetailEventRecord();
		History history = new History();
		TaskID taskID = null;
		TaskID parentID = null;
		GuidProp storeID=null;
		
		
		
		// Running column index, advanced after each read. For PATHSCOPE, for example, priority is
		// 1 through tenant 9, task ID is 10, store ID is 11 and severity is 12.
		int rsColumn = 1;

		// fill member response based on result set size
		switch(this.m_rsSize)
		{
		case RS_EVENTSCOPE:
			// There are some extra cells to parse in here..
			String idString = m_rs.getString(rsColumn);
			if (idString != null)
			{
				StringProp parentIDProp = new StringProp();
				parentID = new TaskID(idString);
				String parentEventID = parentID.toEventId();
				parentIDProp.setValue(parentEventID);
				history.setOwnerEventID(parentIDProp);
			}
			rsColumn++;			
			
			
			
			String scheduleTrigger = m_rs.getString(rsColumn);
			StringProp trigProp = new StringProp();
			// A null trigger becomes an empty string in the History property but stays null in the
			// record field.
			trigProp.setValue((scheduleTrigger==null)? "" : scheduleTrigger);
			history.setScheduleTriggerName(trigProp);
			record.setScheduleTriggerName(scheduleTrigger);
			rsColumn++;
			
			
			
			String scheduleType = m_rs.getString(rsColumn);
			record.setScheduleType(scheduleType);
			if (scheduleType != null)
			{
				NmtokenProp typeProp = new NmtokenProp();
				typeProp.setValue(scheduleType);
				history.setScheduleType(typeProp);
			}
			rsColumn++;		

		case RS_CHILDSCOPE:
			//read execution time and duration
			long exLong = m_rs.getLong(rsColumn);
			if (exLong != 0)
			{
				Date exDate = new Date(exLong); 
				DateTimeProp exProp = new DateTimeProp();
				exProp.setValue(TimeUtils.dateToUTCJavaCalendar(exDate));
				history.setActualExecutionTime(exProp);
					
				// Time from start to the construction of this object. A start at 400,000 ms with
				// construction at 1,000,000 ms gives 600,000 ms, which is passed to
				// TimeUtils.getXsDuration.
				long duration = m_queryTime - exDate.getTime();
				record.setDuration(TimeUtils.getXsDuration(duration));
			}
			rsColumn++;			
									
			//read endTime
			long compLong = m_rs.getLong(rsColumn);
			// A zero completion time means the task has not finished, so no completion time is
			// set.
			if (compLong != 0)
			{
				Date compDate = new Date(compLong);
				DateTimeProp compProp = new DateTimeProp();
				compProp.setValue(TimeUtils.dateToUTCJavaCalendar(compDate));
				history.setActualCompletionTime(compProp);			
			}
			rsColumn++;							
		case RS_PATHSCOPE:	

			// priority is first column if not using scoped by event.
			int priority = m_rs.getInt(rsColumn); 
			record.setPriority(priority);
			rsColumn++;
					
			// executing is second column. 
			int executing = m_rs.getInt(rsColumn);
			rsColumn++;
			
			int status = m_rs.getInt(rsColumn);
			
			TaskStatus  taskStatus = TaskStatus.fromId((byte)status);
			taskStatus = TaskStateRecord.getActualStatus(taskStatus, executing);
			// The internal status is mapped to an event status, whose name is set on both the
			// History and the record.
			String eventStatusName = TaskStatus.mapStatus(taskStatus).statusName();
					
			NmtokenProp statusProp = new NmtokenProp();
			statusProp.setValue(eventStatusName);
			history.setStatus(statusProp);
			record.setStatus(eventStatusName);
			rsColumn++;
			
			rsColumn++; /* we don't care the SEQ */
			
			String accountPath = m_rs.getString(rsColumn);
			// Account paths are trimmed before lookup, so a padded value and an unpadded value
			// share one cache entry.
			accountPath = (accountPath == null) ? null : accountPath.trim();
			record.setUser((new BaseClass[]{getAccount(accountPath)}));
			rsColumn++;
			// Converted like the execution time, but without a zero check.
			Date qDate = new Date(m_rs.getLong(rsColumn));
			DateTimeProp reqProp = new DateTimeProp();
			reqProp.setValue(TimeUtils.dateToUTCJavaCalendar(qDate));
			record.setRequestedStartTime(TimeUtils.dateToUTCJavaCalendar(qDate));	
			//all records have dateEntered, so regardless of query team, we'll be assigning one.	
			history.setRequestedExecutionTime(reqProp);
			rsColumn++;
			String dispatcherID = m_rs.getString(rsColumn);
			GuidProp dispProp = new GuidProp();
			// A null dispatcher ID becomes an empty Guid value rather than a null property.
			dispProp.setValue(new Guid(dispatcherID == null ? "" : dispatcherID));
			history.setDispatcherID(dispProp);
			rsColumn++;
			int processID = m_rs.getInt(rsColumn);
			record.setProcessID(processID);
			rsColumn++;
			String tenantID = m_rs.getString(rsColumn);
			record.setTenantID(tenantID);
			rsColumn++;
		case RS_IDS_ONLY:
			// Every one of the four layouts falls through to here, so taskID and storeID are set
			// for each of them.
			taskID = new TaskID(m_rs.getString(rsColumn));
			String eventID = taskID.toEventId();
			StringProp idProp = new StringProp();
			idProp.setValue(eventID);
			history.setEventID(idProp);
			record.setEventID(eventID);
			rsColumn++;
					
			
			Guid guid = new Guid();
			guid.set_value(m_rs.getString(rsColumn));
			storeID = new GuidProp();	
			storeID.setValue(guid);
			rsColumn++;
			break;
		default:
			break;
		}
				
		// The outer-joined SEVERITY_MAX; a task with no detail rows reads as 0 here.
		int severity = m_rs.getInt(rsColumn);
		SeverityEnumProp sevProp = new SeverityEnumProp();
		sevProp.setValue(TaskHistoryDetailRecord.getSeverityEnum(severity));
		history.setMaximumDetailSeverity(sevProp);
			
		// The row number becomes the runnable's position, so a caller can return to the same row
		// with absolute.
		int position = m_rs.getRow();
		NonNegativeIntegerProp p = new NonNegativeIntegerProp();
		p.setValue(new BigInteger (new Integer(position).toString()));
		// The Nil carries only the task's store ID and its position.
		BaseClass runnable = new Nil();
		runnable.setStoreID(storeID);
		runnable.setPosition(p);
		record.setRunnable(new BaseClass[]{runnable});
		record.setHistory(new History[]{history});
		// The detail severity filter is optional; a missing filters block gives null, which
		// getSevProp maps to a null property.
		DetailSeverityEnum detailFilter =  m_queryEventSpec.getFilters() != null ? m_queryEventSpec.getFilters().getDetailSeverity() : null;
		SeverityEnumProp sevProp2 = getSevProp(detailFilter);
		
		// Check for detailTime sorting
		SubSort subSort = m_queryEventSpec.getSubSort();
		// Stays null unless the sub-sort asks for detail time; a null order or any order other
		// than descending sorts ascending.
		TaskHistoryDetailRecord.DetailTimeSorter detailTimeSorter = null;
		if (subSort != null)
		{
			SubSortEnum sortEnum = subSort.getSortItem();
			if (sortEnum != null && sortEnum.equals(SubSortEnum.HISTORYDETAILS_DETAILTIME))
			{
				OrderEnum orderEnum = subSort.getOrder();
				// Devault if null is sort ascending
				if (orderEnum != null && orderEnum.equals(OrderEnum.DESCENDING))
				{
					// Sort descending
					detailTimeSorter = new TaskHistoryDetailRecord.DetailTimeSorter(false);
				}
				else
				{
					// Sort ascending
					detailTimeSorter = new TaskHistoryDetailRecord.DetailTimeSorter(true);
				}
			}
		}
		
		// Details are only read for event and child scope queries.
		if (m_rsSize == RS_EVENTSCOPE)
		{
			// Only event scope and child scope read details, one query per row. A
			// TaskPersistLayerException leaves the record without details instead of failing the
			// row.
			try
			{
				TaskHistoryDetailRecord detailRetriever = new TaskHistoryDetailRecord(taskID, detailTimeSorter);
				BaseHistoryDetail[] details	= detailRetriever.readAll(sevProp2);
				record.setHistoryDetails(details);
			}
			catch(TaskPersistLayerException ex)
			{
			}
		}
		else if (m_rsSize == RS_CHILDSCOPE)
		{
			try
			{
				// Unlike event scope, child scope also passes HistoryDetailReportService.class to
				// readAll.
				TaskHistoryDetailRecord detailRetriever = new TaskHistoryDetailRecord(taskID, detailTimeSorter);
				BaseHistoryDetail[] details	= detailRetriever.readAll(sevProp2, HistoryDetailReportService.class);
				record.setHistoryDetails(details);
			}
			catch(TaskPersistLayerException ex)
			{
			}
		}
		return record;
	}
		
	
	/**
	 * Maps the detail severity filter to a severity property.
	 * @param detailFilter
	 * @return the severity property, or null if the filter does not map
	 */
	private SeverityEnumProp getSevProp(DetailSeverityEnum detailFilter)
	{
		// Maps the five spec levels one to one onto SeverityEnum; null or any other value gives a
		// null property.
		SeverityEnum severity = null;
		if(DetailSeverityEnum.DEBUG.equals(detailFilter))
		{
			severity = SeverityEnum.debug;
		}
		else if(DetailSeverityEnum.INFO.equals(detailFilter))
		{
			severity = SeverityEnum.info;
		}
		else if(DetailSeverityEnum.WARN.equals(detailFilter))
		{
			severity = SeverityEnum.warn;
		}
		else if(DetailSeverityEnum.ERROR.equals(detailFilter))
		{
			severity = SeverityEnum.error;
		}
		else if(DetailSeverityEnum.FATAL.equals(detailFilter))
		{
			severity = SeverityEnum.fatal;
		}
		
		SeverityEnumProp sevProp = null;
		if( severity!=null)
		{
			sevProp = new SeverityEnumProp();
			sevProp.setValue(severity);
		}
		return sevProp;
	}
	
	/**
	 * Returns an Account QueryReply qiven and account store ID or search path
	 * @param accountPath the account search path or store ID.
	 * @return s Account
	 */
	private Account getAccount(String accountPath)
	{
		// Checks m_knownAccounts first. On a miss it queries the content manager for default name,
		// user name, search path and store ID, then caches the reply. A null path is also a usable
		// HashMap key.
		Account account = (Account)m_knownAccounts.get(accountPath);
		if (account != null)
		{
			return account;
		}else{
			QueryRequest userDetailRequest = new QueryRequest();
			userDetailRequest.setSearch(accountPath);
			userDetailRequest.setProperties(new PropEnum[]{
				PropEnum.defaultName,PropEnum.userName,
				PropEnum.searchPath,PropEnum.storeID});
			userDetailRequest.setOptions(null);
			userDetailRequest.setSortBy(null);
			ContentManagerServiceClientPort contentManager = null;
			try
			{
				contentManager = Client.instance().getContentManagerServiceClient(m_headers);
				// The reply is cast to Account, so the service must answer this request with an
				// Account.
				account = (Account)contentManager.query(userDetailRequest);
				m_knownAccounts.put(accountPath,account);
			}
			catch (SDKClientException e)
			{
				// Both failure paths return null without caching, so the next call for the same
				// path queries again.
				return account;
			} 
			catch (EMFSecurityException e)
			{
				return account;
			}
			finally
			{
				// The port is closed on every path, including the returns in the catch blocks.
				if (contentManager != null)
				{
					contentManager.close();
				}
			}
		}
		return account;
	}
	

	/**
	 * Creates the Object Class filtering of the records
	 * @param objectClass
	 */
	private void addObjectClassFilter(String objectClass)
	{
		// object class is not mapped to DB if 'any' it is not specified
		if(objectClass.equalsIgnoreCase("any")){	
			return;
		}

		// Matches OBJECT_CLASS exactly; "any" in any letter case was already turned away above.
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.OBJECT_CLASS), objectClass, SQLQueryOperatorFilter.FilterOperator.EQUALS));		
	}
	
	/**
	 * Creates the Schedule Type filtering of the records
	 * @param scheduleType
	 */
	private void addScheduleTypeFilter(ScheduleTypeEnum scheduleType)
	{
		// The enum's string form is compared to SCHEDULE_TYPE.
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.SCHEDULE_TYPE), scheduleType.toString(), SQLQueryOperatorFilter.FilterOperator.EQUALS));		
	}

	
	/**
	 * Creates the Scheldule Trigger filtering of the records
	 * @param scheduleTrigger
	 */
	private void addScheduleTriggerFilter(String scheduleTrigger)
	{
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.SCHEDULE_TRIGGER_NAME), scheduleTrigger, SQLQueryOperatorFilter.FilterOperator.EQUALS));		
	}
	
	
	/**
	 * Creates the priority valuating of the records
	 * @param priorityRangeEnum
	 */
	private void addPriorityFilter(PriorityEnum priorityRangeEnum)
	{
		// ANY means no priority restriction.
		if (priorityRangeEnum == null || priorityRangeEnum.equals(PriorityEnum.ANY))
		{
			return;
		}
		try
		{
			// The enum's string is parsed as an integer, so "3" filters PRIORITY = 3; a value that
			// does not parse throws, and no filter is added.
			m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.PRIORITY), new Integer(priorityRangeEnum.toString()) , SQLQueryOperatorFilter.FilterOperator.EQUALS));
		}
		catch(Exception e)
		{	
			return;
		}
				
	}
	
	/**
	 * Creates the Dispatcher ID filtering of the records
	 * @param dispatcherID
	 */
	private void addDispatcherIDFilter(String dispatcherID)
	{
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.DISPATCHER_ID), dispatcherID, SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}
	
	
	/**
	 * Creates the PARENT_ID filtering of the records
	 * @param scope
	 */
	private void addEventIDScopeFilter(Scope scope)
	{
		//Special case, if there's no scope, then an empty filter (parent_id is null) will be used to only show active tasks
		if (scope == null)
		{
			m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.PARENT_ID), SQLQueryOperatorFilter.FilterOperator.IS_NULL));
		}
		else
		{
			// Parent IDs take precedence over event IDs, and each plain ID over its restart
			// counterpart. TaskID.fromEventId converts the chosen event ID to the stored task ID
			// form.
			String parentID = (scope.getParentEventID()==null ? scope.getRestartParentEventID() : scope.getParentEventID());
			String eventID = (scope.getEventID()==null ? scope.getRestartEventID() : scope.getEventID());
			if (parentID != null)
			{
				m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.PARENT_ID), TaskID.fromEventId(parentID).toString(), SQLQueryOperatorFilter.FilterOperator.EQUALS));
			}
			else if (eventID != null)
			{
				// Narrows the query to the one task.
				m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.TASK_ID), TaskID.fromEventId(eventID).toString(), SQLQueryOperatorFilter.FilterOperator.EQUALS));
				if (useOra10gSQL())
				{
					// Also narrows the Oracle severity subquery to that task's detail rows.
					m_Ora10gBuilder.addFilter(new SQLQueryOperatorFilter(
							new SQLTableItem(NC_TASK_HISTORY_DETAIL.TASK_ID),
							TaskID.fromEventId(eventID).toString(),
							SQLQueryOperatorFilter.FilterOperator.EQUALS));
				}
			}
			else
			{
				// A scope with only search paths, or with no ID at all, still shows only top-level
				// tasks.
				m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.PARENT_ID),SQLQueryOperatorFilter.FilterOperator.IS_NULL));
			}
		}
	}
	
	
	/**
	 * This function gets the list of storeIDs (filters) which were used at the run time
	 * @param pathRequests List of QueryRequests
	 * @return List of Strings representing storeIDs 
	 */
	public List<String> getStoreIdsForSearchPaths(List<QueryRequest> pathRequests)
	{
		// Resolves all requests in one queryMultiple call and keeps the store ID of the first
		// result of each reply. Replies with no result or no store ID are skipped, so the list can
		// be shorter than the requests. A client or security failure gives an empty list.
		QueryReply[] pathReplies = null;
		ContentManagerServiceClientPort contentManager = null;
		try
		{
			contentManager = Client.instance().getContentManagerServiceClient(m_headers);
			pathReplies = contentManager.queryMultiple(pathRequests.toArray(new QueryRequest[pathRequests.size()]));
		}
		catch (SDKClientException e)
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(e);
			return Collections.EMPTY_LIST;
		}
		catch (EMFSecurityException e)
		{
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(e);
			return Collections.EMPTY_LIST;
		}
		finally{
			if(contentManager != null)
				contentManager.close();
		}

		List<String> storeIDsList = new ArrayList<String>();
		for(int i=0;i<pathReplies.length;i++)
		{
			if(pathReplies[i].getQueryResult()!=null && pathReplies[i].getQueryResult().length>0)
			{
				BaseClass task = pathReplies[i].getQueryResult()[0];
				if(task.getStoreID()!=null && task.getStoreID().getValue()!=null)
				{
					String storeID = task.getStoreID().getValue().get_value();
					if(storeID!=null)
					{
						storeIDsList.add(storeID);
					}
				}
			}
		}
		return storeIDsList;
	}
	
	
	/**
	 * Creates the ancestor store ID filtering of the records
	 * @param searchPaths
	 */
	private void addAncestorStoreIDsFilter(SearchPaths searchPaths)
	{
		// Null entries are dropped. If none are left, or none resolve to a store ID, no ancestor
		// filter is added and the query is not narrowed by search path.
		List<String> searchPathsList = new ArrayList<String>();
		for(int i=0;i<searchPaths.getSearchPath().length;i++)
		{
			if( searchPaths.getSearchPath(i) != null)
			{
				searchPathsList.add(searchPaths.getSearchPath(i));
			}
		}
		if(searchPathsList.size() == 0)
		{
			return;
		}
	
		
	    List<QueryRequest> pathRequests = new ArrayList<QueryRequest>();
		Iterator<String> iter = searchPathsList.iterator();
		while (iter.hasNext())
		{
			QueryRequest request = new QueryRequest();
			request.setSearch((String)iter.next());
			// Each lookup needs only the store ID property.
			request.setProperties(new PropEnum[]{PropEnum.storeID});
			pathRequests.add(request);
		}
	
		List<String> storeIDsList = getStoreIdsForSearchPaths(pathRequests); 
		if(storeIDsList.size() == 0)
		{
			return;
		}
	    
		String[] storeIDStrings = new String[storeIDsList.size()];
		storeIDsList.toArray(storeIDStrings);

		SQLTableItem ancestorsStoreIDTableItem = new SQLTableItem(NC_TASK_ANCESTORS.ANCESTOR_STORE_ID);
		// Keeps tasks that have any of the resolved store IDs among their ancestors; the DISTINCT
		// in buildExecuteSql collapses the repeated rows this join can produce.
		m_builder.addFilter(new SQLQueryOperatorFilter(ancestorsStoreIDTableItem, storeIDStrings, SQLQueryOperatorFilter.FilterOperator.IN));
	}

	
	/**
	 * Creates the status filter 
	 * @param status
	 * @param includeStatusFilter
	 */
	private void addStatusFilter(StatusEnum status,boolean includeStatusFilter)
	{
		SQLTableItem tseStatusTableItem = new SQLTableItem(NC_TSE_STATE_MAP.STATUS);
		// With no specific status, with ALL, or for the statistics call, the status set depends on
		// the scope. A missing scope or a search-path scope keeps the six active statuses, and a
		// restart scope keeps failed, purged and terminated. An event or parent scope without
		// restart IDs adds no status filter.
		if (status == null || status.equals(StatusEnum.ALL) || !includeStatusFilter)
		{
			if(m_queryEventSpec.getScope()==null  || m_queryEventSpec.getScope().getSearchPaths() != null)
			{
				m_builder.addFilter(new SQLQueryOperatorFilter(tseStatusTableItem, 
						new Object[]{	
								new Integer(TaskStatus.PENDING.getId()),
								new Integer(TaskStatus.READY.getId()),
								new Integer(TaskStatus.ALLOCATED.getId()),
								new Integer(TaskStatus.RUNNING.getId()),
								new Integer(TaskStatus.PAUSED.getId()),
								new Integer(TaskStatus.INACTIVE.getId())
						}, SQLQueryOperatorFilter.FilterOperator.IN));
			}
			if(m_queryEventSpec.getScope()!=null && (m_queryEventSpec.getScope().getRestartEventID()!=null || m_queryEventSpec.getScope().getRestartParentEventID() != null))
			{
				m_builder.addFilter(new SQLQueryOperatorFilter(tseStatusTableItem, 
						new Object[]{	new Integer(TaskStatus.FAILED.getId()),
							new Integer(TaskStatus.PURGED.getId()),
							new Integer(TaskStatus.TERMINATED.getId())
					}, SQLQueryOperatorFilter.FilterOperator.IN));
			}
		}
		else // status != null && not ALL
		{	
			// The view's pending means RUNNING, PENDING or READY with EXECUTING equal to 0, while
			// its executing means RUNNING with EXECUTING above 0, so the two sets never overlap.
			if (status.equals(StatusEnum.PENDING))
			{
				m_builder.addFilter(new SQLQueryOperatorFilter(tseStatusTableItem, 
					new Object[]{	new Integer(TaskStatus.RUNNING.getId()),
									new Integer(TaskStatus.PENDING.getId()),
									new Integer(TaskStatus.READY.getId())}, 
					SQLQueryOperatorFilter.FilterOperator.IN));
				
				SQLTableItem tseExecTableItem = new SQLTableItem(NC_TSE_STATE_MAP.EXECUTING);
				m_builder.addFilter(new SQLQueryOperatorFilter(tseExecTableItem, new Object[]{ new Integer(0) },  SQLQueryOperatorFilter.FilterOperator.EQUALS));
			}
			else if (status.equals(StatusEnum.EXECUTING))
			{
				Integer id = new Integer(TaskStatus.RUNNING.getId());
				m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.STATUS), id, SQLQueryOperatorFilter.FilterOperator.EQUALS));

				SQLTableItem tseExecTableItem = new SQLTableItem(NC_TSE_STATE_MAP.EXECUTING);
				m_builder.addFilter(new SQLQueryOperatorFilter(tseExecTableItem, new Object[]{ new Integer(0) },  SQLQueryOperatorFilter.FilterOperator.GREATER_THAN));
			}
			else
			{
				// The remaining statuses map one to one, with SUCCEEDED mapped to COMPLETED and
				// SUSPENDED to PAUSED; an unmapped status adds no filter.
				Integer id = null;
				if (status.equals(StatusEnum.CANCELLED))
				{
					id = new Integer(TaskStatus.CANCELLED.getId());
				}
				else if (status.equals(StatusEnum.FAILED))
				{
					id = new Integer(TaskStatus.FAILED.getId());
				}
				else if (status.equals(StatusEnum.PURGED))
				{
					id = new Integer(TaskStatus.PURGED.getId());
				}
				else if (status.equals(StatusEnum.SUCCEEDED))
				{
					id = new Integer(TaskStatus.COMPLETED.getId());
				}
				else if (status.equals(StatusEnum.SUSPENDED))
				{
					id = new Integer(TaskStatus.PAUSED.getId());
				}
				else if (status.equals(StatusEnum.TERMINATED))
				{
					id = new Integer(TaskStatus.TERMINATED.getId());
				}
				else if (status.equals(StatusEnum.INACTIVE))
				{
					id = new Integer(TaskStatus.INACTIVE.getId());
				}
				
                //Add the filter if the status mapped
                if(id != null)
                {
                    m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TSE_STATE_MAP.STATUS), id, SQLQueryOperatorFilter.FilterOperator.EQUALS));
                }
			}
		}
	}
	
	
	/**
	 * Creates the User string filtering of the records
	 * @param user
	 */
	private void addUserFilter(String user)
	{
		// The user is taken as a store ID and resolved to the account's search path. If the lookup
		// fails, the filter compares ACCOUNT_PATH with an empty string.
		Account account = getAccount("storeID('" + user + "')");
		String camID = "";
		if (account != null)
		{
			camID = account.getSearchPath().getValue();
		}
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.ACCOUNT_PATH), 
				camID, SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}
	
	/**
	 * Creates the tasks owner store ID filtering of the records
	 * @param owner
	 */
	private void addOwnerFilter(String owner)
	{
		// Matches OWNER_STOREID exactly against the given store ID.
		m_builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.OWNER_STOREID), owner, SQLQueryOperatorFilter.FilterOperator.EQUALS));
	}
	
	private void addTenantIDFilters(String[] tenantIDs)
	{
		// Starts from TENANT_ID = '' OR TENANT_ID IS NULL, so tasks without a tenant always pass,
		// then ORs in each non-empty ID. For example {"a", "", "b"} gives ((empty OR null) OR a)
		// OR b, and a null array keeps only the tenant-less condition. Each call adds a separate
		// filter to the builder.
		SQLOrQueryFilter sqlOrQueryFilter = new SQLOrQueryFilter(
				new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.TENANT_ID), "", SQLQueryOperatorFilter.FilterOperator.EQUALS),
				new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.TENANT_ID), SQLQueryOperatorFilter.FilterOperator.IS_NULL));
		if (tenantIDs != null)
		{
			for (String tenantID : tenantIDs)
			{
				if (tenantID != null && tenantID.length() > 0)
				{
					sqlOrQueryFilter = new SQLOrQueryFilter(
							sqlOrQueryFilter,
							new SQLQueryOperatorFilter(new SQLTableItem(NC_TASK_QUEUE.TENANT_ID), tenantID, SQLQueryOperatorFilter.FilterOperator.EQUALS));
				}
			}
		}
		m_builder.addFilter(sqlOrQueryFilter);
	}
	
	/**
	 * Creates a sortSQL clause from an eventSpec query
	 * @param sort the sort parameter from a eventSpec
	 * @return sortSQL clause
	 */
	private SQLSort getSortSQL(Sort sort, String tableAlias)
	{
		// With no sort, the order is DATE_ENTERED ascending. Otherwise the order and the sort item
		// are matched by their string forms: startTime, status, scheduleType and priority map to
		// DATE_ENTERED, STATUS, SCHEDULE_TYPE and PRIORITY.
		SQLTableItem sortColumn = null;
		SQLSort.SortDirection direction = null;
		
		if(sort==null){
			sortColumn = new SQLTableItem(NC_TASK_QUEUE.DATE_ENTERED);
			direction = SQLSort.SortDirection.ASCENDING;
		}
		else{
			OrderEnum order= sort.getOrder();
			SortEnum sortItem = sort.getSortItem();
			if (order.toString().equals("ascending"))
			{
				direction = SQLSort.SortDirection.ASCENDING;
			}
			else if (order.toString().equals("descending"))
			{ 
				direction = SQLSort.SortDirection.DESCENDING;
			}
		
			if (sortItem.toString().equals("startTime"))
			{
				sortColumn = new SQLTableItem(NC_TASK_QUEUE.DATE_ENTERED);
			}
			else if (sortItem.toString().equals("status"))
			{
				sortColumn = new SQLTableItem(NC_TSE_STATE_MAP.STATUS);
			}
			else if (sortItem.toString().equals("scheduleType"))
			{
				sortColumn = new SQLTableItem(NC_TASK_QUEUE.SCHEDULE_TYPE);
			}
			else if (sortItem.toString().equals("priority"))
			{
				sortColumn = new SQLTableItem(NC_TASK_QUEUE.PRIORITY);
			}
		}
		// Replaces the table part with the alias, so the column is named through TASKS as the
		// outer query requires.
		sortColumn.setTableName(tableAlias);
		return new SQLSort(sortColumn, direction);
	}
	
	public void close()
	{
		// Closes the cursor and the statement, then rolls back and releases the connection through
		// closeConnection.
		SqlResourceCloser.closeResources(m_rs,m_statement);
		closeConnection(m_connection);
	}

	
	/**
	 * Gets JDBCConnection from the m_connectionFactory, with common connection settings.
	 * @return JDBCConnection
	 * @throws SQLException
	 */
	public JDBCConnection getConnection() throws SQLException	
	{
		// Turns off auto-commit except on Sybase, so closeConnection's rollback has a transaction
		// to end; on Oracle it also records whether the server is major version 10.
		JDBCConnection conn = m_connectionFactory.createReadOnlyConnection();
		DatabaseType using = getDBType();
		// auto commit is not changed for Sybase
		if( !DatabaseType.SYBASE.equals(using))
		{
			conn.setAutoCommit(false);
		}
		if( DatabaseType.ORACLE.equals(using) )
		{
			checkAndSetOracle10G(conn);
		}

		return conn;
	}
	
	/**
	 * Updates the flag for Oracle 10g masquerade
	 * @param conn
	 */
	public void checkAndSetOracle10G(Connection conn)
	{
		try
		{
			// A readable version other than 10 sets the flag false; any failure reading the
			// metadata leaves it as it was, false by default.
			DatabaseMetaData dbmd = conn.getMetaData();
			int dbMajorVersion = dbmd.getDatabaseMajorVersion();
			setOra10gDB(dbMajorVersion == 10);
		}
		catch (Throwable t)
		{
			// ignored - the flag stays unchanged
		}
	}

	
	/**
	 * Closes a connection. To be called explicitly.
	 * @param conn the connection to close
	 */
	public void closeConnection(JDBCConnection conn)
	{
		// A null connection is ignored. Except on Sybase, the connection is rolled back first with
		// any error ignored, then handed back to the factory; a release failure is logged as a
		// warning rather than thrown.
		if(conn == null)
		{
			return;
		}
		
		DatabaseType using = getDBType();
		// no rollback for Sybase
		if( !DatabaseType.SYBASE.equals(using))
		{
			try
			{
				// release any underlying lock  == rollback
				// throws if somethings is wrong
				conn.rollback();
			}
			catch (SQLException e)
			{
			}
		}		
		
		try
		{
			m_connectionFactory.releaseConnection(conn);
		}
		catch (SQLException ex)
		{
			SDSLogger.getLogger(MonitorCategory.TRACE).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new String[]{"Unable to release connection: " + ex.getMessage()} );
		}
	}
	
	protected DatabaseType getDBType()
	{
		// The constructor's type wins; otherwise the SDS JDBC properties decide.
		if (m_databaseType != null)
		{
			return m_databaseType;
		}
		return JDBCConnectionProperties.instance("SDS").getDBType();
	}
	
	
	/**
	 * Struct used to store temporary data.
	 */
	static class MiniDataStruct
	{
		/**
		 * Pairs a task ID with its store ID string.
		 */
		public TaskID m_taskID; 
		public String m_storeID;
		
		public MiniDataStruct(TaskID taskID, String storeID)
		{
			this.m_taskID = taskID;
			this.m_storeID = storeID;
		}
	}
	
	public ResultSet getResultSet()
	{
		// Exposes the current cursor, whose columns follow the layout in m_rsSize.
		return m_rs;
	}

	/**
	 * Sets the flag which will indicate that we are querying for purge inactive tasks.  In this
	 * case, do not do filtering or build the statistics or sort the results.  Just get the records.
	 */
	public void setInactiveTaskCleanupFlag(boolean flag)
	{
		// Takes effect at the next executeQuery, where setQuerySize then chooses PATHSCOPE.
		m_isInactiveTaskCleanup = flag;
	}
}
