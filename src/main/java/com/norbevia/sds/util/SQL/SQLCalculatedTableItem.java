package com.norbevia.sds.util.SQL;

/**
 * A select item calculated from a column by an aggregate function; function 1
 * is COUNT, so the item reads COUNT(TABLE.COLUMN).
 */
public class SQLCalculatedTableItem extends SQLTableItem
{
	private static final int COUNT = 1;

	/**
	 * @param tableName the table the column belongs to
	 * @param qualifiedColumn the column as TABLE.COLUMN
	 * @param function the aggregate function (1: COUNT)
	 */
	public SQLCalculatedTableItem(String tableName, String qualifiedColumn, int function)
	{
		super(qualifiedColumn);
		// Only COUNT is accepted. Any other code fails here rather than producing SQL for an
		// unknown function.
		if (function != COUNT)
		{
			throw new IllegalArgumentException("Unknown SQL function " + function);
		}
		// The table name is set so that the query builder puts this table in FROM.
		setTableName(tableName);
	}

	@Override
	public String toString()
	{
		return "COUNT(" + super.toString() + ")";
	}
}
