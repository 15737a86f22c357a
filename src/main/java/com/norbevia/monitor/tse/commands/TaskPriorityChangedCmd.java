/*
 * Copies the priority carried by an event record onto the stored priority of a task, timing the
 * work with a Zipi timer.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Stores the priority of an event record as the persisted priority of a task.
 */
public final class TaskPriorityChangedCmd extends Cmd
{
	private final EventRecord eventRecord;
	private final TaskRecord task;

  public TaskPriorityChangedCmd( TaskRecord task, EventRecord eventRecord)
  {
    super();
    this.task = task;
    this.eventRecord = eventRecord;
  }

  public void doAction() throws TaskPersistLayerException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskPriorityChangedCmd.doAction");
    try
    {
      TSE.trace(this, "TaskPriorityChangedCmd doAction");
      try
      {
        // Only the task ID is taken from the record; the record object's own priority is not
        // touched here.
        TaskPersistLayer.setTaskPriority(task.getTaskId(), eventRecord.getPriority());
      }
      catch( Exception e )
      {
        // Any failure, checked or not, is handed to TaskPersistLayer.throwException, and the timer
        // is still stopped in the finally block.
        TaskPersistLayer.throwException( e );
      }
    }
    finally
    {
      zipiTimer.stop();
    }
  }
}
