package com.norbevia.sds.core.task;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

	/**
	 * <code>ScheduleCredentialHandler</code> 
	 * 
	 * Retrieve the credential searchPath. scheduleService supports only a single
	 * search path to be set as its credential. It is OK we do this way assuming that 
	 * we will retrieve one and only one credential for a schedule/task/job.
	 * 
	 */
	public class ScheduleCredentialHandler implements ProcessHandler
		{
			/**
			 * Singleton Instance .
			 */
			public static final ScheduleCredentialHandler instance = new ScheduleCredentialHandler() ;

			/**
			 * Default private constructor. This is a singleton class.
			 */
			private ScheduleCredentialHandler()
				{
				}

			/**
			 * Returns the singleton instance.
			 * 
			 * @return ScheduleCredentialHandler
			 */
			public static ScheduleCredentialHandler getInstance()
				{
				return instance;
				}

			/**
			 * @param context
			 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
			 */
			public void invoke( ProcessContext context )
					throws ProcessHandlerException
				{
				ScheduleAdapter adapter = context.getScheduleAdapter();
				String credential = null;

				// Only a schedule with exactly one credential produces a search path. No
				// credential array, a null array, or two or more entries all leave the credential
				// null.
				final BaseClassArrayProp bcap = adapter.getSchedule().getCredential();
				if (bcap != null)
					{
					final BaseClass[] baseClasses = bcap.getValue();
					if (baseClasses != null && baseClasses.length == 1)
						{
						credential = baseClasses[0].getSearchPath().getValue();
						}
					}
				// A null value is still set, so any search path left from an earlier call is
				// overwritten.
				adapter.setCredentialSearchPath(credential);
				}
		}
