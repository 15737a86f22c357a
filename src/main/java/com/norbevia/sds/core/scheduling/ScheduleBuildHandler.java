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
 * Converts the schedule adapter in the context into an NcScheduleWrapper and stores it for later
 * handlers.
 */
public class ScheduleBuildHandler implements ProcessHandler
{
	private static ScheduleBuildHandler instance = new ScheduleBuildHandler();
	
	/**
	 * Default Constructor.
	 */
	private ScheduleBuildHandler()
	{
	}
	
	/**
	 * Gets the singleton instance of ScheduleBuildHandler.
	 * 
	 * @return The singleton instance of ScheduleBuildHandler.
	 */
	public static ScheduleBuildHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Invokes the ScheduleBuildHandler.  Uses the ScheduleAdapter
	 * to create NcSchedule.  On success adds the NcSchedule to the
	 * context.
	 * 
	 * @param ctx the context to be processed; must not be null.
	 * @throws ProcessHandlerException thrown for any error processing the
	 * ScheduleBuildHandler.
	 */
	public void invoke(ProcessContext ctx) throws ProcessHandlerException 
	{
		Object adapter = ctx.getScheduleAdapter();
		NcScheduleWrapper ncSchedule = null;
		
		try 
		{
			IConverter scheduleConverter = new ScheduleConverter();
			// The cast assumes ScheduleConverter returns an NcScheduleWrapper. Any other type
			// throws ClassCastException, which this catch does not handle.
			ncSchedule = (NcScheduleWrapper) scheduleConverter.createNCObject(adapter);
		} 
		catch (ConverterException ex) 
		{
			// The full exception goes to the trace at INFO, then a localized ERROR is logged and
			// the cause is kept on the rethrown exception.
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);

            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHD_CREATE_ERROR);
			
            throw new ProcessHandlerException(I18NCode.SCHD_CREATE_ERROR, ex);
		}
		// A null result is not an error. Nothing is stored and no runtime update is queued.
		if (ncSchedule != null) 
		{
			// The schedule is stored for every schedule type, while only some types are queued as
			// runtime updates.
			ctx.setNcSchedule(ncSchedule);
			// Triggered and subscription schedules are not added as runtime updates
			if(!ncSchedule.getSchedule().getType().equals(ScheduleType.TRIGGERED_SCHEULE) && !ncSchedule.getSchedule().getType().equals(ScheduleType.SUBSCRIPTION_SCHEDULE))
				ctx.addRuntimeUpdate(ncSchedule);
		}
	}
}
