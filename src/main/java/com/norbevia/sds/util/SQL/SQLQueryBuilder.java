package com.norbevia.sds.util.SQL;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a SELECT over a set of tables.
 * <p>
 * The builder is given the tables it may read and the joins that connect
 * them. A query reads only the tables its select items, filters, group-by
 * items and sorts name: the driving table is the table of the first select
 * item, and every other table named is reached from it through the supported
 * joins (with the tables on the way), each joined with LEFT OUTER JOIN ... ON.
 * A named table no supported join reaches is added to the FROM list as is.
 * The filters are AND-ed in the order they were added.
 * <p>
 * Values are bound, never written into the SQL: getSQL(params) writes the
 * placeholder :pN for each value and stores the value in params under pN;
 * buildSQLAndCollectParams turns the placeholders of a (possibly composed) SQL
 * text into ? markers and lists the keys in their order, and
 * fillPreparedStatementParameters binds the values in that order.
 */
public class SQLQueryBuilder
{
	/**
	 * PARAM_PATTERN only recognises this prefix followed by digits. Values stored under any other
	 * key are never bound.
	 */
	static final String PARAM_PREFIX = "p";

	/**
	 * Group 1 is the key without the colon; for example, ":p12" gives "p12".
	 */
	private static final Pattern PARAM_PATTERN = Pattern.compile(":(" + PARAM_PREFIX + "\\d+)");

	private List<String> m_tables = new ArrayList<String>();
	private List<SQLJoin> m_joins = new ArrayList<SQLJoin>();
	private List<SQLTableItem> m_selectedItems = new ArrayList<SQLTableItem>();
	private List<SQLQueryFilter> m_filters = new ArrayList<SQLQueryFilter>();
	private List<SQLTableItem> m_groupBys = new ArrayList<SQLTableItem>();
	private List<SQLSort> m_sorts = new ArrayList<SQLSort>();
	private boolean m_distinct = false;

	/**
	 * @param tables the tables the query may read
	 */
	public SQLQueryBuilder(String[] tables)
	{
		// Order matters: the first table becomes the driving table when no item names a table.
		for (int i = 0; i < tables.length; i++)
		{
			m_tables.add(tables[i]);
		}
	}

	public void setDistinct(boolean distinct)
	{
		m_distinct = distinct;
	}

	/**
	 * Declares a join the query may use to reach a table.
	 */
	public void addSupportedJoin(SQLJoin join)
	{
		m_joins.add(join);
	}

	public void addSelectedItem(SQLTableItem item)
	{
		m_selectedItems.add(item);
	}

	public List<SQLTableItem> getSelectedItems()
	{
		// This is the live list, so changes made through it change the query.
		return m_selectedItems;
	}

	/**
	 * Adds a condition, AND-ed with the others.
	 */
	public void addFilter(SQLQueryFilter filter)
	{
		m_filters.add(filter);
	}

	/**
	 * Adds an OR group, AND-ed with the other conditions.
	 */
	public void addOrFilter(SQLOrQueryFilter filter)
	{
		m_filters.add(filter);
	}

	public List<SQLQueryFilter> getSelectedFilters()
	{
		return m_filters;
	}

	public void addGroupBy(SQLTableItem item)
	{
		m_groupBys.add(item);
	}

	public void addSort(SQLSort sort)
	{
		m_sorts.add(sort);
	}

	/**
	 * Forgets the select items, filters, group-by items, sorts and DISTINCT;
	 * the tables and supported joins stay.
	 */
	public void reset()
	{
		m_selectedItems.clear();
		m_filters.clear();
		m_groupBys.clear();
		m_sorts.clear();
		m_distinct = false;
	}

	/**
	 * @return the query with ? markers in place of its values
	 */
	public String getSQL()
	{
		Map<String, Object> params = new HashMap<String, Object>();
		// The collected values and their order are discarded here. To bind them, use
		// getSQL(params) with buildSQLAndCollectParams.
		return buildSQLAndCollectParams(getSQL(params), params, new ArrayList<String>());
	}

	/**
	 * @param params receives the values of the query under the keys its placeholders name
	 * @return the query with :key placeholders
	 */
	public String getSQL(Map<String, Object> params)
	{
		StringBuffer sql = new StringBuffer("SELECT ");
		if (m_distinct)
		{
			sql.append("DISTINCT ");
		}

		List<String> selectList = new ArrayList<String>();
		for (SQLTableItem item : m_selectedItems)
		{
			selectList.add(item.toString());
		}
		if (m_distinct)
		{
			// with DISTINCT the sort columns must be selected
			for (SQLSort sort : m_sorts)
			{
				// Items are compared by their SQL text, so a sort item that is already selected is
				// not added twice.
				if (!selectList.contains(sort.getItem().toString()))
				{
					selectList.add(sort.getItem().toString());
				}
			}
		}
		appendList(sql, selectList);

		sql.append(" FROM ");
		appendFrom(sql);

		if (!m_filters.isEmpty())
		{
			sql.append(" WHERE ");
			// Filters write their placeholders into the SQL and their values into params, in
			// clause order.
			addFilterSql(sql, params);
		}

		if (!m_groupBys.isEmpty())
		{
			sql.append(" GROUP BY ");
			appendList(sql, m_groupBys);
		}

		if (!m_sorts.isEmpty())
		{
			sql.append(" ORDER BY ");
			appendList(sql, m_sorts);
		}
		return sql.toString();
	}

