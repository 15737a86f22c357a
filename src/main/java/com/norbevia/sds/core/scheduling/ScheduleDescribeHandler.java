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

/**
 * Opposite direction to ScheduleBuildHandler: it copies the NcSchedule already in the context back
 * into the schedule adapter.
 */
public class ScheduleDescribeHandler implements ProcessHandler
{
	private static ScheduleDescribeHandler instance = new ScheduleDescribeHandler();
	
	/**
	 * Default Constructor.
	 */
	private ScheduleDescribeHandler()
	{
	}
	
	/**
	 * Gets the singleton instance of ScheduleDescribeHandler.
	 * 
	 * @return The singleton instance of ScheduleDescribeHandler.
	 */
	public static ScheduleDescribeHandler getInstance()
	{
		return instance;
	}
	
	/**
	 * Invokes the ScheduleDescribeHandler.  Uses the NcSchedule
	 * to update the ScheduleAdapter.  Both come from the context.
	 * 
	 * @param ctx the context to be processed; must not be null.
	 * @throws ProcessHandlerException thrown for any error processing the
	 * ScheduleDescribeHandler.
	 */
	public void invoke(ProcessContext ctx) throws ProcessHandlerException 
	{
		try 
		{
			IConverter scheduleConverter = new ScheduleConverter();
			// The schedule and the adapter must both be in the context already. A conversion
			// failure here is reported as a retrieve error.
			scheduleConverter.updateAdapter(ctx.getNcSchedule(), ctx.getScheduleAdapter());
		} 
		catch (ConverterException ex) 
		{
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
			
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHD_RETRIEVE_ERROR);
            
            throw new ProcessHandlerException(I18NCode.SCHD_RETRIEVE_ERROR, ex);
		}
	}
}
