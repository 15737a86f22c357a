/*
 * Builds, once, the handler list used to describe a schedule. The four retrieve handlers are
 * grouped under one TransactionHandler, which is the first entry. The recipient, task and schedule
 * describe handlers follow as separate entries, so the list holds four entries in total.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.recipient.RecipientDescribeHandler;
import com.norbevia.sds.core.recipient.RecipientRetrieveHandler;
import com.norbevia.sds.core.scheduling.NCScheduleRetrieveHandler;
import com.norbevia.sds.core.scheduling.ScheduleDescribeHandler;
import com.norbevia.sds.core.task.TaskDescribeHandler;
import com.norbevia.sds.core.task.TaskRetrieveHandler;
import com.norbevia.sds.core.task.TaskScheduleRetrieveHandler;
import com.norbevia.sds.handler.IChainHandler;

import java.util.ArrayList;
import java.util.List;

public class DescribeScheduleHandlers 
{
	private List handlers;
	private static DescribeScheduleHandlers instance;
	
	static 
	{
		instance = new DescribeScheduleHandlers();
	}
    
	private DescribeScheduleHandlers()
	{
		handlers = new ArrayList();
		
		//Retrieve - Wrap with a Transaction Handler
		IChainHandler retHandler = new TransactionHandler();
		retHandler.add(TaskRetrieveHandler.getInstance());
		retHandler.add(TaskScheduleRetrieveHandler.getInstance());
		retHandler.add(RecipientRetrieveHandler.getInstance());
		retHandler.add(NCScheduleRetrieveHandler.getInstance());
	
		// Only the retrieve steps go inside the transaction handler. The describe handlers added
		// next are outside it.
		handlers.add(retHandler);
		
		//Generate Recipient Describe
		handlers.add(RecipientDescribeHandler.getInstance());
		
		//Generate Task Describe
		handlers.add(TaskDescribeHandler.getInstance());
		
		//Generate Schedule Describe
		handlers.add(ScheduleDescribeHandler.getInstance());
	}
	
	public static DescribeScheduleHandlers getInstance()
	{
	    return instance;
	}
    
	/**
	 * Returns the shared list itself, not a copy.
	 */
	public List getHandlers()
	{
		return handlers;
	}

}
