package com.norbevia.monitor.impl;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.paging.IPager;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.impl.AsyncContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class holds onto the async contexts of conversations whose 
 * reply is complete but which have not been removed yet.
 * It also has a timer that runs every minute by default, and releases
 * any context that has stayed in this map longer than the abandon 
 * limit (30 minutes by default).
 * 
 * 
 */
public class MonitorContextMap 
{
	/**
	 * Uses the AUDIT category, unlike the RUNTIME logging in configure().
	 */
	static final SDSLogger logger = SDSLogger.getLogger(MonitorCategory.AUDIT);
	
	private HashMap inProgressMap;
	private long checkIntervalDefault_ms = 60000; // default to 1 minute
	/**
	 * In seconds: 1800 s is 30 minutes.
	 */
	private int  abandonLimitDefault = (30 * 60); // default to 30 minutes
	
	private long checkInterval_ms;
	private int  abandonLimit;
	private Timer expiryTimer;
	private String threadName;
	
	/**
	 * Default Constructor
	 */
	public MonitorContextMap() 
	{
		this.inProgressMap = new HashMap();
		
		// defaulted settings set here, customized settings
		// loaded via the configure method.
		this.expiryTimer = null;
		this.threadName = "pagerExpireyThread";
		this.checkInterval_ms = checkIntervalDefault_ms;
		this.abandonLimit = abandonLimitDefault;
		logger.debug("Created with threadName=" + this.threadName
				+ ", checkIntervalms=" + this.checkInterval_ms
				+ ", abandonLimit=" + this.abandonLimit);
	}
	
