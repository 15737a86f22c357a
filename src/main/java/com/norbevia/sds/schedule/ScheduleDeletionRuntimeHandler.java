package com.norbevia.sds.schedule;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.runtime.RunTimeManager;
import jaltevio.scheduling.nc.ITaskSchedule;

/**
 * Chain step that updates the live runtime for a schedule being deleted.
 */
public class ScheduleDeletionRuntimeHandler implements ProcessHandler
{

    public ScheduleDeletionRuntimeHandler()
    {
    }
    
	/* (non-Javadoc)
	 * Updates the live runtime environment for the schedule being deleted
	 * and records the runtime update on the context.
	 * 
	 * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
	 */
	public void invoke(ProcessContext context) throws ProcessHandlerException
	{
	    ITaskSchedule schedule = context.getTaskSchedule();
	    // If the context has no task schedule, nothing is updated or recorded.
	    if(schedule != null)
	    {
            RunTimeManager.getInstance().updateLiveEnvironment(schedule, 1);
            context.addRuntimeUpdate(schedule);
	    }
	}
}
