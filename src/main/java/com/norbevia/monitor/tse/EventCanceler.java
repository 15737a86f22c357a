package com.norbevia.monitor.tse;

import com.norbevia.monitor.impl.EventsResult;

/**
 * Cancels one event. Outcomes are reported in the returned EventsResult.
 */
public interface EventCanceler
{	
	
	/**
	* Cancel an event by event id.
	*
	* @param tsSDSInstanceId the sds instance id.
	* @param eventId the event id.
	* @param sessionKey the person who requested the cancellation.	
	* @param runBG run the native command in another thread if available?
	* @return the result of each cancel call, if any.
	* @throws TSEException if the method fails
	*/
	public EventsResult cancel(String tsSDSInstanceId, String eventId, String sessionKey, boolean runBG) throws TSEException;
}
