package com.norbevia.jsmcommon.sql.util;

import com.norbevia.jsmcommon.logging.SDSCategory;

/**
 * Runs database work in one transaction (see {@link SQLExecuteHandler}).
 */
public class SQLTransactionExecuteHandler extends SQLExecuteHandler
{
	/**
	 * @param category the category failures are logged to
	 */
	public SQLTransactionExecuteHandler(SDSCategory category)
	{
		// false: the work gets a transaction of its own unless the thread is already in one.
		super(category, false);
	}
}
