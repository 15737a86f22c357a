/*
 * Builds, once, the handler list for synchronizing schedules. The list has a single entry, a
 * ConnectionHandler. That handler first runs a TransactionHandler chain, which loads feather
 * weights for tasks and for agents, checks schedule versions and upgrades schedules and transient
 * schedules. It then runs MultipleScheduleDeleteHandler, which deletes schedules by the task ids
 * present on the context at that point.
 */
package com.norbevia.sds.schedule;

import com.norbevia.ems.handlers.UpgradeSchedulesHandler;
import com.norbevia.ems.handlers.UpgradeTransientSchedulesHandler;
import com.norbevia.sds.core.persist.ConnectionHandler;
import com.norbevia.sds.core.persist.GetFeatherWeightsPersistAction;
import com.norbevia.sds.core.persist.PersistHandler;
import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.scheduling.ScheduleVersionHandler;
import com.norbevia.sds.core.task.FeatherWeightPersistInfo;
import com.norbevia.sds.handler.IChainHandler;

import java.util.ArrayList;
import java.util.List;

import jaltevio.logictier.NCObjectType;

public class SynchronizeSchedulesHandlers
{
	private List handlers; 
	private static SynchronizeSchedulesHandlers instance;
	
	static 
	{
		instance = new SynchronizeSchedulesHandlers();
	}
    
	private SynchronizeSchedulesHandlers()
	{
		handlers = new ArrayList();
		//Check and upgrade schedule versions
    
		IChainHandler versionHandlers = new TransactionHandler(true);
		
		//Get information from the persistent store (feather weights)
		FeatherWeightPersistInfo fwpi = new FeatherWeightPersistInfo(NCObjectType.TASK, NCObjectType.NOTIFICATION_AGENT);
		// Feather weights are loaded for TASK objects under NOTIFICATION_AGENT, ahead of the
		// version check.
		versionHandlers.add(new PersistHandler(new GetFeatherWeightsPersistAction(), fwpi));
		
		// A second load is done for AGENT objects under NOTIFICATION_AGENT. Both loads finish
		// before ScheduleVersionHandler runs.
		FeatherWeightPersistInfo fwpi_agent = new FeatherWeightPersistInfo(NCObjectType.AGENT, NCObjectType.NOTIFICATION_AGENT);
		versionHandlers.add(new PersistHandler(new GetFeatherWeightsPersistAction(), fwpi_agent));
		
		//Check schedule versions
		versionHandlers.add(ScheduleVersionHandler.getInstance());
		
		//Upgrade schedules
		versionHandlers.add(UpgradeSchedulesHandler.getInstance());
		// The transient-schedule upgrade is the last step inside the transaction chain.
		versionHandlers.add(UpgradeTransientSchedulesHandler.getInstance());
		
		IChainHandler connectionHandler = new ConnectionHandler();
		connectionHandler.add(versionHandlers);
		// The multiple delete is a sibling of the version chain under the connection handler, not
		// part of it. It runs after that chain and uses the log-only, per-schedule batching of
		// MultipleScheduleDeleteHandler.
		connectionHandler.add(MultipleScheduleDeleteHandler.getInstance());
		
		// This is the only entry in the list.
		handlers.add(connectionHandler);

	}
	
	public static SynchronizeSchedulesHandlers getInstance()
	{
		return instance;
	}

	public List getHandlers()
	{
		return handlers;
	}

}
