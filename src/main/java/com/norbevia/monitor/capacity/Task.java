/*
 * Contract for queued work that a worker's TaskRunner runs on a pooled thread, calling
 * useSessionAffinity and then run, with the worker's session-affinity flag.
 */
package com.norbevia.monitor.capacity;

import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.sds.event.IEventId;

/**
 * A unit of work run by a ResourceCapacityWorker.
 */
public interface Task
{

	boolean cancel() throws LocalizableException;
	/**
	 * The worker stops at the first running task returning true, so return true only when this
	 * task handled the request.
	 */
	boolean cancel(Object obj, String userName) throws LocalizableException ;
	boolean release(Object obj, String userName) throws LocalizableException ;
	boolean suspend(Object obj, String userName) throws LocalizableException;


	IEventId getId() throws LocalizableException;
	
	Object getTask() throws LocalizableException;
	
	Object run()  throws LocalizableException;
	
	void useSessionAffinity(boolean useSessionAffinity) throws LocalizableException;

}
