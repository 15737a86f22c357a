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
	 * <code>TaskDescribeHandler</code> Convenience class to process an in memory agent 
	 * representation and adapt the data elements into the adapter for conversion into
	 * Bibus representation.
	 */
	public class TaskDescribeHandler
	implements ProcessHandler
		{
			/**
			 * Singleton Instance .
			 */
			public static final TaskDescribeHandler instance = new TaskDescribeHandler();

			/**
			 * Default private constructor. This is a singleton class.
			 */
			private TaskDescribeHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return TaskDescribeHandler
			 */
			public static TaskDescribeHandler getInstance()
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
					// The converter is chosen by the same rule as in TaskBuildHandler, so a task
					// is described by the kind of converter that built it.
					if (context.getTaskType().equals(NCObjectType.NOTIFICATION_AGENT))
						{
						converter = new NotificationTaskConverter(context.getRecipient());
						}
					else
						{
						converter = new JobServiceTaskConverter(context.getRecipient());
						}
					// This reads the task already held in the context and writes its values into
					// the adapter. The task must have been set earlier in the process.
					converter.updateAdapter(context.getTask(), context.getScheduleAdapter());
					}
				catch (ConverterException ex)
					{
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
					// The error names the AGENT type rather than the task ID, whatever the task
					// type is.
					SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.PERST_UNABLE_RETRIEVE_OBJECT, new String[]
						{
						NCObjectType.AGENT.toString()
						});
					throw new ProcessHandlerException(I18NCode.PERST_UNABLE_RETRIEVE_OBJECT,
							new Object[]
								{
								NCObjectType.AGENT
								},
								ex);
					}

				// Run the task schedule describe to set up the schedule rule.
				TaskScheduleDescribeHandler.getInstance().invoke(context);
				}
		}
