package com.norbevia.sds.core.scheduling;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.scheduling.ScheduleConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.ScheduleType;

/**
 * The ScheduleUpdateHandler class is used to modify an existing schedule.
 */
public class ScheduleUpdateHandler implements ProcessHandler
{
	private static ScheduleUpdateHandler instance = new ScheduleUpdateHandler();

	/**
	 * The constructor can't be called and is hidden by keeping private it.
	 */
	private ScheduleUpdateHandler()
	{
	}

	/**
	 * Get an instance of the ScheduleUpdateHandler class.
	 * 
	 * @return the ScheduleUpdateHandler instance
	 */
	public static ScheduleUpdateHandler getInstance()
	{
		return instance;
	}

	/**
	 * Entry point of the schedule update handler that handles the updation of an object.
	 * 
	 * @param context , handler context
	 * @throws ProcessHandlerException, throws exception while updating the object
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException
	{

		// The Adapter to be constructed is ScheduleAdapter
		Object adapter = context.getScheduleAdapter();
		NcScheduleWrapper ncSchedule = null;

		try
		{
			IConverter scheduleConverter = new ScheduleConverter();
			// Applies the adapter's values to the update object that NCScheduleRetrieveHandler
			// placed in the context, so that handler must run first.
			scheduleConverter.updateNCObject(adapter, context.getNcScheduleUpdate());
			// The runtime update is taken from the context's NcSchedule, not from the update
			// object. If no schedule was set, nothing is queued.
			ncSchedule = context.getNcSchedule();
		}
		catch (ConverterException ex)
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);

			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHD_UPDATE_ERROR);

			// The trace log keeps the cause, and the rethrown exception carries it as well.
			throw new ProcessHandlerException(I18NCode.SCHD_UPDATE_ERROR, ex);
		}

		if (ncSchedule != null)
		{
            // Triggered and subscription schedules are not added as runtime updates
            if(!ncSchedule.getSchedule().getType().equals(ScheduleType.TRIGGERED_SCHEULE) && !ncSchedule.getSchedule().getType().equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
            	context.addRuntimeUpdate(ncSchedule);
		}
	}
}
