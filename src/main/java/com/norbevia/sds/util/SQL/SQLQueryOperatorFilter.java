package com.norbevia.sds.util.SQL;

import java.util.Collection;
import java.util.Map;

/**
 * A condition comparing a column with a value: COLUMN = value, COLUMN &gt; value,
 * COLUMN &lt;= value, COLUMN IN (values) or COLUMN IS NULL. The value may be
 * given as an array; IN takes all its elements, the other operators its only one.
 */
public class SQLQueryOperatorFilter extends SQLQueryFilter
{
	public enum FilterOperator
	{
		EQUALS("="),
		GREATER_THAN(">"),
		LESS_THAN_OR_EQUAL("<="),
		IN("IN"),
		IS_NULL("IS NULL");

		private final String m_sql;

		private FilterOperator(String sql)
		{
			m_sql = sql;
		}
	}

	private SQLTableItem m_item;
	private Object[] m_values;
	private FilterOperator m_operator;

	/**
	 * A condition without a value (IS_NULL).
	 */
	public SQLQueryOperatorFilter(SQLTableItem item, FilterOperator operator)
	{
		// An empty array is an Object[], so m_values ends up empty rather than holding one null
		// element.
		this(item, new Object[0], operator);
	}

	/**
	 * @param item the column
	 * @param value the value, or an array of values
	 * @param operator the comparison
	 */
	public SQLQueryOperatorFilter(SQLTableItem item, Object value, FilterOperator operator)
	{
		m_item = item;
		m_operator = operator;
		// Any Object[] subtype counts, so a String[] gives its elements, while an int[] is not one
		// and becomes a single value. A null value becomes one null element.
		m_values = (value instanceof Object[]) ? (Object[]) value : new Object[] { value };
		// EQUALS, GREATER_THAN and LESS_THAN_OR_EQUAL take exactly one value. A two-element array
		// with EQUALS throws here, not when the SQL is built.
		if (operator != FilterOperator.IN && operator != FilterOperator.IS_NULL && m_values.length != 1)
		{
			throw new IllegalArgumentException(operator + " takes one value, got " + m_values.length);
		}
	}

	@Override
	void appendSql(StringBuffer sql, Map<String, Object> params)
	{
		if (m_operator == FilterOperator.IS_NULL)
		{
			sql.append(m_item).append(' ').append(m_operator.m_sql);
		}
		else if (m_operator == FilterOperator.IN)
		{
			if (m_values.length == 0)
			{
				// an empty set matches no row
				sql.append("1 = 0");
				return;
			}
			sql.append(m_item).append(" IN (");
			for (int i = 0; i < m_values.length; i++)
			{
				if (i > 0)
				{
					sql.append(", ");
				}
				sql.append(bind(params, m_values[i]));
			}
			sql.append(')');
		}
		else
		{
			sql.append(m_item).append(' ').append(m_operator.m_sql).append(' ').append(bind(params, m_values[0]));
		}
	}

	@Override
	void addTables(Collection<String> tables)
	{
		// An unqualified column names no table, so it adds nothing.
		if (m_item.getTableName() != null)
		{
			tables.add(m_item.getTableName());
		}
	}
}
