/*
 * Holds one ordered list of chain handlers used to schedule a job-service agent: build the
 * schedule, recipients and task, then a transaction handler wrapping the persist steps, then a
 * runtime update. The list is built once when the class loads and handed out through the
 * singleton.
 */
package com.norbevia.ems.util;

import com.norbevia.sds.core.guid.PublishedGuidPersistHandler;
import com.norbevia.sds.core.persist.AddPersistAction;
import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.recipient.RecipientBuildHandler;
import com.norbevia.sds.core.recipient.RecipientPersistInfo;
import com.norbevia.sds.core.runtime.UpdateRuntimeHandler;
import com.norbevia.sds.core.scheduling.NCSchedulePersistInfo;
import com.norbevia.sds.core.scheduling.ScheduleBuildHandler;
import com.norbevia.sds.core.task.TaskBuildHandler;
import com.norbevia.sds.core.task.TaskPersistInfo;
import com.norbevia.sds.core.task.TaskSchedulePersistInfo;
import com.norbevia.sds.core.task.UpdateTaskNameHandler;
import com.norbevia.sds.handler.IChainHandler;

import java.util.ArrayList;
import java.util.List;

import jaltevio.logictier.NCObjectType;

public class JobServiceScheduleHandlers
{
	/**
	 * Created eagerly at class load, so the constructor runs once.
	 */
	private static JobServiceScheduleHandlers instance = new JobServiceScheduleHandlers();
	private List handlers = new ArrayList();
	
	private JobServiceScheduleHandlers()
	{
		handlers.add(ScheduleBuildHandler.getInstance());
		handlers.add(RecipientBuildHandler.getInstance());
		handlers.add(TaskBuildHandler.getInstance());
		
		// The persist steps are children of this transaction handler, so the outer list holds them
		// as a single entry.
		IChainHandler persistHandler = new TransactionHandler();
		persistHandler.add(PublishedGuidPersistHandler.getInstance());
		persistHandler.add(new UpdateTaskNameHandler());
		persistHandler.add(new PersistHandler(new AddPersistAction(), new RecipientPersistInfo()));
		persistHandler.add(new PersistHandler(new AddPersistAction(), new NCSchedulePersistInfo()));
		// The task is persisted with the job-service agent type; the other persist steps carry no
		// type.
		persistHandler.add(new PersistHandler(new AddPersistAction(), new TaskPersistInfo(NCObjectType.JOB_SERVICE_AGENT)));
		persistHandler.add(new PersistHandler(new AddPersistAction(), new TaskSchedulePersistInfo()));
		handlers.add(persistHandler);
		
		handlers.add(new UpdateRuntimeHandler(0));
	}
	
	public static JobServiceScheduleHandlers getInstance()
	{
		return instance;
	}
	
	public List getHandlers()
	{
		// Returns the shared list itself, so any change a caller makes is seen by every later
		// caller.
		return handlers;
	}
}
