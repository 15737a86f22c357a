package com.norbevia.jsmcommon.tse;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The variables of a task (NC_TASK_PROPERTY): named values that the run commands of its steps
 * save and read, such as the report output one step produced for a later step.
 */
public class TaskPropertyRecord
{
	private static final String TABLE = "NC_TASK_PROPERTY"; //$NON-NLS-1$

	private TaskPropertyRecord()
	{
	}

	/**
	 * Sets a variable of a task, replacing its value.
	 */
	public static void setProperty(final TaskID taskID, final String name, final String value) throws TaskPersistLayerException
	{
		TaskPersistLayer.transact(new TaskPersistLayer.Work<Object>()
		{
			public Object run(JDBCConnection connection) throws TaskPersistLayerException
			{
				// Delete first so the variable holds only the new row. getValues returns every
				// row, so without the delete each set would add another value. Both statements run
				// in one transact call.
				TaskPersistLayer.update("DELETE FROM " + TABLE + " WHERE TASK_ID = ? AND PROPERTY_NAME = ?", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { taskID.getID(), name });
				TaskPersistLayer.update("INSERT INTO " + TABLE + " (TASK_ID, PROPERTY_NAME, PROPERTY_VALUE) VALUES (?, ?, ?)", //$NON-NLS-1$ //$NON-NLS-2$
					new Object[] { taskID.getID(), name, value });
				return null;
			}
		});
	}

	/**
	 * @return the values of a variable of a task (none if it is not set)
	 */
	public static Object[] getValues(TaskID taskID, String name) throws TaskPersistLayerException
	{
		List<String> values = TaskPersistLayer.query("SELECT PROPERTY_VALUE FROM " + TABLE + " WHERE TASK_ID = ? AND PROPERTY_NAME = ?", //$NON-NLS-1$ //$NON-NLS-2$
			new TaskPersistLayer.RowReader<String>()
			{
				public String read(ResultSet rs) throws SQLException
				{
					return rs.getString(1);
				}
			}, new Object[] { taskID.getID(), name });
		// The query has no ORDER BY, so values come in whatever order the database returns.
		return values.toArray();
	}

	/**
	 * @return the variable of a task as the parameter of the same name, or none if it is not set
	 */
	public static ParameterValue[] getParameterValues(TaskID taskID, String name) throws TaskPersistLayerException
	{
		Object[] values = getValues(taskID, name);
		// An unset variable gives no parameter at all, not a parameter with no values.
		if (values.length == 0)
		{
			return new ParameterValue[0];
		}
		ParmValueItem[] items = new ParmValueItem[values.length];
		for (int i = 0; i < values.length; i++)
		{
			SimpleParmValueItem item = new SimpleParmValueItem();
			// Each stored value serves as both the use and the display value.
			item.setUse((String) values[i]);
			item.setDisplay((String) values[i]);
			items[i] = item;
		}
		ParameterValue parameter = new ParameterValue();
		parameter.setName(name);
		parameter.setValue(items);
		// All rows go into one parameter: two stored values give one parameter with two items.
		return new ParameterValue[] { parameter };
	}
}
