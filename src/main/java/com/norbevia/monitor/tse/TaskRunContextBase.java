package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.HistoryTopicsEnum;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.commands.TaskRunFinishedCmd;
import com.norbevia.monitor.tse.commands.TaskRunInactiveCmd;
import com.norbevia.monitor.tse.commands.TaskRunPausedCmd;
import com.norbevia.monitor.tse.commands.TaskRunStartedCmd;
import com.norbevia.sds.event.IEventId;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Describes the execution context of a task, which is the generic object
 * responsible for all communication between a task and the TSE. This includes
 * methods to control the task's state as well as to lookup parameters.
 */
public abstract class TaskRunContextBase implements TaskRunContext
{
	TaskStateRecord taskState;
  TaskRecord task;
  TaskStatus currentStatus;
  
  // this is the fail status to be set in a case when an error is
  // received during execution
  TaskStatus failStatus;
  
  TaskID parentID;
  
	String[] cachedMessages;
  
  /**
   * Create a task run context.
   * @param task description of the task to run
   */
  TaskRunContextBase(TaskRecord task, TaskID parentID, TaskStateRecord taskState ) {
    this.task = task;
    this.parentID = parentID;
    // Both statuses are copied from the state record once. setStatus and setFailStatus change only
    // these copies, never taskState.
    failStatus = taskState.failStatus;
    currentStatus = taskState.status;   
    this.taskState = taskState;
  }

  /**
   * Get the event id for this task
   */
  public IEventId getEventId() {
    return TSE.getInstance().getEventId(task.getTaskId());
  }
  
  /**
   * Get the task id.
   * @return the task id.
   */
  public TaskID getTaskId() {
    return task.getTaskId();
  }
  
  /**
   * @return the taskID of the parent
   */
  public TaskID getParentTaskId(){
  	return parentID;
  }
  
  /**
   * Get the status of the task.
   * @return the status of the task.
   */
  public TaskStatus getStatus() {
    return currentStatus;
  }

  /**
   * Set the status of the task.
   */
  public void setStatus(TaskStatus status){
    currentStatus = status;
  }

  /**
   * Set the fail status of the task.
   */
  public void setFailStatus(TaskStatus status){
    failStatus = status;
  }

  public String getServiceName(){
    return task.getRunSpec().serviceName;
  }
    
  public TaskRecord getTaskRecord() {
    return task;
  }
    
  /**
   * Override should action the onTaskRunStartedCmd 
   * @see com.norbevia.monitor.tse.TaskRunContext#onTaskRunStartedCmd()
   */
  public void onTaskRunStartedCmd() throws TSEException {
  }
  
  /**
   * @return the state record of the task
   */
  public TaskStateRecord getTaskState() {
    return this.taskState;   
  }
  
  /** 
   * Get string representation of this object
   */
  public String toString() {
    return this.getClass().getName() + " taskID="+this.task.getTaskId().getID();
  }

  /**
   * Change the status of the task and process the command
   * belonging to the status change.
   * A terminating status also processes the task run finished command.
   * <br>
   * @exception TSEException
   */
  public void changeTaskStatus(TaskStatus newStatus, I18NMessage stateMessage)
    throws TSEException
  {
    TSE.trace(this, "update task "+getTaskId()+" status called with status " + newStatus.toString());
    try {
      // Asking for RUNNING while already RUNNING returns at once, so neither the started nor the
      // finished command is processed again, even when failStatus is terminating.
      if (newStatus == TaskStatus.RUNNING){
        if (currentStatus == newStatus){
          // no state change             
          return;
        }
        else if (currentStatus.equals(TaskStatus.READY) && !failStatus.isTerminatingStatus()){          
          // process task ready to running case
          ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunContextBase.changeTaskStatus");
          // set the object path
          zipiTimer.setObjectPath("running");    
          try {
                 // The status is set before the command is built, so the command sees RUNNING.
                 currentStatus = TaskStatus.RUNNING;
                 Cmd cmd = new TaskRunStartedCmd(this);
                 TSEStateMapProcessor.getInstance().processCmd(cmd);
          }
          finally {
            zipiTimer.stop();
          }
        }
        // A terminating fail status turns a RUNNING request into that fail status, so the check
        // below processes the finished command. If the task was neither READY nor RUNNING and
        // failStatus is not terminating, currentStatus is left as it was.
        if (failStatus.isTerminatingStatus()){
          currentStatus = failStatus;
          // fall down to the terminating check
        }
      }
      
      else if (newStatus == TaskStatus.PAUSED) {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunContextBase.changeTaskStatus");
        zipiTimer.setObjectPath("paused");
        try {
          // Pausing twice fails here, before the status changes or any command is processed.
          Validate.stateIsTrue(currentStatus != TaskStatus.PAUSED);
                 currentStatus = TaskStatus.PAUSED;
                 Cmd cmd = new TaskRunPausedCmd(this);
                 TSEStateMapProcessor.getInstance().processCmd(cmd);
        }
        finally {
          zipiTimer.stop();
        }
      }

      else if (newStatus == TaskStatus.INACTIVE) {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunContextBase.changeTaskStatus");
        zipiTimer.setObjectPath("inactive");
        try {
                 currentStatus = TaskStatus.INACTIVE;
                 Cmd cmd = new TaskRunInactiveCmd(this);
                 TSEStateMapProcessor.getInstance().processCmd(cmd);
        }
        finally {
          zipiTimer.stop();
        }
      }
      
      else {
             // Any other status is stored without a command of its own; only a terminating one
             // gets a command, from the check below.
             currentStatus = newStatus;
      }

      // This runs after every branch, so a terminating status processes the finished command once
      // per call.
      if (currentStatus.isTerminatingStatus()){
        ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunContextBase.changeTaskStatus");
        zipiTimer.setObjectPath("terminating");        
        try {
               // built a command 
               Cmd cmd = new TaskRunFinishedCmd(this, stateMessage);
               // process but continue
               TSEStateMapProcessor.getInstance().processCmd(cmd);
        }
        finally {
          zipiTimer.stop();
        }
      }
    }

    catch (TaskPersistLayerException e) {
      // Persistence failures leave this method only as the exception built by TSE.throwException.
      TSE.throwException(e);
    }    
  }

