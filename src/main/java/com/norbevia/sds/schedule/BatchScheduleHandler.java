/*
 * Runs one chain of handlers once for each schedule on a ProcessContext and collects the schedules
 * that get through. Handlers are supplied through add or set and run in list order. The context is
 * both input and output. Before a schedule's chain runs, its adapter is placed on the context, and
 * once all schedules are done the context's schedule array is replaced with the survivors.
 */
package com.norbevia.sds.schedule;

import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatchScheduleHandler implements IChainHandler
{
	private List m_handlers;
	/**
	 * When true, a ProcessHandlerException from one schedule is logged at debug level and that
	 * schedule is dropped. When false, the exception ends the whole batch.
	 */
	private boolean m_logOnly = false;	
	
	//CONSTRUCTORS
	public BatchScheduleHandler()
	{
		this(false);
	}
	
	public BatchScheduleHandler(boolean logOnly)
	{
		m_logOnly = logOnly;
		m_handlers = new ArrayList();		
	}
	
	// IChainHandler
	public void add(ProcessHandler handler)
	{
		m_handlers.add(handler);		
	}

	/**
	 * Keeps the given list by reference and replaces anything added earlier. Later changes to that
	 * list change this chain.
	 */
	public void set(List handlers)
	{
		m_handlers = handlers;		
	}
    	
	public void invoke(ProcessContext context) 
		throws ProcessHandlerException
	{		
		Schedule[] schedules = context.getSchedules();
		List new_schedules = new ArrayList();
		for (int i=0; i < schedules.length; i++)
		{
			try
			{
				ScheduleAdapter adapter = new ScheduleAdapter(schedules[i]);
		        // The context holds one adapter at a time. After the loop it still refers to the
		        // last schedule processed.
		        context.setScheduleAdapter(adapter);
		
		        // invoke every handler in the chain
		        Iterator handlers = m_handlers.iterator();
		        while (handlers.hasNext())
		        {
		            ((ProcessHandler)handlers.next()).invoke(context);		    
		        }
		        // A schedule is collected only after every handler in the chain has returned
		        // normally.
		        new_schedules.add(adapter.getSchedule());
	        }
			catch (ProcessHandlerException e)
			{
				// Example in log-only mode: with three schedules where the second fails, the
				// context ends with two schedules, the first and the third.
				if (m_logOnly)
				{
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);				
				}
				else
				{
					throw e;
				}
			}          
		}
		
        // This line runs only if the loop finishes. If an exception is rethrown, the context keeps
        // its original schedule array. An empty input yields an empty array.
        context.setSchedules((Schedule [])new_schedules.toArray(new Schedule[new_schedules.size()]));
	}
}
