package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.task.TaskScheduleConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;

	/**
	 * <code>TaskScheduleBuildHandler</code> Construct an ITaskSchedule for the
	 * task in the context from the schedule adapter and the context's
	 * NcScheduleWrapper, and attach it to the ProcessContext so it can be
	 * stored.
	 * 
	 */
	public class TaskScheduleBuildHandler
		implements ProcessHandler
		{
			/**
			 * The instance is private, so callers must go through getInstance.
			 */
			private static final TaskScheduleBuildHandler instance = new TaskScheduleBuildHandler();

			/**
			 * Private constructor. This is a singleton class.
			 */
			private TaskScheduleBuildHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return TaskScheduleBuildHandler
			 */
			public static TaskScheduleBuildHandler getInstance()
				{
				return instance;
				}
			/**
			 * Creates the ITaskSchedule object
			 * 
			 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
			 */
			public void invoke( ProcessContext context )
					throws ProcessHandlerException
				{
				ScheduleAdapter adapter = context.getScheduleAdapter();
				NcScheduleWrapper ncSchedule = context.getNcSchedule();
				// This needs a task in the context. TaskBuildHandler sets one before calling this
				// handler.
				NCObjectId taskID = context.getTask().getNCObjectId();
				// The converter takes an array, so the context's single schedule wrapper is passed
				// as a one-element array.
				NcScheduleWrapper[] ncSchedules = new NcScheduleWrapper[]{ncSchedule};
				ITaskSchedule ts = null;
				try
					{
					IConverter converter = new TaskScheduleConverter(taskID, ncSchedules);
					ts = (ITaskSchedule) converter.createNCObject(adapter);
					}
				catch(ConverterException ex)
					{
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_CREATE_ERROR);
					throw new ProcessHandlerException(I18NCode.SCHDR_CREATE_ERROR, ex);
					}
				// The task schedule is only set on the context when conversion succeeds. On
				// failure the exception leaves any earlier value in place.
				context.setTaskSchedule(ts);
				}
		}
