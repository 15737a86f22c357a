package com.norbevia.jsmcommon.objectid;

import java.io.Serializable;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The id of a content-store object (NC_* rows). Ids are numbers; new ones are made of the
 * seconds since 2020 (high bits), a random node number of this process and a counter, so that
 * they grow over time and do not collide between processes sharing the database.
 */
public final class NCObjectId implements Serializable, Comparable
{
	static final long serialVersionUID = 70009003L;

	private static final long EPOCH_SECONDS = 1577836800L; // 2020-01-01T00:00:00Z
	private static final int COUNTER_BITS = 22;
	private static final int NODE_BITS = 8;
	private static final long NODE = new SecureRandom().nextInt(1 << NODE_BITS);

	private static long s_lastSecond;
	private static long s_counter;

	private final long m_id;

	NCObjectId(long id)
	{
		m_id = id;
	}

	/**
	 * @return a new id, unique in the content store
	 */
	public static synchronized NCObjectId createNew()
	{
		long second = System.currentTimeMillis() / 1000 - EPOCH_SECONDS;
		// If the clock stands still or goes back, ids continue from s_lastSecond, so they keep
		// growing in this process.
		if (second > s_lastSecond)
		{
			s_lastSecond = second;
			s_counter = 0;
		}
		else if (++s_counter >= (1L << COUNTER_BITS))
		{
			// all ids of this second are used: continue in the next one
			s_lastSecond++;
			s_counter = 0;
		}
		// Layout second << 30 | node << 22 | counter; e.g. second 1, node 3, counter 5 give
		// 1073741824 + 12582912 + 5 = 1086324741. Up to 4194304 ids per second.
		return new NCObjectId((s_lastSecond << (NODE_BITS + COUNTER_BITS)) | (NODE << COUNTER_BITS) | s_counter);
	}

	/**
	 * @return the id in the given column of the current row, null if the column is NULL
	 */
	public static NCObjectId valueOf(ResultSet rs, int column) throws SQLException
	{
		// getLong gives 0 for SQL NULL, hence the wasNull check.
		long id = rs.getLong(column);
		return rs.wasNull() ? null : new NCObjectId(id);
	}

	/**
	 * Binds the id (NULL for a null id) to a parameter of the statement.
	 */
	public static void setIntoStatement(NCObjectId id, int index, PreparedStatement ps) throws SQLException
	{
		if (id == null)
		{
			ps.setNull(index, Types.BIGINT);
		}
		else
		{
			ps.setLong(index, id.m_id);
		}
	}

	long longValue()
	{
		return m_id;
	}

	/**
	 * Ids are ordered by number.
	 *
	 * @throws ClassCastException if the object is not an NCObjectId
	 */
	public int compareTo(Object other)
	{
		// Numeric order, consistent with equals.
		return Long.compare(m_id, ((NCObjectId) other).m_id);
	}

	public boolean equals(Object other)
	{
		return other instanceof NCObjectId && ((NCObjectId) other).m_id == m_id;
	}

	public int hashCode()
	{
		return Long.hashCode(m_id);
	}

	/**
	 * @return the id as decimal number (its SQL literal)
	 */
	public String toString()
	{
		return Long.toString(m_id);
	}
}
