package com.norbevia.jsmcommon.sql.util;

import com.norbevia.jsmcommon.tse.TaskPersistLayerException;

/**
 * A piece of database work, run by an {@link ISQLExecuteHandler}.
 */
public interface SQLExecute
{
	/**
	 * @return the result of the work, handed back by the handler
	 */
	public Object execute() throws TaskPersistLayerException;
}