	/**
	 * Appends the filters, AND-ed, without the WHERE keyword.
	 */
	public void addFilterSql(StringBuffer sql, Map<String, Object> params)
	{
		for (int i = 0; i < m_filters.size(); i++)
		{
			if (i > 0)
			{
				sql.append(" AND ");
			}
			m_filters.get(i).appendSql(sql, params);
		}
	}

	/**
	 * Replaces the :key placeholders of sql whose key is in params by ? markers.
	 * 
	 * @param orderedParamKeys receives the keys in the order of the markers
	 * @return the SQL to prepare
	 */
	public static String buildSQLAndCollectParams(String sql, Map<String, Object> params, List<String> orderedParamKeys)
	{
		StringBuffer result = new StringBuffer();
		Matcher matcher = PARAM_PATTERN.matcher(sql);
		while (matcher.find())
		{
			String key = matcher.group(1);
			// A placeholder with no value in params stays as ":key" text and gets no marker.
			if (params.containsKey(key))
			{
				orderedParamKeys.add(key);
				// A key used twice gives two markers and appears twice in orderedParamKeys.
				matcher.appendReplacement(result, "?");
			}
		}
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * Binds the values of params to the markers of statement, in the order of orderedParamKeys.
	 */
	public static void fillPreparedStatementParameters(Map<String, Object> params, List<String> orderedParamKeys,
			PreparedStatement statement) throws SQLException
	{
		for (int i = 0; i < orderedParamKeys.size(); i++)
		{
			// JDBC parameter indexes start at 1.
			statement.setObject(i + 1, params.get(orderedParamKeys.get(i)));
		}
	}

	/**
	 * Writes the FROM clause: the driving table, the tables joined to it and
	 * the named tables no join reaches.
	 */
	private void appendFrom(StringBuffer sql)
	{
		// Insertion order decides the driving table: the table of the first select item, else the
		// first one named by the filters, group-by items or sorts.
		Set<String> named = new LinkedHashSet<String>();
		for (SQLTableItem item : m_selectedItems)
		{
			addTable(named, item);
		}
		for (SQLQueryFilter filter : m_filters)
		{
			filter.addTables(named);
		}
		for (SQLTableItem item : m_groupBys)
		{
			addTable(named, item);
		}
		for (SQLSort sort : m_sorts)
		{
			addTable(named, sort.getItem());
		}
		if (named.isEmpty())
		{
			// When nothing names a table, the first constructor table is read. An empty table list
			// makes get(0) throw IndexOutOfBoundsException.
			named.add(m_tables.get(0));
		}

		String root = named.iterator().next();

		// breadth-first walk of the join graph from the driving table: the join
		// that first reaches each table
		Map<String, SQLJoin> reachedBy = new LinkedHashMap<String, SQLJoin>();
		Map<String, String> parent = new HashMap<String, String>();
		List<String> queue = new ArrayList<String>();
		queue.add(root);
		parent.put(root, null);
		// The queue grows while it is walked. The index loop reads the new entries without the
		// concurrent modification an iterator would raise.
		for (int i = 0; i < queue.size(); i++)
		{
			String table = queue.get(i);
			for (SQLJoin join : m_joins)
			{
				String other = otherTable(join, table);
				// Only the builder's tables are joined. parent doubles as the visited set, so each
				// table is reached once, by the first join found.
				if (other != null && m_tables.contains(other) && !parent.containsKey(other))
				{
					parent.put(other, table);
					reachedBy.put(other, join);
					queue.add(other);
				}
			}
		}

		// the tables to join: each named table with the tables on its way from the root
		Set<String> needed = new LinkedHashSet<String>();
		List<String> unjoined = new ArrayList<String>();
		for (String table : named)
		{
			if (table.equals(root))
			{
				continue;
			}
			// A table no supported join reaches goes into FROM after a comma, with no ON
			// condition.
			if (!parent.containsKey(table))
			{
				unjoined.add(table);
				continue;
			}
			// Walk back to the root, adding every table on the way. For example, with root A, a
			// named C reached through A, B, C adds C and B.
			for (String t = table; !t.equals(root); t = parent.get(t))
			{
				needed.add(t);
			}
		}

		sql.append(root);
		// reachedBy is in discovery order, so each ON clause refers only to the root or to a table
		// joined before it.
		for (Map.Entry<String, SQLJoin> entry : reachedBy.entrySet())
		{
			if (needed.contains(entry.getKey()))
			{
				sql.append(" LEFT OUTER JOIN ").append(entry.getKey()).append(" ON ").append(entry.getValue());
			}
		}
		for (String table : unjoined)
		{
			sql.append(", ").append(table);
		}
	}

	private static void addTable(Set<String> tables, SQLTableItem item)
	{
		if (item.getTableName() != null)
		{
			tables.add(item.getTableName());
		}
	}

	/**
	 * @return the table join connects to table, null if join does not touch table
	 */
	private static String otherTable(SQLJoin join, String table)
	{
		// Tables are matched by name. For a join whose sides are in the same table this returns
		// that table, which parent already holds, so the join is skipped.
		if (table.equals(join.getLeft().getTableName()))
		{
			return join.getRight().getTableName();
		}
		if (table.equals(join.getRight().getTableName()))
		{
			return join.getLeft().getTableName();
		}
		return null;
	}

	private static void appendList(StringBuffer sql, List<?> items)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
			{
				sql.append(", ");
			}
			sql.append(items.get(i));
		}
	}
}
