/*
 * Builds, once, the ordered list of handlers used to delete a schedule. Stored records are
 * retrieved first, then the live runtime is told about the deletion, then the task schedule, task,
 * recipient and NC schedule records are deleted, and finally the published GUID is handled. The
 * singleton's raw ArrayList is shared by every caller, including MultipleScheduleDeleteHandler.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.guid.PublishedGuidDeleteHandler;
import com.norbevia.sds.core.persist.DeletePersistAction;
import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.recipient.RecipientPersistInfo;
import com.norbevia.sds.core.recipient.RecipientRetrieveHandler;
import com.norbevia.sds.core.scheduling.NCSchedulePersistInfo;
import com.norbevia.sds.core.scheduling.NCScheduleRetrieveHandler;
import com.norbevia.sds.core.task.TaskPersistInfo;
import com.norbevia.sds.core.task.TaskRetrieveHandler;
import com.norbevia.sds.core.task.TaskSchedulePersistInfo;
import com.norbevia.sds.core.task.TaskScheduleRetrieveHandler;

import java.util.ArrayList;
import java.util.List;

import jaltevio.logictier.NCObjectType;

public class DeleteScheduleHandlers 
{
	private List handlers; 
	private static DeleteScheduleHandlers instance;
	
	static 
	{
	  instance = new DeleteScheduleHandlers();   
	}
    
	private DeleteScheduleHandlers()
	{
		handlers = new ArrayList();    
		// The retrieve handlers come first because later steps read what they load. For example,
		// ScheduleDeletionRuntimeHandler uses the context's task schedule and does nothing when it
		// is null.
		handlers.add(TaskRetrieveHandler.getInstance());
		handlers.add(TaskScheduleRetrieveHandler.getInstance());
		handlers.add(RecipientRetrieveHandler.getInstance());
		handlers.add(NCScheduleRetrieveHandler.getInstance());
	    
		// A new instance is created here rather than one taken from getInstance().
		handlers.add(new ScheduleDeletionRuntimeHandler());
	    
		//Delete Records from Database
		handlers.add(new PersistHandler(new DeletePersistAction(), 
				new TaskSchedulePersistInfo()));
		// The delete order is task schedule, task, recipient, NC schedule, which is the reverse of
		// the order in which AddScheduleHandlers persists them.
		handlers.add(new PersistHandler(new DeletePersistAction(), 
				new TaskPersistInfo(NCObjectType.NOTIFICATION_AGENT)));
		handlers.add(new PersistHandler(new DeletePersistAction(), 
				new RecipientPersistInfo()));
		handlers.add(new PersistHandler(new DeletePersistAction(), 
				new NCSchedulePersistInfo()));
	    
		// The GUID handler is the last entry, so it runs after all four delete persist steps.
		handlers.add(new PublishedGuidDeleteHandler());
	
	}
	
	public static DeleteScheduleHandlers getInstance()
	{
	    return instance;    
	}
    
	public List getHandlers()
	{
	    return handlers;
	}

}
