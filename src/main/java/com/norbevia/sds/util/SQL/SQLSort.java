package com.norbevia.sds.util.SQL;

/**
 * One term of an ORDER BY clause.
 */
public class SQLSort
{
	public enum SortDirection
	{
		ASCENDING("ASC"),
		DESCENDING("DESC");

		private final String m_sql;

		private SortDirection(String sql)
		{
			m_sql = sql;
		}
	}

	private SQLTableItem m_item;
	private SortDirection m_direction;

	public SQLSort(SQLTableItem item, SortDirection direction)
	{
		m_item = item;
		m_direction = direction;
	}

	SQLTableItem getItem()
	{
		return m_item;
	}

	/**
	 * @return the sort term, e.g. TASKS.DATE_ENTERED ASC (no direction: the database default)
	 */
	@Override
	public String toString()
	{
		// A null direction leaves the term bare, e.g. TASKS.DATE_ENTERED, so the database applies
		// its default order.
		return (m_direction == null) ? m_item.toString() : m_item + " " + m_direction.m_sql;
	}
}
