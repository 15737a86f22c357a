/*
 * Suspends a queued or ready task by swapping its queue status to the matching paused status and
 * then setting its state record to PAUSED. Success sets the suspended flag, which callers can read
 * or override. When neither swap applies, a MonitorServiceException is raised and, like any other
 * failure, handed to TaskPersistLayer.throwException.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Marks a task as suspended on the task queue and in the task state table.
 */
public final class SuspendTaskCmd extends Cmd
{
  final TaskID task;
  private boolean suspended;  // tracks whether the task was in the task queue

  public SuspendTaskCmd( TaskID task )
  {
    super();
    this.task = task;
  }

  public void doAction() throws TaskPersistLayerException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("SuspendTaskCmd.doAction");
    try
    {

      // pause the queue record if it is queued or ready; otherwise fail.

      TSE.trace(this, "SuspendTaskCmd doAction");
      try
      {
        // updateStatus takes the new status and then the expected current one; a result of 1 means
        // the entry was QUEUED and is now PAUSED_QUEUED, and READY is tried only when this swap
        // fails.
        if( NCTaskQueueTable.getInstance().updateStatus(task, TaskQueueStatus.PAUSED_QUEUED, TaskQueueStatus.QUEUED) == 1 )
        {
          TaskStateRecord.setStatus(task, TaskStatus.PAUSED);
          suspended = true;
        }
        else
        if( NCTaskQueueTable.getInstance().updateStatus(task, TaskQueueStatus.PAUSED_READY, TaskQueueStatus.READY) == 1 )
        {
          TaskStateRecord.setStatus(task, TaskStatus.PAUSED);
          suspended = true;
        }
        else
        {
              // Reached for any other queue status; the catch below passes it to
              // TaskPersistLayer.throwException.
              throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR);
        }
      }
      catch( Exception e )
      {
        TaskPersistLayer.throwException( e );
      }
    }
    finally
    {
      zipiTimer.stop();
    }
  }

  public boolean isSuspended()
  {
    return suspended;
  }

  public void setSuspended(boolean suspended)
  {
    this.suspended = suspended;
  }
}
