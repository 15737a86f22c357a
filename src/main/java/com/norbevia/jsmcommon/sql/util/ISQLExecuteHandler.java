package com.norbevia.jsmcommon.sql.util;

import com.norbevia.jsmcommon.tse.TaskPersistLayerException;

/**
 * Runs an {@link SQLExecute}.
 */
public interface ISQLExecuteHandler
{
	/**
	 * @return what the work returned
	 */
	public Object execute(SQLExecute sqlExecute) throws TaskPersistLayerException;
}
