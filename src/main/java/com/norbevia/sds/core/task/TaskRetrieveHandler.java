/*
 * Resolves a task's published GUID, taken from the schedule adapter, into its NC object id. It
 * then fetches an update object for that task and stores both on the process context for later
 * persistence steps. A failed lookup is logged and rethrown as SCHD_RETRIEVE_ERROR, wrapping a
 * SCHDR_OBJECT_NOT_FOUND that names the GUID. Depending on the failure, a mend or repair call is
 * made first.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.core.DatatierRecovery;
import com.norbevia.sds.core.ScheduleMender;
import com.norbevia.sds.core.persist.ObjectPersist;
import com.norbevia.sds.core.persist.ObjectPersistException;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.sql.Connection;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.persist.INCObjectUpdate;

	/**
	 * <code>TaskRetrieveHandler</code> Retrieve the NC object id of a task and an
	 * update map object to process changes to the task, and set both on the
	 * process context.
	 */
	public class TaskRetrieveHandler
	implements ProcessHandler
		{
			/**
			 * Singleton Instance .
			 */
			public static final TaskRetrieveHandler instance = new TaskRetrieveHandler();

			/**
			 * Default private constructor. This is a singleton class.
			 */
			private TaskRetrieveHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return TaskRetrieveHandler
			 */
			public static TaskRetrieveHandler getInstance()
				{
				return instance;
				}

			/**
			 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
			 */

			public void invoke( ProcessContext context )
			throws ProcessHandlerException
				{
				ScheduleAdapter adapter = context.getScheduleAdapter();
				Connection connection = context.getConnection();
				String guid = adapter.getTaskID();
				INCObjectUpdate objUp = null;
				ITask task = null;
				NCObjectId ncId = null;
				try
				{
					// These two steps must run in this order, because the update object is looked
					// up by the NC id resolved from the GUID on the context's connection.
					ncId = PublishedGuidPersist.getInstance().getNCObjectId( connection, guid );
					objUp = ObjectPersist.getInstance().getNCObjectUpdate( NCObjectType.TASK, ncId );
				}
				catch (PublishedGuidException ex)
				{
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_OBJECT_NOT_FOUND, new String[]{guid});
					// When the GUID cannot be resolved, the mender is called for that GUID before
					// the exception propagates.
					ScheduleMender.instance().mendSchedule( guid );
					ProcessHandlerException phe = new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND,
							new Object[]{guid},
							ex);
					throw new ProcessHandlerException( I18NCode.SCHD_RETRIEVE_ERROR, phe );
				}
				catch (ObjectPersistException ex)
				{
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, I18NCode.SCHD_RETRIEVE_ERROR );
					// objUp is always null here, since the call that failed is the one that would
					// assign it. A non-null ncId means the GUID did resolve, so the task and its
					// schedule are repaired by that id.
					if (( objUp == null ) && ( ncId != null ) )
					{
						DatatierRecovery.instance().repairTaskAndTaskSchedule( ncId );
					}
					ProcessHandlerException phe = new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND,
							new Object[]{guid},
							ex);
					throw new ProcessHandlerException( I18NCode.SCHD_RETRIEVE_ERROR, phe );
				}
				// Either lookup can return null without throwing. A null from either one is
				// treated as not found, and the context is left unchanged.
				if (( objUp != null ) && ( ncId != null ) )
				{
					// Set the process context to the newly retrieved update object and task id
					context.setTaskUpdate(objUp);
					context.setTaskId( ncId );
				}
				else
				{
					ProcessHandlerException phe = new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND,
							new Object[]{guid});
					throw new ProcessHandlerException( I18NCode.SCHD_RETRIEVE_ERROR, phe );
				}
				}

		}
