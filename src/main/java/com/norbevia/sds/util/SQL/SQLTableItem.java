package com.norbevia.sds.util.SQL;

/**
 * A column of a table, written TABLE.COLUMN in the SQL. The table part may be
 * replaced by an alias (a derived table name) with setTableName.
 */
public class SQLTableItem
{
	private String m_tableName;
	private String m_columnName;

	/**
	 * @param qualifiedColumn the column as TABLE.COLUMN
	 */
	public SQLTableItem(String qualifiedColumn)
	{
		// The last dot splits, so SCHEMA.TASKS.ID gives table SCHEMA.TASKS and column ID. With no
		// dot, dot is -1, the table is null and the whole string is the column.
		int dot = qualifiedColumn.lastIndexOf('.');
		m_tableName = (dot < 0) ? null : qualifiedColumn.substring(0, dot);
		m_columnName = qualifiedColumn.substring(dot + 1);
	}

	/**
	 * @return the table (or alias) the column is read from, null if unqualified
	 */
	String getTableName()
	{
		return m_tableName;
	}

	/**
	 * @param tableName the table or alias to qualify the column with
	 */
	public void setTableName(String tableName)
	{
		m_tableName = tableName;
	}

	/**
	 * @return the column name without its table
	 */
	public String getColumnName()
	{
		return m_columnName;
	}

	/**
	 * @return the item as written in a select list, condition or sort
	 */
	@Override
	public String toString()
	{
		return (m_tableName == null) ? m_columnName : m_tableName + "." + m_columnName;
	}
}
