package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * The <code>TaskRunPausedCmd</code> represents a command generated when 
 * a User Process is paused.<p>
 * The <code>TaskRunPausedCmd</code> records the status of the associated 
 * <code>TaskRun</code> in its history.  
 * 
 * @see Cmd
 */
public final class TaskRunPausedCmd extends Cmd 
{
  final TaskRunContext task;

  /**
   * Construct a new instance.
   * 
   * @param task the task that is paused
   */
  public TaskRunPausedCmd(TaskRunContext task)
  {
    this.task = task;
  }

  /**
   * Records the pause in the task's history, if the task has a history writer. 
   * <p>
   * @throws TaskPersistLayerException
   */
  public void doAction() throws TaskPersistLayerException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunPausedCmd.doAction");
    try {
      TSE.trace(this, "doAction");

      // Any exception from the history writer is rethrown through TaskPersistLayer. When there is
      // no history writer, the pause is not recorded anywhere.
      try {
        // log pause to user
        if(task.getHistoryWriter() != null)
          task.getHistoryWriter().updateHistoryStatus();

      } catch (Exception e) {
        TaskPersistLayer.throwException(e);
      }
    } finally {
      // The timer is stopped even when an exception is thrown.
      zipiTimer.stop();
    }
  }
}
