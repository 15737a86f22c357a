package com.norbevia.jsmcommon.jdbc.props;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes and reads the text chunks ("tokens") of a message line element
 * (NC_MESSAGELINE_ELEMENT.TEXT), a character column of the width
 * {@link JDBCConnectionProperties#getMessageTokenLength()}.
 */
public class TokenWriter
{
	/**
	 * The text is bound as given and is not cut to the column width. Splitting into pieces of
	 * getMessageTokenLength() is the caller's task.
	 */
	public void writeToken(PreparedStatement ps, int index, String token) throws SQLException
	{
		ps.setString(index, token);
	}

	public String readToken(ResultSet rs, int index) throws SQLException
	{
		return rs.getString(index);
	}
}
