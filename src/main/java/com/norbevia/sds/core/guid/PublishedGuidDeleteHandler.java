/*
 * Removes a task's published GUID using the connection already in the process context. A
 * persistence failure is logged, audited and rethrown as a ProcessHandlerException that carries
 * the GUID.
 */
package com.norbevia.sds.core.guid;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.Connection;

public class PublishedGuidDeleteHandler implements ProcessHandler {

	/**
	 * Deletes the published GUID held as the adapter's task ID.
	 * 
	 * @param context
	 * @throws ProcessHandlerException
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		ScheduleAdapter adapter = context.getScheduleAdapter();
		// The task ID is read as the GUID, as PublishedGuidPersistHandler sets it after
		// publishing; it is passed on without any null or empty check.
		String guid = adapter.getTaskID();
		// This handler neither opens nor releases the connection; it relies on an enclosing
		// handler such as ConnectionHandler having set one.
		Connection connection = context.getConnection();
		try {
			PublishedGuidPersist.getInstance().deleteGuid(connection, guid);
		} catch (PublishedGuidException ex) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
			AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GUID_DELETE_ERROR,
					new Object[] { guid }, ap);
			// The failure is wrapped rather than rethrown directly, so callers see the delete
			// error code, the GUID as its parameter and the original exception nested.
			throw new ProcessHandlerException(I18NCode.GUID_DELETE_ERROR, new Object[] { guid }, ex);
		}
	}
}
