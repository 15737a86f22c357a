package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.jdbc.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Changes of sets of rows of the task state map (NC_TSE_STATE_MAP).
 */
public class NCTSEStateMapTable
{
	private static final NCTSEStateMapTable s_instance = new NCTSEStateMapTable();

	private NCTSEStateMapTable()
	{
	}

	public static NCTSEStateMapTable getInstance()
	{
		return s_instance;
	}

	/**
	 * Turns the child tasks of the given tasks into top level tasks with the given status, so that
	 * the given tasks can be deleted without their children.
	 *
	 * @return the number of child tasks changed
	 */
	public int setParentToNullOnChildren(final TaskID[] taskIDs, final TaskStatus status) throws SQLException
	{
		try
		{
			Integer rows = TaskPersistLayer.withConnection(new TaskPersistLayer.Work<Integer>()
			{
				public Integer run(JDBCConnection connection) throws SQLException
				{
					int changed = 0;
					// One statement serves every id; MOD_COUNT goes up by one on each changed row.
					PreparedStatement ps = connection.prepareStatement("UPDATE NC_TSE_STATE_MAP SET PARENT_ID = NULL, STATUS = ?, " //$NON-NLS-1$
						+ "MOD_COUNT = MOD_COUNT + 1 WHERE PARENT_ID = ?"); //$NON-NLS-1$
					try
					{
						// A null or empty array changes no rows and gives 0.
						for (int i = 0; taskIDs != null && i < taskIDs.length; i++)
						{
							// status must not be null; both parameters are set again for each id.
							ps.setInt(1, status.getId());
							ps.setString(2, taskIDs[i].getID());
							changed += ps.executeUpdate();
						}
					}
					finally
					{
						// Closed even when an update fails.
						ps.close();
					}
					return Integer.valueOf(changed);
				}
			});
			return rows.intValue();
		}
		catch (TaskPersistLayerException e)
		{
			// An SQLException from the work reaches the caller unwrapped; any other failure is
			// wrapped in a new one.
			if (e.getNested() instanceof SQLException)
			{
				throw (SQLException) e.getNested();
			}
			throw new SQLException(e.getMessage(), e);
		}
	}
}
