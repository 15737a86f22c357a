/*
 * Copies an in-memory task schedule back into the schedule adapter by running a task schedule
 * converter in update mode. It reads the task id, task schedule, NC schedule wrapper and adapter
 * from the process context, so all of them must be set before invoke is called.
 * TaskDescribeHandler calls it after the task itself has been copied into the adapter.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.task.TaskScheduleConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.scheduling.nc.NcScheduleWrapper;

	/**
	 * <code>TaskScheduleDescribeHandler</code> 
	 * Describe the in memory ITaskSchedule representation into a DS <code>Schedule</code>.
	 * 
	 */
	public class TaskScheduleDescribeHandler
	implements ProcessHandler
		{
			private static final TaskScheduleDescribeHandler instance = new TaskScheduleDescribeHandler();

			/**
			 * Private constructor. This is a singleton class.
			 */
			private TaskScheduleDescribeHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return TaskScheduleDescribeHandler
			 */
			public static TaskScheduleDescribeHandler getInstance()
				{
				return instance;
				}
			/**
			 * Updates the schedule adapter from the task schedule in the context
			 * 
			 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
			 */
			public void invoke( ProcessContext context )
					throws ProcessHandlerException
				{
				// The converter takes an array of wrappers, but the context holds only one, so it
				// is wrapped here in a one-element array.
				NcScheduleWrapper[] ncSchedules = new NcScheduleWrapper[]{context.getNcSchedule()};
				try
					{
					IConverter converter = new TaskScheduleConverter(context.getTaskId(), ncSchedules);
					converter.updateAdapter(context.getTaskSchedule(), context.getScheduleAdapter() );
					}
				catch(ConverterException ex)
					{
					// The converter exception is logged at INFO for its detail and
					// SCHDR_DESCRIBE_ERROR is logged at ERROR; the exception is then rethrown with
					// the original as its cause.
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_DESCRIBE_ERROR);
					throw new ProcessHandlerException(I18NCode.SCHDR_DESCRIBE_ERROR, ex);
					}
				
				}
		}
