package com.norbevia.jsmcommon.sql.util;

import com.norbevia.jsmcommon.logging.SDSCategory;

/**
 * Makes the handlers that run database work.
 */
public class SQLExecuteHandlerFactory
{
	/**
	 * One shared factory, while every call below makes a new handler.
	 */
	private static final SQLExecuteHandlerFactory s_factory = new SQLExecuteHandlerFactory();

	public static SQLExecuteHandlerFactory getFactory()
	{
		return s_factory;
	}

	/**
	 * @param category the category failures are logged to
	 * @return a handler running the work in one transaction
	 */
	public ISQLExecuteHandler getTransactionExecuteHandler(SDSCategory category)
	{
		// The handler has no state beyond its category, so callers may keep it or ask for another.
		return new SQLTransactionExecuteHandler(category);
	}
}
