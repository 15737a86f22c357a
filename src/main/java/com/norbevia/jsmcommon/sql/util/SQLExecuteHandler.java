package com.norbevia.jsmcommon.sql.util;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;

/**
 * Runs database work through the task persistence layer. In auto-commit mode each statement of the
 * work commits on its own; otherwise the work runs in one transaction of the calling thread, committed
 * when it returns and rolled back when it fails. Work started while the thread is already in a
 * transaction joins that transaction. Failures are logged to the handler's category and rethrown.
 */
public class SQLExecuteHandler implements ISQLExecuteHandler
{
	private final SDSCategory m_category;
	private final boolean m_autoCommit;

	/**
	 * @param category   the category failures are logged to
	 * @param autoCommit true to run the work without a transaction of its own
	 */
	public SQLExecuteHandler(SDSCategory category, boolean autoCommit)
	{
		m_category = category;
		m_autoCommit = autoCommit;
	}

	public Object execute(SQLExecute sqlExecute) throws TaskPersistLayerException
	{
		// Work joining a running transaction is neither committed nor rolled back here; the code
		// that started that transaction does both.
		if (m_autoCommit || TaskPersistLayer.inTransaction())
		{
			return run(sqlExecute);
		}

		TaskPersistLayer.startTransaction();
		// The flag makes any throw roll back, including an Error and a failing commit.
		boolean committed = false;
		try
		{
			Object result = run(sqlExecute);
			TaskPersistLayer.commitTransaction();
			committed = true;
			return result;
		}
		finally
		{
			if (!committed)
			{
				TaskPersistLayer.rollbackTransaction();
			}
			// The connection is closed on success and on failure.
			TaskPersistLayer.closeTransactionConnection();
		}
	}

	private Object run(SQLExecute sqlExecute) throws TaskPersistLayerException
	{
		try
		{
			return sqlExecute.execute();
		}
		catch (TaskPersistLayerException ex)
		{
			// Only the two exception kinds are logged; an Error passes unlogged.
			SDSLogger.getLogger(m_category).debug(ex);
			throw ex;
		}
		catch (RuntimeException ex)
		{
			SDSLogger.getLogger(m_category).debug(ex);
			throw ex;
		}
	}
}
