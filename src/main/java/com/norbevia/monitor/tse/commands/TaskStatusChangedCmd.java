package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * The <code>TaskStatusChangedCmd</code> represents a command generated when the status 
 * of a User Process <code>TaskRun</code> instance has changed.<p>
 * This command optionally takes an internationalizable message representing detail.  
 * The status change is recorded in history unless the single-argument constructor is used;
 * supplied detail is added as an error or info message.
 * 
 * @see Cmd
 */
public final class TaskStatusChangedCmd extends Cmd 
{
  private final TaskRunContext task;
  private final I18NCode detail;
  private final Object [] params;  
  /**
   * Set to false only by the single-argument constructor.
   */
  private boolean writeMsg = true;

  public TaskStatusChangedCmd(TaskRunContext task, I18NCode detail, Object [] params)
  {
    this.task = task;
    this.detail = detail;
    this.params = params;
  }

  /**
   * Stores the status without writing anything to history.
   */
  public TaskStatusChangedCmd(TaskRunContext task)
  {
    this(task, null, null);
    writeMsg = false;
  }

  public void doAction() throws TaskPersistLayerException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskStatusChangedCmd.doAction");
    try {
      debug(this,"doAction",task.getTaskId().getID(),"TaskStatusChangedCmd doAction");
      try
      {
        // Set the status change in user history
        if(task.getHistoryWriter() != null && writeMsg)
        {
          // With no detail, only the history status is updated. With detail, a FAILED task gets an
          // error entry and any other status gets an info entry.
          if(detail == null) 
          {
            task.getHistoryWriter().updateHistoryStatus();
          } 
          else 
          {
            if(detail != null && task.getStatus() == TaskStatus.FAILED) 
            {
              task.getHistoryWriter().addErrorDetail(detail, params);
            } 
            else if (detail != null) 
            {
              task.getHistoryWriter().addInfoDetail(detail, params);
            }
          }
        }
        
        // The state table is always updated, even when there is no history writer or writeMsg is
        // false.
        TaskStateRecord.setStatus(task.getTaskId(), task.getStatus());
      } 
      catch (Exception e) 
      {
        // Any exception from history or storage is rethrown through TaskPersistLayer.
        TaskPersistLayer.throwException(e);
      }
    } finally {
      zipiTimer.stop(); 
    }
  }
}