  /*
   * @see com.norbevia.monitor.tse.TaskRunContext#onReceiveTaskToRun()
   */
  public void onReceiveTaskToRun() {
    // Does nothing
  }
    
  /**
   * Build a parameter value for every history topic, in the content locale.
   */
  public ParameterValue[] getTseParameters()throws TSEException, RecordableException
	{
	List topicList = HistoryTopicsEnum.getTopics();
	ArrayList parmList = new ArrayList();
	for (int i=0; i!=topicList.size(); i++){
		HistoryTopicsEnum define = (HistoryTopicsEnum)topicList.get(i);
		// The locale is read again from the request header for every topic.
		Locale locale = getContentLocale();
		String topicName = define.getTopicName(locale);
		TSEParameter topicParm = getTseParameterValue(topicName);
		// Every topic from getTopics must be known to getTseParameterValue under its name in this
		// locale; otherwise this check fails and no array is returned.
		Validate.notNull(topicParm);
		ParameterValue parm = 
			ObjectModelUtil.makeParameterValue(define.getEscapedTopic(locale), 
													topicParm.getDisplayValue());
		parmList.add(parm);
	}
	return (ParameterValue[])parmList.toArray(new ParameterValue[]{});
	}
	
  /**
   * Get the specified parameter value
   * @return a parameter value, or null if the name is no known history topic
   * @param inName name of parameter to fetch
   */
  public TSEParameter getTseParameterValue(String inName)throws TSEException, RecordableException
  {
  	BiBusHeader header = ((BiBusRunSpec)task.getRunSpec()).header;
		HistoryTopicsEnum historyEnum = HistoryTopicsEnum.getTypeEnum(inName, getContentLocale());
    if (historyEnum != null) {
    	if (historyEnum.equals(HistoryTopicsEnum.RAN_BY)){
    		return new TSEParameter(getFullName(), header);
    	}
    	if (historyEnum.equals(HistoryTopicsEnum.REQUEST_TIME)) {
    		return new TSEParameter(task.getTimeStamp(), header);
    	}
    	if (historyEnum.equals(HistoryTopicsEnum.START_TIME)){
    		return new TSEParameter(task.getActualExecutionTime(), header);
    	}
    	if (historyEnum.equals(HistoryTopicsEnum.STATUS)){
    		// This topic always holds the failed status name, whatever currentStatus is.
    		return new TSEParameter(EventStatus.FAILED.statusName(), header);
    	}
    	if (historyEnum.equals(HistoryTopicsEnum.DISPATCHER)){
    		return new TSEParameter(task.getDispatcherId(), header);
    	}
    	if (historyEnum.equals(HistoryTopicsEnum.MESSAGES)){
    		String[] messages = getHistoryMessages();
    		String value = "";
    		// Each message is followed by a newline, the last one too. For example, {"a","b"}
    		// gives "a\nb\n", and no messages give an empty string.
    		for( int i=0; i!= messages.length; i++){
    			value += (String)messages[i];    			
    			value += '\n';
    		}
    		return new TSEParameter(value, header);
    	}
		}
    return null;
  	}
	
	/**
	 * Get the history details for this object id.
	 * @return the detail messages of the parent history, cached after the first read
	 */
	public String[] getHistoryMessages() throws TSEException, RecordableException {
		// The parent history is read only on the first call. Later calls return the same array,
		// even if the history has changed since.
		if (cachedMessages == null) {
			ArrayList detailsList = new ArrayList();
			BaseHistoryDetail[] details = getHistoryWriter().readParentHistoryDetails();
			if (details == null) {
				// An empty array is cached, so a missing history is not read again.
				cachedMessages = new String[0];
			}
			else {
				for (int i = 0; i != details.length; i++) {
					// Details without a detail or without a value are dropped, so the array can be
					// shorter than the history.
					if (details[i].getDetail() != null && details[i].getDetail().getValue() != null) {
						detailsList.add(details[i].getDetail().getValue());
					}
				}
				cachedMessages = (String[]) detailsList.toArray(new String[] {
				});
			}
		}
		return cachedMessages;
	}  
    
	/**
	 * Get the content locale from the user preferences in the request header.
	 * @return the content locale, or the default locale if the preference cannot be read
	 */
	private Locale getContentLocale() {
		BiBusHeader header = ((BiBusRunSpec)task.getRunSpec()).header;
		// If the preference lookup throws anything, the default locale of the JVM is used.
		String localeString = Locale.getDefault().toString();
		try {
			localeString = LocaleUtil.getUserPreference("contentLocale", header);
		}
		catch (Exception ex) {
			// keep default locale string
		}
		return LocaleUtil.getLocale(localeString);
	}
}
