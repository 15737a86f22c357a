package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.task.JobServiceTaskConverter;
import com.norbevia.sds.api.converter.task.NotificationTaskConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;

	/**
	 * <code>TaskBuildHandler</code> Build a new task in memory and add it to the
	 * process context. Run the TaskScheduleBuildHandler to perform the same
	 * function on the associated task schedule.
	 */

	public class TaskBuildHandler
	implements ProcessHandler
		{
			/**
			 * Singleton Instance .
			 */
			public static final TaskBuildHandler instance = new TaskBuildHandler();

			/**
			 * Default private constructor. This is a singleton class.
			 */
			private TaskBuildHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return TaskBuildHandler
			 */
			public static TaskBuildHandler getInstance()
				{
				return instance;
				}

			/**
			 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
			 */
			public void invoke( ProcessContext context )
			throws ProcessHandlerException
				{

				ITask task = null;

				try
					{

					IConverter converter;
					// Only NOTIFICATION_AGENT selects the notification converter. Every other task
					// type is built as a job service task.
					if (context.getTaskType().equals(NCObjectType.NOTIFICATION_AGENT))
						{
						converter = new NotificationTaskConverter(context.getRecipient());
						}
					else
						{
						converter = new JobServiceTaskConverter(context.getRecipient());
						}

					// The converter fills the task from the schedule adapter in the context.
					task = (ITask) converter.createNCObject(context.getScheduleAdapter());
					}
				catch (ConverterException ex)
					{
					// The full exception goes to the trace log at INFO level. The ERROR entry
					// names the task ID from the adapter, and the same ID goes into the thrown
					// exception.
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.AGENT_CREATE_ERROR_GUID, new String[]
						{
							context.getScheduleAdapter().getTaskID()
						});
					throw new ProcessHandlerException(I18NCode.AGENT_CREATE_ERROR_GUID,
							new Object[]
								{
								context.getScheduleAdapter().getTaskID()
								},
								ex);
					}

				// Save the in memory agent to the context.
				context.setTask(task);

				// Run the task schedule build to set up the schedule rule.
				TaskScheduleBuildHandler.getInstance().invoke(context);

				}
		}
