/*
 * Builds, once, the handler list for triggering a subscription schedule. It is the same shape as
 * TriggerScheduleHandlers without the capability check: a TransactionHandler wrapping the
 * subscription retrieve handler, then RuntimeTriggerSubscriptionHandler outside it.
 */
package com.norbevia.sds.schedule;

import com.norbevia.sds.core.persist.TransactionHandler;
import com.norbevia.sds.core.runtime.RuntimeTriggerSubscriptionHandler;
import com.norbevia.sds.core.scheduling.TriggeredSubscriptionScheduleTaskRetrieveHandler;
import com.norbevia.sds.handler.IChainHandler;

import java.util.ArrayList;
import java.util.List;

public class TriggerSubscriptionScheduleHandlers
{
	private static TriggerSubscriptionScheduleHandlers m_instance = new TriggerSubscriptionScheduleHandlers();
	private List handlers;
		
	private TriggerSubscriptionScheduleHandlers()
	{
		handlers = new ArrayList();
		
		// The list holds two entries. The retrieve handler inside the transaction runs before the
		// runtime subscription trigger.
		IChainHandler retrieveHandler = new TransactionHandler();
		retrieveHandler.add(new TriggeredSubscriptionScheduleTaskRetrieveHandler());
		handlers.add(retrieveHandler);
		handlers.add(new RuntimeTriggerSubscriptionHandler());
	}
	
	public static TriggerSubscriptionScheduleHandlers getInstance()
	{
		return m_instance;
	}
	
	public List getHandlers()
	{
		return handlers;
	}
}
