/*
 * Runs a list of ProcessHandlers inside one JDBC transaction. invoke obtains a connection and
 * turns off auto-commit, then calls each handler in list order with the shared ProcessContext. It
 * commits if every handler returned normally and rolls back otherwise. The connection comes either
 * from the context (constructed with true) or from the NCConnection factory. A factory connection
 * is put into the context for the handlers, then released and removed from the context afterwards.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.JDBCUtils;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionHandler implements IChainHandler
{
	/**
	 * Raw list whose elements invoke casts to ProcessHandler. Any other element type raises a
	 * ClassCastException that escapes unwrapped, after a rollback.
	 */
	private List m_handlers;
	/**
	 * When true, the caller owns the connection: this handler commits or rolls it back but never
	 * releases it or removes it from the context.
	 */
	private boolean m_useContextConnection;
	
	public TransactionHandler()
	{
		// Defaults to opening and releasing its own connection.
		this(false);
	}
	
	public TransactionHandler( boolean useContextConnection )
	{
		m_useContextConnection = useContextConnection;
		
		m_handlers = new ArrayList();
	}
	
	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
		boolean commitTransaction = false;
		JDBCConnection connection = null;
		AbstractFactory cf = null;
		
		try
		{
			if(m_useContextConnection)
			{
				if(!context.hasConnection())
				{
					SDSLogger.getLogger(EventManagementCategory.TRACE).debug("TransactionHandler: no connection in context!");
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SCHDR_TRANSACTION_FAILURE);
					throw new ProcessHandlerException(I18NCode.SCHDR_TRANSACTION_FAILURE);
				}
				
				connection = context.getConnection();
				
				// Auto-commit is turned off so that every statement the handlers run joins one
				// transaction, committed or rolled back in the finally block.
				connection.setAutoCommit(false);
			}
			else
			{
				cf = NCConnection.instance().getConnectionFactory();
				
				connection = cf.createConnection();
				
				connection.setAutoCommit(false);
				
				// Handlers find the connection through context.getConnection, so it must be stored
				// before the loop.
				context.setConnection( connection);
			}
			
			Iterator iter = m_handlers.iterator();
			
			while(iter.hasNext())
			{
				((ProcessHandler)iter.next()).invoke(context);
			}
			
			// Set only after the last handler returns. Any exception, including unchecked ones not
			// caught below, leaves it false, so the finally block rolls back.
			commitTransaction = true;
		}
		catch ( SQLException ex )
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).debug(ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SCHDR_TRANSACTION_FAILURE);
			
			throw new ProcessHandlerException( I18NCode.SCHDR_TRANSACTION_FAILURE );
		}
		catch( ProcessHandlerException ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SCHDR_TRANSACTION_FAILURE);
			
			throw new ProcessHandlerException( I18NCode.SCHDR_TRANSACTION_FAILURE, ex );
		}
		catch( NullPointerException ex )
		{
			// A NullPointerException, for example from a missing factory or connection, is
			// reported with the same failure code, and its cause is not attached.
			SDSLogger.getLogger(EventManagementCategory.TRACE).debug(ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SCHDR_TRANSACTION_FAILURE);
			
			throw new ProcessHandlerException( I18NCode.SCHDR_TRANSACTION_FAILURE );
		}
		finally
		{
			// The connection is null only when acquiring it failed, in which case there is no
			// transaction to end.
			if(connection != null)
			{
				try
				{
				if(commitTransaction)
				{
					try
					{
						JDBCUtils.comitTransaction( connection );
					}
					catch(SQLException e)
					{
						SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e);
						
						SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SQL_COMMIT_ERROR);
						
						// Thrown from finally, so it replaces any exception from the try block.
						// The inner finally still releases the connection.
						throw new ProcessHandlerException(I18NCode.SQL_COMMIT_ERROR);
					}
				}
				else
				{
					try
					{
						connection.rollback();
					}
					catch(SQLException e)
					{
						AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
						
						SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SQL_ROLLBACK_ERROR,ap);
						
						throw new ProcessHandlerException(I18NCode.SQL_ROLLBACK_ERROR);
					}
				}
				
				}
				finally
				{
				try
				{
					// cf is set only in the factory branch, so a connection taken from the context
					// stays open and stays in the context.
					if(cf != null)
					{
						cf.releaseConnection( connection );
						
						context.removeConnection();
					}
				}
				catch(SQLException e)
				{
					AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
					
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR,I18NCode.SQL_RELEASE_ERROR,ap);
					
					// Like the commit and rollback errors, this replaces any exception already
					// being thrown.
					throw new ProcessHandlerException(I18NCode.SQL_RELEASE_ERROR);
				}
				}
			}
		}
	}
	
	public void add(ProcessHandler handler)
	{
		m_handlers.add(handler);
	}
	
	public void set(List handlers)
	{
		// Stores the given list itself rather than a copy, so later add calls and the caller's own
		// changes affect the next invoke.
		m_handlers = handlers;
	}
}
