package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.HistoryWriter;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.Date;

/**
 * The <code>TaskRunStartedCmd</code> represents a command generated when 
 * a downstream User Process notification is received indicating the User Process 
 * has started executing.<p>
 * The <code>TaskRunStartedCmd</code> sets the status of the associated <code>TaskRun</code>
 * from <code>READY</code> to <code>RUNNING</code> and updates the executing counts of the 
 * originating task and its parents.<p>
 * The run history is created outside the transaction.
 * 
 * @see Cmd
 */
public final class TaskRunStartedCmd extends Cmd 
{
  final TaskRunContext task;

  /**
   * Construct a new instance.
   * 
   * @param task the corresponding task context
   */
  public TaskRunStartedCmd(TaskRunContext task)
  {
    this.task = task;
  }

  /**
   * Transactional SQL execution that updates the status of this task to be <code>RUNNING</code>
   * and increments the executing counts of the task and its parents.<p>
   * <br>
   * Executes the history recording outside the transaction.
   * 
   * @throws TSEException
   */
  public void doAction() throws TSEException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunStartedCmd.doAction");
    try {
      TSE.trace(this, "doAction - " + task.getEventId().getGuid());

      try
      { 
        final TaskRecord taskRec = task.getTaskRecord();
        
        class RunStartedSQLExecute implements SQLExecute {
          boolean writeHistory = false;
          
          public boolean getWriteHistory() {
            return writeHistory;
          }
          
          public Object execute() throws TaskPersistLayerException
          {
            // The update only moves the task from READY to RUNNING. Only a result of exactly 1
            // counts as this command starting the task; any other result goes to the fallback
            // below.
            final int result = TaskStateRecord.updateStatus(task.getTaskId(), TaskStatus.RUNNING, 
                                                            TaskStatus.READY);
  
            if(result == 1)
            {
              // Executing counts are not changed for job definitions.
              if(!taskRec.getObjectClass().equals("jobDefinition")) // Skip this for job definitions
              {
                // update executing counts for this task and its parents
                TaskID taskId = task.getTaskId();
                // Counts are applied to the resolved restart id, not the raw task id.
                taskId = TaskPersistLayer.resolveRestartId(taskId);
  
                TaskStateRecord.updateExecutingCount(1, taskId);
                TaskID parent = task.getParentTaskId();
  
                // A parent is incremented only while its count is 0. The first parent that already
                // has a non-zero count stops the walk, because its ancestors were counted when it
                // became non-zero.
                while(parent != null)
                {
                  parent = TaskPersistLayer.resolveRestartId(parent);
                  final TaskStateRecord parentState = TaskStateRecord.findRecord(parent);
                  if(parentState.executing == 0){
                    TaskStateRecord.updateExecutingCount(1, parent);
                    parent = parentState.parentID;
                  } else {
                    parent = null; // Stop looping up.
                  }
                }
              }
  
              // The execution time and status are written in the same transaction as the count
              // updates.
              taskRec.setActualExecutionTime((new Date()).getTime());
              taskRec.update(new String [] {"ACTUAL_EXECUTION_TIME", "STATUS"});
              writeHistory = true;
              
            } else {
              // When the task already holds a terminating status, that status is kept; any other
              // outcome marks it FAILED.
              final TaskStateRecord state = new TaskStateRecord();
              if(state.find(task.getTaskId()) && state.status.isTerminatingStatus())
              {
                task.setStatus(state.status);
              } else {
                // Fail safe when the task is not in a terminating status
                task.setStatus(TaskStatus.FAILED);
              }
              TSE.trace(this, "status=>RUNNING failed, status set to " + task.getStatus());
            }
            
            return null;
          }
        };
        
        RunStartedSQLExecute sqlExec = new RunStartedSQLExecute();
  
        SQLTransactionExecuteHandler handler = new SQLTransactionExecuteHandler(MonitorCategory.RUNTIME);
        handler.execute(sqlExec);
        
        // History is created only after the transaction succeeded, and outside it. A history
        // failure therefore cannot roll back RUNNING; instead it marks the task FAILED and stores
        // that status.
        if(sqlExec.getWriteHistory()) {
          try {
            HistoryWriter writer = task.getHistoryWriter();
            if(writer != null)
              writer.createHistory(TaskStatus.RUNNING);
            task.onTaskRunStartedCmd();
          } catch (Exception e) {
            TSE.trace(this, "doAction - " + task.getEventId().getGuid() + " " + e.getLocalizedMessage());
            task.setStatus(TaskStatus.FAILED);
            taskRec.update(new String [] {"STATUS"});
          }
        }
        // The history store id is stored whether or not history was written.
        taskRec.setHistoryStoreId(task.getHistoryStoreID());
        taskRec.update(new String [] {"HISTORY_STORE_ID"});
        
      } catch (Exception e) {
        // Any failure sets the fail status before the exception is rethrown.
        task.setFailStatus(TaskStatus.FAILED);
        TSE.throwException(e);
      }
    } finally {
      zipiTimer.stop(); 
    }
  }
}
