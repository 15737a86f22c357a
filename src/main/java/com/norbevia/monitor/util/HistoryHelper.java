/*
 * Looks up a job's history object in the content store and either wraps it as a HistoryRecord,
 * reads its status, or moves it to a terminal status. The search path for the history is derived
 * from the event id. markFailed builds on getHistoryRecord, and the header used for the lookup
 * travels inside the record for its later update calls.
 */
package com.norbevia.monitor.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.impl.state.HistoryRecord;
import com.norbevia.sds.event.IEventId;

import jaltevio.services.soap.cm.CMSearchPathGenerator;

public class HistoryHelper {
	
	
	/**
	 * Uses a fresh header, so any tracking gathered during the lookup is not visible to the
	 * caller.
	 */
	public static HistoryRecord getHistoryRecord(IEventId id)
	{
		BiBusHeader header = new BiBusHeader();
		return getHistoryRecord(id, header);
	}
	
	public static HistoryRecord getHistoryRecord(IEventId id, BiBusHeader biBusHeader)
	{
		String searchPath = CMSearchPathGenerator.historyPath(id);
		HistoryRecord record = null ;

		// Replaces any tracking already on the caller's header. The same header object is then
		// wrapped into the record, so later updates through the record share it.
		biBusHeader.setTracking(new Tracking());
		
		History history = CommonHistoryHelper.getHistoryFromCM(searchPath, biBusHeader);

		// A missing history yields a null record, which callers must check.
		if(history != null)
		{
			record = new HistoryRecord(history, new JobBiBusHeaders(biBusHeader));
			record.setUseTrusted(true);
		}

		return record;
	}
	
	public static boolean markFailed(IEventId id, I18NCode reason)
	{
		return markFailed(id, reason, new Object []{});
	}

	/**
	 * Returns true when the history was updated or its status was left unchanged, and false when
	 * no history exists or any Throwable is raised inside the try. The lookup itself runs before
	 * the try, so its exceptions propagate to the caller.
	 */
	public static boolean markFailed(IEventId id, I18NCode reason, Object [] reasonParams)
	{
		boolean failed = true;
		
		HistoryRecord record = getHistoryRecord(id);
		try
		{
			if(record != null)
			{				
				EventStatus status = record.getStatus();
				
				// Running jobs become FAILED, while PENDING, SUSPENDED or INACTIVE jobs become
				// PURGED, and both keep the reason as error detail. Any other status, such as one
				// already FAILED, is only logged.
				if(status.equals(EventStatus.EXECUTING)) {
					record.addErrorDetail(reason, reasonParams);
					record.update(EventStatus.FAILED);										
				} else if (status.equals(EventStatus.PENDING) || status.equals(EventStatus.SUSPENDED) || status.equals(EventStatus.INACTIVE)){
					// Jobs that are not running yet are marked PURGED.
					record.addErrorDetail(reason, reasonParams);
					record.update(EventStatus.PURGED);															
				} else {
					SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Cannot update a history status to failed or purged [history.eventID:" + id.toString() + "], current status is " + status.toString() + ". Deleting associated persistedRecord" );
				}								
			}
			else
			{
				SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[HistoryHelper.markFailed()] No history found with event id [" + id.toXMLString() + "] in CM. Unable to clean up failed history in CM.");
				failed = false;
			}
		}
		catch (Throwable t)
		{
			failed = false;
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(t);
		}

		return failed;
	}

	
	public static EventStatus getHistoryStatus(IEventId event) {
		String searchPath = CMSearchPathGenerator.historyPath(event);
		History hist = CommonHistoryHelper.getHistoryFromCM(searchPath, new BiBusHeader());
		// The stored status string must match an EventStatus constant name, or valueOf throws
		// IllegalArgumentException. A missing history gives null rather than a status.
		return ( hist == null ) ? null : EventStatus.valueOf(hist.getStatus().getValue());
	}
}
