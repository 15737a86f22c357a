/*
 * Builds, once, the handler list for triggering a schedule. A MonitorActivityToolCapabilityHandler
 * comes first, then a TransactionHandler wrapping TriggeredScheduleTaskRetrieveHandler, then
 * RuntimeTriggerHandler, which runs outside that transaction.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.runtime.RuntimeTriggerHandler;
import com.norbevia.sds.core.scheduling.TriggeredScheduleTaskRetrieveHandler;
import com.norbevia.sds.handler.IChainHandler;
import com.norbevia.sds.security.MonitorActivityToolCapabilityHandler;

import java.util.ArrayList;
import java.util.List;

public class TriggerScheduleHandlers
{
	/**
	 * The instance is created in the field initializer at class initialization. getInstance always
	 * returns that same object.
	 */
	private static TriggerScheduleHandlers m_instance = new TriggerScheduleHandlers();
	private List handlers;
		
	private TriggerScheduleHandlers()
	{
		handlers = new ArrayList();
		
		// Verify the ToolCapability for this action
		handlers.add(new MonitorActivityToolCapabilityHandler(true));
		
		// Only the retrieve step is inside the transaction. The runtime trigger entry comes after
		// it.
		IChainHandler retrieveHandler = new TransactionHandler();
		retrieveHandler.add(new TriggeredScheduleTaskRetrieveHandler());
		handlers.add(retrieveHandler);
		handlers.add(new RuntimeTriggerHandler());
	}
	
	public static TriggerScheduleHandlers getInstance()
	{
		return m_instance;
	}
	
	public List getHandlers()
	{
		return handlers;
	}
}
