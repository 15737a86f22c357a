/*
 * Interface for one task run, extending Task, that exposes its IDs, event, status, history writer,
 * persisted records, parameters and user names, plus hooks named after the commands that drive the
 * run. In the failover listener a context is built from a TaskID, given a status with setStatus,
 * then passed to a TaskRunFinishedCmd queued on the state map processor.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.monitor.capacity.Task;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.sds.event.IEventId;

import java.util.ArrayList;

public interface TaskRunContext extends Task
{
	public String					getHistoryStoreID();

	public HistoryWriter			getHistoryWriter();

    public TaskID  					getTaskId();

    public TaskID  					getParentTaskId();
    
    public IEventId                 getEventId();

	public TaskStatus				getStatus();

	public void 					setStatus(TaskStatus status);
	
    public void 				    setFailStatus(TaskStatus status);

    public void                     logOff();

	public boolean					logOffRequired();

    public void                     updateTaskStatus(EventStatus status) throws TSEException;
    
    public void                     updateTaskStatus(EventStatus status, I18NMessage message) throws TSEException;
    
	public void						onTaskRunStartedCmd() throws TSEException;

	public void						onTaskRunFinishedCmd() throws TSEException;

	public void						onRunNewTaskCmd( ArrayList multiSteps ) throws TSEException;

    public TaskRecord				getTaskRecord();

	public ParameterValue []		getTseParameters() throws TSEException, RecordableException;
    
    /**
     * Returns the parameter as a TSEParameter, which carries separate display and use strings.
     */
    public TSEParameter        getTseParameterValue(String parameterName) throws TSEException, RecordableException;

	public String					getUserName();

	public String					getFullName();

    /**
     * Gives the run's persisted state row, whose parentID and status the failover listener reads
     * through TaskStateRecord.
     */
    public TaskStateRecord			getTaskState();

	public void						onReceiveTaskToRun();
}
