package com.norbevia.sds.util.SQL;

import java.util.Collection;
import java.util.Map;

/**
 * Two conditions joined by OR, written in parentheses so that the group is one
 * term of the WHERE clause. Groups nest: new SQLOrQueryFilter(group, filter).
 */
public class SQLOrQueryFilter extends SQLQueryFilter
{
	private SQLQueryFilter m_first;
	private SQLQueryFilter m_second;

	public SQLOrQueryFilter(SQLQueryFilter first, SQLQueryFilter second)
	{
		m_first = first;
		m_second = second;
	}

	@Override
	void appendSql(StringBuffer sql, Map<String, Object> params)
	{
		// The parentheses keep the group one term when AND-ed: x AND (a OR b), not (x AND a) OR b.
		sql.append('(');
		m_first.appendSql(sql, params);
		sql.append(" OR ");
		m_second.appendSql(sql, params);
		sql.append(')');
	}

	@Override
	void addTables(Collection<String> tables)
	{
		// The tables of both sides go into FROM, even though only one side has to match.
		m_first.addTables(tables);
		m_second.addTables(tables);
	}
}