	/**
	 * Configure the monitor server map run characteristics.
	 * 
	 * Non configured settings are accepted, and defaults will be used.
	 */
	public synchronized void configure()
	{
		try {
			 // Reset first, so a property that was removed reverts to the default. A non-numeric
			 // value leaves the default in place, since parseInt throws before the assignment.
			 // Only the abandon limit is configurable here; the check interval stays at its
			 // default.
			 this.abandonLimit = abandonLimitDefault;
			 String abandonLimitString = 
			   CRNProperties.getInstance().getProperty("ms.paging.abandon.limit");
			 if (abandonLimitString != null){
				 this.abandonLimit = Integer.parseInt(abandonLimitString);
			 }

		} catch (NumberFormatException e){
			 SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
			          .debug("Error configuring monitorContextMap abandon limit : "+e);
			 			  
		} catch (PropertiesException e) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME)
         	         .debug("Error configuring monitorContextMap check interval: "+e);
		}
	} 	 	
	 	
    /**
     * Start the pager expirey timer
     */
    synchronized void start() 
    {
		// Only one timer at a time; repeated start() calls do nothing until stop().
		if (this.expiryTimer == null) {
			
			this.expiryTimer = 
                   new Timer(true /* run as deamon thread */);

			// To set the thread name
			String threadName = this.threadName;
			// A one-shot task at delay 0 renames the timer's single worker thread. The expiry task
			// then runs under that name, because a Timer runs all its tasks on one thread.
			this.expiryTimer.schedule(
                   new TimerTask(){
                   public void run(){
                     Thread.currentThread().setName(threadName);} 
                   }, 0 );
			
			// To schedule the timer to run every check interval
			this.expiryTimer.schedule(
                   new MonitorPagerExpiryTask(),
                   this.checkInterval_ms,
                   this.checkInterval_ms);
		}
	}
	
	/**
	 * Stop the pager expirey timer
	 */
	synchronized void stop() 
	{
		if (this.expiryTimer != null) {
			// A cancelled Timer cannot be reused, so it is dropped and start() builds a new one.
			this.expiryTimer.cancel();
			this.expiryTimer = null;
		}
	}
		
	/**
	 * Releases the contexts that have reached the abandon limit.
	 */
	class MonitorPagerExpiryTask extends TimerTask
	{
    	/**
    	 * Reused across runs; it is cleared at the start and end of each run.
    	 */
    	ArrayList expiredContexts;
    	
    	MonitorPagerExpiryTask(){
    		expiredContexts = new ArrayList();
    	}
    	
        public void run() 
        {
        	expiredContexts.clear();
        	// Lock order is the map, then the item; other code taking both must keep this order.
        	synchronized(inProgressMap) {
	        	Map.Entry me;
	        	Iterator it = inProgressMap.entrySet().iterator();
	        	while (it.hasNext())
	        	{
	        		me = (Map.Entry) it.next();
	             	ContextMapItem context = (ContextMapItem) me.getValue();
	             	synchronized(context) {
		                if (context.hasReachedAbandonLimit(abandonLimit)){
		                	logger.debug("detected abandoned async conversation: "+context);
		                	expiredContexts.add(context);
		                	// Removed through the iterator; removing through the map inside this
		                	// loop would throw ConcurrentModificationException.
		                	it.remove();
		                }
	             	}
	            }
        	}
        	
            // -- Release the expired contexts we collected, 
        	//    outside of the map lock.
	        for (int i = 0; i < expiredContexts.size(); i++)
	        {
	        	ContextMapItem item = (ContextMapItem)expiredContexts.get(i);
        		AsyncContext asyncContext = item.getAsyncContext();
	        	logger.debug("Removing contextID from map due to expirey"
	        			+ asyncContext.getConversationID());
	           	Object contextObject = asyncContext.getContextObj();
	           	if(contextObject instanceof IPager){
	           		((IPager)contextObject).release();
	           	}
	           	// The context object is cleared even when it is not an IPager.
	           	asyncContext.setContextObj(null);
	        }
	        expiredContexts.clear();
        }
    }

	/**
	 * removeContext 
	 * Removes the context from the map.
	 * @param context The context object used to find it in the map
	 * @return the removed context, or null if it was not in the map
	 */
	public AsyncContext removeContext(AsyncContext context)
	{	
		AsyncContext ret_value = null;
		
		if(context != null)
		{
	        synchronized(inProgressMap) {
	        	// Matched by conversation ID. The returned context is the stored one, which may be
	        	// a different instance than the argument.
	        	if(inProgressMap.containsKey(context.getConversationID())){
					logger.debug("Removing contextID from map"
							+context.getConversationID());
					ContextMapItem value = (ContextMapItem)
  			                inProgressMap.remove(context.getConversationID());
					ret_value = value.getAsyncContext();
				}
	        }   			
		}
		
		return ret_value;
	}
	
	/**
	 * updateContext
	 * 
	 * If the reply is complete, adds the context to the map 
	 * with the current timestamp.
	 * 
	 * @param asContext The context to update
	 * @param reply The AsynchReply returned from running the current operation.
	 */
	public void updateContext(AsyncContext asContext, AsynchReply reply){	
		// Only complete replies are tracked. A second complete reply for the same conversation ID
		// replaces the item and restarts its clock.
		if(reply.getStatus().equals(AsynchReplyStatusEnum.complete)){
					ContextMapItem item = new ContextMapItem(asContext);
					synchronized(inProgressMap) {
						logger.debug("Adding contextID into map"
								+asContext.getConversationID());
						inProgressMap.put(asContext.getConversationID(), item);
					}
		}
	}
	
	/**
	 * Inner class for simpler tracking of used time on the conversation.
	 */
    class ContextMapItem  {
    	
    	private AsyncContext asyncContext;
    	private long usedTime;
    	
    	/**
    	 * Constructor.
    	 */
    	public ContextMapItem(AsyncContext asyncContext){
    		this.asyncContext = asyncContext;
    		// The abandon clock starts when the item is created, not when the conversation began.
    		this.usedTime = System.currentTimeMillis();
    	}
    	
    	/**
    	 * Return the AsyncContext
    	 * @return AsyncContext
    	 */
    	public AsyncContext getAsyncContext(){
    		return this.asyncContext;
    	}
    	
    	/**
    	 * Set AsyncContext.
    	 */
    	public void setAsyncContext( AsyncContextImpl asyncContext ){
    		this.asyncContext = asyncContext;
    	}
    	
    	/**
    	 * Is the conversation over the time limit already?
    	 * @return True if yes, else False
    	 */
    	public boolean hasReachedAbandonLimit(long abandonLimit){
    		boolean result = false;
    		// E.g. a limit of 1800 s means an elapsed time above 1800000 ms. The cast to long
    		// keeps the multiplication from overflowing int.
    		if (((System.currentTimeMillis() - this.usedTime) > ((long)abandonLimit*1000)))
    		{
    			result = true;
    		}
    		return result;
    	}
    }
}
