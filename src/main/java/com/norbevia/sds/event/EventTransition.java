/*
 * Checks a requested status change of an event against a fixed table that maps each current status
 * to the statuses it may move to. The static initializer fills the table once, and afterwards it
 * is only read. validate looks up the current status and returns quietly when the target is
 * listed; otherwise it logs the change and throws MonitorServiceException. Purged, terminated,
 * succeeded and failed have empty lists, so they accept no further change. A status with no entry
 * at all also rejects every target.
 */
package com.norbevia.sds.event;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.api.MonitorServiceException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventTransition
{
	private static final Map m_states = new HashMap(15);

	static
	{
		m_states.put(EventStatus.SCHEDULED, Arrays.asList( new EventStatus[] { EventStatus.PENDING, EventStatus.CANCELLED, EventStatus.SUSPENDED} ));
		
		// A cancelled event may only return to SCHEDULED; for example, CANCELLED to PENDING is
		// rejected.
		m_states.put(EventStatus.CANCELLED, Arrays.asList( new EventStatus[] { EventStatus.SCHEDULED } ));
		
		m_states.put(EventStatus.PENDING, Arrays.asList( new EventStatus[] { EventStatus.SCHEDULED, EventStatus.SUSPENDED, EventStatus.PURGED, EventStatus.EXECUTING,
																EventStatus.CANCELLED, EventStatus.FAILED} ));
		
		m_states.put(EventStatus.SUSPENDED, Arrays.asList( new EventStatus[] { EventStatus.SCHEDULED, EventStatus.PURGED, EventStatus.PENDING, EventStatus.CANCELLED} ));
		
		m_states.put(EventStatus.EXECUTING, Arrays.asList( new EventStatus[] { EventStatus.TERMINATED, EventStatus.FAILED, EventStatus.SUCCEEDED, 
				                                                EventStatus.CANCELLED, EventStatus.INACTIVE } ));
		
		m_states.put(EventStatus.INACTIVE, Arrays.asList( new EventStatus[] { EventStatus.TERMINATED, EventStatus.FAILED, EventStatus.SUCCEEDED, 
                                                    EventStatus.CANCELLED} ));
		
		m_states.put(EventStatus.PURGED, Arrays.asList( new EventStatus[] { } ));
		
		m_states.put(EventStatus.TERMINATED, Arrays.asList( new EventStatus[] { } ));
		
		m_states.put(EventStatus.SUCCEEDED, Arrays.asList( new EventStatus[] { } ));
		
		m_states.put(EventStatus.FAILED, Arrays.asList( new EventStatus[] { } ));

		// A new event may go to PENDING or straight to EXECUTING or FAILED, but not directly to
		// SCHEDULED.
		m_states.put(EventStatus.SDS_NEW, Arrays.asList( new EventStatus[] { EventStatus.PENDING, EventStatus.FAILED, EventStatus.EXECUTING } ));
	}
	
	public static void validate(EventStatus current, EventStatus target)
    throws MonitorServiceException
    {
        // Null statuses get the generic update error, because the transition message below needs
        // the names of both statuses.
        if(current == null || target == null )
        {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("EventTransition.validate(...) Illegal state change detected (a status is null!)");
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.EVENT_UPDATE_ERROR);
            throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR);
        }

		List allowed = (List)m_states.get(current);
		
		// A status with no table entry yields null and falls through to the same error as an
		// unlisted target. For example, PENDING to SUCCEEDED throws, because only EXECUTING or
		// INACTIVE lead to SUCCEEDED.
		if( allowed != null && allowed.contains(target))
				return;

		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("EventTransition.validate(...) Illegal state change detected");
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.EVENT_ILLEGAL_TRANS, new String[] {current.statusName(), target.statusName()});

		// The log entry above uses status names, while the thrown exception carries the statuses'
		// message codes.
		throw new MonitorServiceException(I18NCode.EVENT_ILLEGAL_TRANS, new Object[]{current.statusMsgCode(), target.statusMsgCode()});
    }
}
