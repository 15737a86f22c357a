/*
 * Looks up the stored schedule that a task schedule points to and puts its update object into the
 * context. The task schedule is taken from the context's task schedule update, and its single
 * schedule link gives the schedule id. That id is fetched through ObjectPersist as a SCHEDULE
 * object. If the link count is not exactly one, or the lookup fails, the task schedule and its
 * task are repaired through DatatierRecovery and a ProcessHandlerException is thrown.
 */
package com.norbevia.sds.core.scheduling;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.DatatierRecovery;
import com.norbevia.sds.core.persist.ObjectPersist;
import com.norbevia.sds.core.persist.ObjectPersistException;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.nc.ScheduleLink;

/* This class retrieves the NcScheduleWrapper from the datatier matching the schedule link in the task schedule object.
 * Stores it in the context for the update on the task schedule to refer to.
 */ 
public class NCScheduleRetrieveHandler implements ProcessHandler
{
	private static NCScheduleRetrieveHandler instance = new NCScheduleRetrieveHandler();

	private NCScheduleRetrieveHandler()
	{
	}

	public static NCScheduleRetrieveHandler getInstance()
	{
		return instance;
	}	
	public void invoke(ProcessContext ctx) throws ProcessHandlerException 
	{
		ITaskSchedule ts = (ITaskSchedule)ctx.getTaskScheduleUpdate().getObject();
		
		ScheduleLink[] links = ts.getScheduleLinks();
		
		// Exactly one link is accepted; a null array, an empty array or several links all take the
		// else branch.
		if ((links !=null) && links.length == 1 )
		{
			NCObjectId sId = links[0].getScheduleId();
			INCObjectUpdate objUp = null;
			NcScheduleWrapper ncw = null;
			
			try {
				objUp = ObjectPersist.getInstance().getNCObjectUpdate(NCObjectType.SCHEDULE, sId);
			} 
			catch (ObjectPersistException ex) 
			{
				SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO,ex);
				
				SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_OBJECT_NOT_FOUND, new String[] {sId.toString()});
				
				// Delete any orphaned task if any exists
				DatatierRecovery.instance().repairTaskScheduleAndTask(ts.getNCObjectId());
				throw new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND, new Object[] {sId.toString()}, ex);
			}
			
        	// Reached only when the lookup succeeded; ScheduleUpdateHandler and
        	// NCSchedulePersistInfo later read this update from the context.
        	ctx.setNcScheduleUpdate(objUp);
		}
		else
		{
			DatatierRecovery.instance().repairTaskScheduleAndTask(ts.getNCObjectId());
			throw new ProcessHandlerException(I18NCode.SCHD_RETRIEVE_ERROR);
		}
	}
}
