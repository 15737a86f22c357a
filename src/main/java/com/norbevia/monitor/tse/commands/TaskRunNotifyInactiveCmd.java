/*
 * Handles a task run that has become inactive and settles its final state. The constructor turns
 * the event status into a task status, and doAction then works in three steps. First, when the
 * status info lists steps, it purges pending child steps that are not to be run and may queue the
 * finish of the parent task. Second, it writes this task's own status and queue state in one
 * transaction. Third, it queues a cancelled or finished command for the task.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusInfo;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.TimeUtils;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.Date;
import java.util.Locale;

public class TaskRunNotifyInactiveCmd extends Cmd 
{
  private final TaskRunContext          task;
  private final TaskStatus              taskStatus;
  /**
   * Its info array decides whether child steps are examined at all, and its isToBeRun check
   * decides which pending steps are skipped.
   */
  private final EventStatusInfo         statusInfo;
  private final Locale                  locale;
  
  public TaskRunNotifyInactiveCmd(final EventStatusInfo statusInfo, final TaskRunContext task, Locale locale)
  {
    this.task = task;
    this.statusInfo  = statusInfo;
    this.locale = locale;
    // Only SUCCEEDED and TERMINATED map to matching statuses; a null event status, or any other
    // status, becomes FAILED.
    if(statusInfo.getEventStatus() != null && statusInfo.getEventStatus().equals(EventStatus.SUCCEEDED)) {
       taskStatus = TaskStatus.COMPLETED;
    }else if(statusInfo.getEventStatus() != null && statusInfo.getEventStatus().equals(EventStatus.TERMINATED)) {
      taskStatus = TaskStatus.TERMINATED;
    }else{
      taskStatus = TaskStatus.FAILED;
    }
    debug(this,"constructor",task.getTaskId().getID(),"TaskRunNotifyInactiveCmd created - task status set to: " + taskStatus);
  }
  
  @Override
  public void doAction() throws TaskPersistLayerException 
  {
    // The timer is stopped in the finally block, so it ends even when a persistence or TSE error
    // escapes.
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunNotifyInactiveCmd.doAction");
    try {
      TaskID taskID = task.getTaskId();
      TSE.trace(this, "doAction " + taskID.getID());   
//    The steps of this task and their statuses are listed in the "info" field of statusInfo.
//    Pending child steps that are not to be run are marked as skipped and purged.
 
      if(statusInfo.getInfo() != null && statusInfo.getInfo().length > 0)
      {
      // Only PENDING children are examined, so steps already running or finished are never purged
      // here.
      TaskStateTable.StepInfo [] steps = TaskStateTable.getStatusChildren(task.getTaskId(),TaskStatus.PENDING);
      debug(this,"doAction",task.getTaskId().getID(),"Child step count:"+steps.length);
      int skipStepCount = 0;
      for(int i=0;i<steps.length ;i++)
      {
        TaskID t = steps[i].taskId;
       
        // A step not marked to be run gets a localized skipped message in its history, stamped
        // with the current time as a UTC calendar, before its state changes.
        if(!statusInfo.isToBeRun(t.toEventId()))
        {
          debug(this,"doAction",task.getTaskId().getID(),"Child step taskID:"+t.getID()+"marked to skip run");
          TaskHistoryDetailRecord historyRecord = new TaskHistoryDetailRecord(t);
          HistoryDetail infoMessage = new HistoryDetail();
          StringProp   stringProp   = new StringProp();
          stringProp.setValue(I18NUtil.getMessage(MonitorI18NCode.MSG_MS_TASK_SKIPPED, locale)); 
          infoMessage.setDetail(stringProp);
          Date detailTime = new Date();
          DateTimeProp detailTimeProp = new DateTimeProp();
          detailTimeProp.setValue(TimeUtils.dateToUTCJavaCalendar(detailTime));
          infoMessage.setDetailTime(detailTimeProp);
          historyRecord.store(new HistoryDetail[] {infoMessage});
          
          // The step's state becomes PURGED and its queue entry FINISHED, so it is not dispatched
          // later.
          TaskStateRecord.setStatus(t, TaskStatus.PURGED);
          NCTaskQueueTable.getInstance().setStatus(t, TaskQueueStatus.FINISHED);
          skipStepCount++;
          // When the step at the last index is skipped, the array is replaced by that step's own
          // pending children and i is reset to -1, so the increment restarts at 0. For example,
          // with three steps, skipping steps[2] loads its pending children and walks them in turn.
          // An empty reload ends the loop.
          if(i == (steps.length-1)) {
            steps = TaskStateTable.getStatusChildren(t,TaskStatus.PENDING);
            i = -1;
          }
        }
        else
        {
          debug(this,"doAction",task.getTaskId().getID(),"Child step taskID:"+t.getID()+"to be run");
        }
      }
 
//    If no inactive siblings remain in this task's sequence, the parent task is finished.
      TaskStateTable.StepInfo[] inactiveSiblings = TaskStateTable.getStatusSeqChildren(task.getParentTaskId(),task.getTaskState().seq,TaskStatus.INACTIVE);
      // Siblings are matched by parent id and this task's sequence number; zero INACTIVE siblings
      // means the parent's sequence has nothing left, so the parent is finished.
      if(inactiveSiblings.length == 0)
      {
        try
        {
          debug(this,"doAction",task.getTaskId().getID()," inactiveSiblings.length == 0, so queueing TaskRunFinishedCmd");
          TaskRunContext trc = TaskRunContextFactory.createTaskRunContext(task.getParentTaskId());
          TSEStateMapProcessor.getInstance().queueCmd(new TaskRunFinishedCmd(trc,null));
        }
        catch(TSEException e)
        {
          // The TSEException is passed to TaskPersistLayer.throwException, since this method
          // declares only TaskPersistLayerException.
          TaskPersistLayer.throwException(e);
        }
      }else{
        debug(this,"doAction",task.getTaskId().getID()," inactiveSiblings.length != 0, not queueing TaskRunFinishedCmd");
      }
      } else {
        // Without step info, child and parent handling is skipped, but this task's own status is
        // still written below.
        debug(this,"doAction",task.getTaskId().getID(),"Status info not set");
      }

//    Update the task status in the queue and task state tables.
        final TaskID taskID2 = taskID;
        // The local class reads the final copy taskID2. Running it through the transaction handler
        // keeps the state-table and queue updates in one transaction.
        class UPT implements SQLExecute {
          public Object execute() throws TaskPersistLayerException {
            TaskStateRecord.setStatus(taskID2, taskStatus);
            NCTaskQueueTable.getInstance().setStatus(taskID2, TaskQueueStatus.FINISHED);
            return null;
          }
        }
        UPT sqlExecute = new UPT();
      
        SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
        transHandler.execute(sqlExecute);

        try {
          // The follow-up command is queued only after the transaction has executed. TERMINATED
          // leads to TaskRunCancelledCmd, while COMPLETED and FAILED both lead to
          // TaskRunFinishedCmd.
          TaskRunContext trc = TaskRunContextFactory.createTaskRunContext(taskID);
          if(taskStatus.equals(TaskStatus.TERMINATED)) {
            TSEStateMapProcessor.getInstance().queueCmd(new TaskRunCancelledCmd(trc));
          } else {
            TSEStateMapProcessor.getInstance().queueCmd(new TaskRunFinishedCmd(trc,null,false));
          }
        } catch (TSEException e) {
          TaskPersistLayer.throwException(e);
        }
    } finally {
      zipiTimer.stop();
    }
  }
}
