/*
 * Interface for the calls a monitorable run makes back into its task: status updates, with or
 * without a message code, parameters and severity, post-conversation commands, and lookups of the
 * event id, service name, history path and task record; BiBusRunContext implements it.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.sds.event.IEventId;

public interface BiBusRunMonitorableAdapter
{

	public void updateTaskStatus(EventStatus status) throws TSEException;

	public void updateTaskStatus(EventStatus status, I18NCode messageCode, Object[] params, SeverityEnum severity) throws TSEException;

	public void runPostConversationCommands(AsynchReply asynchReply) throws TSEException;

	public IEventId getEventId();

	public String getServiceName();

	public String getHistoryPath();

	public TaskRecord getTaskRecord();

}
