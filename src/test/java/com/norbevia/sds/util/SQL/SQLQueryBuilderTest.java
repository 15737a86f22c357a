/*
 * Checks the SQL text that SQLQueryBuilder writes. Each test builds a builder over three monitor
 * tables, whose two declared joins link the queue to the others on TASK_ID. Tests then add
 * selections, filters, sorts or groups and compare the result. For parameterized queries,
 * getSQL(params) records the filter values in the map. buildSQLAndCollectParams then returns SQL
 * with ? markers and lists the map keys in marker order. prepared() appends the bound values, so
 * text and binding order are checked together. The last test runs such a statement on an in-memory
 * H2 database in DB2 mode.
 */
package com.norbevia.sds.util.SQL;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The SQL the builder writes and the values it binds, in order.
 */
public class SQLQueryBuilderTest
{
	/**
	 * Short table names, used to build column names and matched against the full names in the
	 * expected SQL.
	 */
	private static final String Q = "NC_TASK_QUEUE";
	private static final String S = "NC_TSE_STATE_MAP";
	private static final String A = "NC_TASK_ANCESTOR_STOREIDS";

	/** The builder of the monitor query: queue, state map and ancestors. */
	private static SQLQueryBuilder monitorBuilder()
	{
		// Joins are declared Q–S and Q–A only, with none between S and A. Reaching A from S
		// therefore has to pass through Q.
		SQLQueryBuilder builder = new SQLQueryBuilder(new String[] { Q, S, A });
		builder.addSupportedJoin(new SQLJoin(new SQLTableItem(Q + ".TASK_ID"), new SQLTableItem(S + ".TASK_ID")));
		builder.addSupportedJoin(new SQLJoin(new SQLTableItem(Q + ".TASK_ID"), new SQLTableItem(A + ".TASK_ID")));
		return builder;
	}

	/** The SQL to prepare and, appended, the values bound to its markers. */
	private static String prepared(SQLQueryBuilder builder)
	{
		Map<String, Object> params = new HashMap<String, Object>();
		List<String> keys = new ArrayList<String>();
		// keys gets one entry per ? marker in order, and the loop below reads the values in that
		// order.
		String sql = SQLQueryBuilder.buildSQLAndCollectParams(builder.getSQL(params), params, keys);
		List<Object> values = new ArrayList<Object>();
		for (String key : keys)
		{
			values.add(params.get(key));
		}
		// For example, "... = ? [jobDefinition]". List.toString prints the values in brackets,
		// separated by commas.
		return sql + " " + values;
	}

