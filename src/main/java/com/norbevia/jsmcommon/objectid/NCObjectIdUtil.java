package com.norbevia.jsmcommon.objectid;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes NCObjectIds in SQL: ids are numeric columns.
 */
public final class NCObjectIdUtil
{
	private static final NCObjectIdUtil s_instance = new NCObjectIdUtil();

	private NCObjectIdUtil()
	{
	}

	public static NCObjectIdUtil instance()
	{
		return s_instance;
	}

	/**
	 * Binds the id (NULL for a null id) to a parameter of the statement.
	 */
	public void setIntoStatement(NCObjectId id, int index, PreparedStatement ps) throws SQLException
	{
		NCObjectId.setIntoStatement(id, index, ps);
	}

	/**
	 * @return the id in the given column of the current row, null if the column is NULL
	 */
	public NCObjectId createObjectId(ResultSet rs, int column) throws SQLException
	{
		return NCObjectId.valueOf(rs, column);
	}

	public NCObjectId createObjectId(ResultSet rs, String column) throws SQLException
	{
		// Same NULL handling as NCObjectId.valueOf, by column label.
		long id = rs.getLong(column);
		return rs.wasNull() ? null : new NCObjectId(id);
	}

	/**
	 * @return the id whose string form is given; null for a null or empty string
	 * @throws NumberFormatException if the string is not an id
	 */
	public NCObjectId createObjectId(INCObjectIdString idString)
	{
		String s = idString == null ? null : idString.getNCObjectIdString();
		// Surrounding blanks are trimmed, so " 42 " gives id 42.
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		// Throws for non-numbers and values outside the long range.
		return new NCObjectId(Long.parseLong(s.trim()));
	}

	/**
	 * @return the SQL literal of the id, null for a null id
	 */
	public String getSqlString(NCObjectId id)
	{
		// Same text as id.toString().
		return id == null ? null : Long.toString(id.longValue());
	}
}
