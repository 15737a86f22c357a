package com.norbevia.sds.util.SQL;

/**
 * An equi-join between two tables: LEFT = RIGHT.
 */
public class SQLJoin
{
	private SQLTableItem m_left;
	private SQLTableItem m_right;

	public SQLJoin(SQLTableItem left, SQLTableItem right)
	{
		m_left = left;
		m_right = right;
	}

	/**
	 * Package access: the builder reads both sides to follow a join in either direction.
	 */
	SQLTableItem getLeft()
	{
		return m_left;
	}

	SQLTableItem getRight()
	{
		return m_right;
	}

	/**
	 * @return the join condition
	 */
	@Override
	public String toString()
	{
		return m_left + " = " + m_right;
	}
}