	@Nested
	class Filters
	{
		@Test
		public void operatorsAreAndedAndBoundInOrder()
		{
			SQLQueryBuilder builder = monitorBuilder();
			builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			// Filters are ANDed in the order added. IS_NULL binds nothing, and the one-element
			// Object[] for GREATER_THAN binds its single value, 0.
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".OBJECT_CLASS"), "jobDefinition",
					SQLQueryOperatorFilter.FilterOperator.EQUALS));
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".DATE_ENTERED"), Long.valueOf(500L),
					SQLQueryOperatorFilter.FilterOperator.LESS_THAN_OR_EQUAL));
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".PRIORITY"), new Object[] { Integer.valueOf(0) },
					SQLQueryOperatorFilter.FilterOperator.GREATER_THAN));
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".TENANT_ID"),
					SQLQueryOperatorFilter.FilterOperator.IS_NULL));
			assertEquals("SELECT NC_TASK_QUEUE.TASK_ID FROM NC_TASK_QUEUE WHERE NC_TASK_QUEUE.OBJECT_CLASS = ?"
					+ " AND NC_TASK_QUEUE.DATE_ENTERED <= ? AND NC_TASK_QUEUE.PRIORITY > ? AND NC_TASK_QUEUE.TENANT_ID IS NULL"
					+ " [jobDefinition, 500, 0]", prepared(builder));
		}

		@Test
		public void inTakesEveryValue()
		{
			SQLQueryBuilder builder = monitorBuilder();
			builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			// IN writes one marker per array element and binds the elements in array order.
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".STOREID"), new String[] { "a", "b", "c" },
					SQLQueryOperatorFilter.FilterOperator.IN));
			assertEquals("SELECT NC_TASK_QUEUE.TASK_ID FROM NC_TASK_QUEUE WHERE NC_TASK_QUEUE.STOREID IN (?, ?, ?) [a, b, c]",
					prepared(builder));
		}

		@Test
		public void orGroupsNest()
		{
			SQLTableItem tenant = new SQLTableItem(Q + ".TENANT_ID");
			// The empty-string value is still bound, which shows as the blank between commas in
			// "[3, , t1]".
			SQLQueryFilter filter = new SQLOrQueryFilter(
					new SQLQueryOperatorFilter(tenant, "", SQLQueryOperatorFilter.FilterOperator.EQUALS),
					new SQLQueryOperatorFilter(tenant, SQLQueryOperatorFilter.FilterOperator.IS_NULL));
			// An OR group inside another stays in its own parentheses.
			filter = new SQLOrQueryFilter(filter, new SQLQueryOperatorFilter(tenant, "t1", SQLQueryOperatorFilter.FilterOperator.EQUALS));
			SQLQueryBuilder builder = monitorBuilder();
			builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".PRIORITY"), 3, SQLQueryOperatorFilter.FilterOperator.EQUALS));
			// The OR group comes after the plain filters, wrapped in parentheses and ANDed to
			// them.
			builder.addOrFilter((SQLOrQueryFilter) filter);
			assertEquals("SELECT NC_TASK_QUEUE.TASK_ID FROM NC_TASK_QUEUE WHERE NC_TASK_QUEUE.PRIORITY = ?"
					+ " AND ((NC_TASK_QUEUE.TENANT_ID = ? OR NC_TASK_QUEUE.TENANT_ID IS NULL) OR NC_TASK_QUEUE.TENANT_ID = ?)"
					+ " [3, , t1]", prepared(builder));
		}
	}

	@Nested
	class Joins
	{
		@Test
		public void onlyTheTablesNamedAreJoinedFromTheFirstSelectedOne()
		{
			SQLQueryBuilder builder = monitorBuilder();
			// The first selected item's table, S, becomes the FROM table. The filter on Q adds a
			// join to Q, and A is not joined because nothing names it.
			builder.addSelectedItem(new SQLTableItem(S + ".STATUS"));
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".OWNER_STOREID"), "o",
					SQLQueryOperatorFilter.FilterOperator.EQUALS));
			assertEquals("SELECT NC_TSE_STATE_MAP.STATUS FROM NC_TSE_STATE_MAP"
					+ " LEFT OUTER JOIN NC_TASK_QUEUE ON NC_TASK_QUEUE.TASK_ID = NC_TSE_STATE_MAP.TASK_ID"
					+ " WHERE NC_TASK_QUEUE.OWNER_STOREID = ? [o]", prepared(builder));
		}

		@Test
		public void tablesOnTheWayAreJoinedToo()
		{
			SQLQueryBuilder builder = monitorBuilder();
			builder.addSelectedItem(new SQLTableItem(S + ".STATUS"));
			// The filter on A needs the path S to Q to A, so both joins are written in that order,
			// each with its ON clause as declared.
			builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(A + ".ANCESTOR_STORE_ID"), new String[] { "f" },
					SQLQueryOperatorFilter.FilterOperator.IN));
			assertEquals("SELECT NC_TSE_STATE_MAP.STATUS FROM NC_TSE_STATE_MAP"
					+ " LEFT OUTER JOIN NC_TASK_QUEUE ON NC_TASK_QUEUE.TASK_ID = NC_TSE_STATE_MAP.TASK_ID"
					+ " LEFT OUTER JOIN NC_TASK_ANCESTOR_STOREIDS ON NC_TASK_QUEUE.TASK_ID = NC_TASK_ANCESTOR_STOREIDS.TASK_ID"
					+ " WHERE NC_TASK_ANCESTOR_STOREIDS.ANCESTOR_STORE_ID IN (?) [f]", prepared(builder));
		}
	}

	@Nested
	class SortAndGroup
	{
		@Test
		public void countGroupedByStatus()
		{
			SQLQueryBuilder builder = monitorBuilder();
			// Rendered as COUNT(...) over the status column. With no filters, the no-argument
			// getSQL() leaves no markers to bind.
			builder.addSelectedItem(new SQLCalculatedTableItem(S, S + ".STATUS", 1));
			builder.addSelectedItem(new SQLTableItem(S + ".STATUS"));
			builder.addGroupBy(new SQLTableItem(S + ".STATUS"));
			assertEquals("SELECT COUNT(NC_TSE_STATE_MAP.STATUS), NC_TSE_STATE_MAP.STATUS FROM NC_TSE_STATE_MAP"
					+ " GROUP BY NC_TSE_STATE_MAP.STATUS", builder.getSQL());
		}

		@Test
		public void distinctSelectsTheSortColumns()
		{
			SQLQueryBuilder builder = monitorBuilder();
			// With DISTINCT, the sort column is added to the select list after the selected items.
			builder.setDistinct(true);
			builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			builder.addSort(new SQLSort(new SQLTableItem(Q + ".DATE_ENTERED"), SQLSort.SortDirection.DESCENDING));
			assertEquals("SELECT DISTINCT NC_TASK_QUEUE.TASK_ID, NC_TASK_QUEUE.DATE_ENTERED FROM NC_TASK_QUEUE"
					+ " ORDER BY NC_TASK_QUEUE.DATE_ENTERED DESC", builder.getSQL());
			// reset clears the selections, the sort and the distinct flag, as the second expected
			// SQL shows.
			builder.reset();
			builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			assertEquals("SELECT NC_TASK_QUEUE.TASK_ID FROM NC_TASK_QUEUE", builder.getSQL());
		}

		@Test
		public void aSortColumnTakesTheAliasOfADerivedTable()
		{
			SQLTableItem column = new SQLTableItem(Q + ".DATE_ENTERED");
			// Only the table prefix changes, so the sort is rendered against the derived table's
			// alias while the column name stays.
			column.setTableName("TASKS");
			assertEquals("DATE_ENTERED", column.getColumnName());
			assertEquals("TASKS.DATE_ENTERED ASC", new SQLSort(column, SQLSort.SortDirection.ASCENDING).toString());
		}
	}

	@Nested
	class Binding
	{
		@Test
		public void twoBuildersShareOneParameterMap()
		{
			SQLQueryBuilder inner = monitorBuilder();
			inner.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
			inner.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".TASK_ID"), "t1", SQLQueryOperatorFilter.FilterOperator.EQUALS));
			SQLQueryBuilder detail = new SQLQueryBuilder(new String[] { "NC_TASK_HISTORY_DETAIL" });
			detail.addFilter(new SQLQueryOperatorFilter(new SQLTableItem("NC_TASK_HISTORY_DETAIL.TASK_ID"), "t2",
					SQLQueryOperatorFilter.FilterOperator.EQUALS));

			Map<String, Object> params = new HashMap<String, Object>();
			// The outer SQL is written by hand around the inner builder's SQL. Both builders write
			// into this one map.
			StringBuffer sql = new StringBuffer("SELECT * FROM (").append(inner.getSQL(params)).append(") TASKS, NC_TASK_HISTORY_DETAIL WHERE ");
			// addFilterSql appends only the condition text, with no SELECT or WHERE keyword.
			detail.addFilterSql(sql, params);
			List<String> keys = new ArrayList<String>();
			assertEquals("SELECT * FROM (SELECT NC_TASK_QUEUE.TASK_ID FROM NC_TASK_QUEUE WHERE NC_TASK_QUEUE.TASK_ID = ?) TASKS,"
					+ " NC_TASK_HISTORY_DETAIL WHERE NC_TASK_HISTORY_DETAIL.TASK_ID = ?",
					SQLQueryBuilder.buildSQLAndCollectParams(sql.toString(), params, keys));
			assertEquals(Arrays.asList("t1", "t2"), Arrays.asList(params.get(keys.get(0)), params.get(keys.get(1))));
		}

		@Test
		public void theStatementRunsOnTheDatabase() throws Exception
		{
			// A named in-memory database that lasts while this connection is open.
			try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:sqlbuilder;MODE=DB2"))
			{
				try (Statement ddl = connection.createStatement())
				{
					ddl.execute("CREATE TABLE NC_TASK_QUEUE (TASK_ID VARCHAR(45), PRIORITY INTEGER, DATE_ENTERED BIGINT)");
					ddl.execute("CREATE TABLE NC_TSE_STATE_MAP (TASK_ID VARCHAR(45), STATUS INTEGER)");
					ddl.execute("CREATE TABLE NC_TASK_ANCESTOR_STOREIDS (TASK_ID VARCHAR(45), ANCESTOR_STORE_ID VARCHAR(45))");
					// Only 'b' has priority 3 and a status in (1, 2). 'c' has priority 3 but
					// status 5, and 'a' has status 1 but priority 1.
					ddl.execute("INSERT INTO NC_TASK_QUEUE VALUES ('a', 1, 10), ('b', 3, 20), ('c', 3, 30)");
					ddl.execute("INSERT INTO NC_TSE_STATE_MAP VALUES ('a', 1), ('b', 1), ('c', 5)");
				}
				SQLQueryBuilder builder = monitorBuilder();
				builder.setDistinct(true);
				builder.addSelectedItem(new SQLTableItem(Q + ".TASK_ID"));
				builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(S + ".STATUS"), new Object[] { 1, 2 },
						SQLQueryOperatorFilter.FilterOperator.IN));
				builder.addFilter(new SQLQueryOperatorFilter(new SQLTableItem(Q + ".PRIORITY"), 3, SQLQueryOperatorFilter.FilterOperator.EQUALS));
				builder.addSort(new SQLSort(new SQLTableItem(Q + ".DATE_ENTERED"), SQLSort.SortDirection.DESCENDING));

				Map<String, Object> params = new HashMap<String, Object>();
				List<String> keys = new ArrayList<String>();
				String sql = SQLQueryBuilder.buildSQLAndCollectParams(builder.getSQL(params), params, keys);
				List<String> ids = new ArrayList<String>();
				try (PreparedStatement statement = connection.prepareStatement(sql))
				{
					// Binds the collected values to the statement in key order.
					SQLQueryBuilder.fillPreparedStatementParameters(params, keys, statement);
					try (ResultSet rs = statement.executeQuery())
					{
						while (rs.next())
						{
							ids.add(rs.getString(1));
						}
					}
				}
				// Exactly one row is expected, for 'b'.
				assertEquals(Arrays.asList("b"), ids);
			}
		}
	}
}
