/*
 * Deletes several schedules given as task ids on the ProcessContext. It turns each id into a
 * minimal Schedule and puts the array on the context. It then runs DeleteScheduleHandlers' list,
 * wrapped in a TransactionHandler, once for each schedule through a log-only BatchScheduleHandler.
 * A single shared instance is created at class initialization.
 */
package com.norbevia.sds.schedule;

import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.List;

public class MultipleScheduleDeleteHandler implements ProcessHandler
{
	private static MultipleScheduleDeleteHandler instance;
	
	static
	{
	    instance = new MultipleScheduleDeleteHandler();
	}
	
	public void invoke(ProcessContext context)
		throws ProcessHandlerException
	{
		// There is one Schedule for each id, in the same order. An empty id array produces an
		// empty schedule array, and the batch then runs nothing.
		String[] scheduleIds = context.getTaskIds();
        List schedules = new ArrayList();
		
		for(int i = 0; i < scheduleIds.length; i++)
		{
	        // Only the task ID is set on each Schedule. Everything else the delete chain needs
	        // must come from its retrieve handlers.
	        Schedule schedule = new Schedule();
	        TokenProp id_prop = new TokenProp();
	        
	        id_prop.setValue(scheduleIds[i]);
	        schedule.setTaskID(id_prop);
			schedules.add(schedule);
		}
		
		Schedule [] deletes = (Schedule [])schedules.toArray(new Schedule[schedules.size()]);
		// The batch handler later replaces this array with only the schedules whose delete chain
		// completed.
		context.setSchedules(deletes);
		
		// Delete each schedule in its own transaction; failures are only logged
		IChainHandler batch_handler = new BatchScheduleHandler(true);

		// New wrapper objects are built on every call. They receive the shared
		// DeleteScheduleHandlers list rather than a copy.
		IChainHandler transactedDeleteHandler = new TransactionHandler(true);
		transactedDeleteHandler.set(DeleteScheduleHandlers.getInstance().getHandlers());		

        batch_handler.add(transactedDeleteHandler);
        
        batch_handler.invoke(context);				
	}	
	
	public static MultipleScheduleDeleteHandler getInstance()
	{
	    return instance;
	}
}
