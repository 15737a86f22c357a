/*
 * Runs its handlers in list order against a single connection taken from the shared connection
 * factory, then releases that connection and clears it from the context. add appends one handler;
 * set replaces the whole list with the caller's own list, which is kept as is rather than copied.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jdbc.AbstractFactory;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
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

/**
 * ConnectionHandler is a chain handler that acquires a connection to the
 * database, puts it in the process context and then invokes the embedded
 * handlers. The connection is released afterwards, whether the handlers
 * succeed or fail.
 * 
 * See IChainHandler and ProcessHandler.
 */
public class ConnectionHandler implements IChainHandler {
	/**
	 * Elements are cast to ProcessHandler only when invoked, so anything else in the list fails at
	 * that point.
	 */
	private List m_handlers = new ArrayList();

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		// Both stay null until acquired, letting the finally block skip the release when the
		// factory or connection was never obtained.
		JDBCConnection connection = null;
		AbstractFactory cf = null;
		try {
			cf = NCConnection.instance().getConnectionFactory();
			connection = cf.createConnection();
			context.setConnection(connection);

			for (Iterator iter = m_handlers.iterator(); iter.hasNext();) {
				((ProcessHandler) iter.next()).invoke(context);
			}
		} catch (SQLException ex) {
			// Only SQLException is translated here; a ProcessHandlerException from a handler
			// propagates unchanged, after the finally block has released the connection.
			SDSLogger.getLogger(EventManagementCategory.TRACE).debug(
					"ConnectionHandler.invoke exception: " + ex.getLocalizedMessage());
			SDSLogger.getLogger(EventManagementCategory.TRACE).debug(ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_TRANSACTION_FAILURE);
			throw new ProcessHandlerException(I18NCode.SCHDR_TRANSACTION_FAILURE);
		} finally {
			try {
				if (connection != null && cf != null) {
					cf.releaseConnection(connection);
					context.removeConnection();
				}
			} catch (SQLException e) {
				AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
				SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SQL_RELEASE_ERROR, ap);
				// An exception thrown here replaces any exception already leaving the try block,
				// and the context keeps its connection entry because removeConnection was skipped.
				throw new ProcessHandlerException(I18NCode.SQL_RELEASE_ERROR);
			}
		}

	}

	public void add(ProcessHandler handler) {
		m_handlers.add(handler);
	}

	public void set(List handlers) {
		m_handlers = handlers;
	}

}
