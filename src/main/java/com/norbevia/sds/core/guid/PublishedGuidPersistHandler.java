package com.norbevia.sds.core.guid;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.Connection;

/**
 * Shared through getInstance(). The only field is the instance itself, so one object serves every
 * context.
 */
public class PublishedGuidPersistHandler implements ProcessHandler {

	public static PublishedGuidPersistHandler instance = new PublishedGuidPersistHandler();

	private PublishedGuidPersistHandler() {
	}

	public static PublishedGuidPersistHandler getInstance() {
		return instance;
	}

	/**
	 * Publishes a GUID for the context's task. If the adapter specifies a
	 * task ID, that ID is published for the task; if it is blank or null, a
	 * GUID is published from the task's object ID alone.
	 * 
	 * The adapter's task ID is then set to the published GUID.
	 * 
	 * @param context
	 * @throws ProcessHandlerException
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		ScheduleAdapter adapter = context.getScheduleAdapter();
		Connection connection = context.getConnection();

		NCObjectId taskId = context.getTask().getNCObjectId();
		
		String guid = null;

		try {
			// Only null and the empty string count as "no task ID". An ID made only of spaces is
			// still published as given.
			if (adapter.getTaskID() != null && !"".equals(adapter.getTaskID())) {
				guid = PublishedGuidPersist.getInstance().publishGuid(connection, adapter.getTaskID(),
						taskId, context.getTaskType());
			} else {
				guid = PublishedGuidPersist.getInstance().publishGuid(connection, 
						taskId, context.getTaskType());
			}
		} catch (PublishedGuidException ex) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
			// The log message gets the object ID's string form. The exception parameters carry the
			// NCObjectId itself.
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GUID_CREATE_ERROR,
					new String[] { taskId.toString() });
			throw new ProcessHandlerException(I18NCode.GUID_CREATE_ERROR, new Object[] { taskId }, ex);
		}
		// Reached only when publishing succeeded. On failure the adapter keeps its old task ID.
		adapter.setTaskID(guid);
	}

}
