package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.LowPriorityCmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * The <code>TerminateSequenceCmd</code> represents a command generated when the steps of a
 * sequence should be terminated with provided <code>TaskStatus</code> object.<p>
 * One step is handled per execution; the command requeues itself until all steps are done.
 * 
 * @see Cmd  
 */
public final class TerminateSequenceCmd extends LowPriorityCmd
{
  /**
   * steps stays null until the first run; nextStep indexes the next step to terminate.
   */
  final TaskStateRecord state;
  TaskStatus terminationStatus;
  I18NMessage message;
  TaskID [] steps;
  int nextStep;
  

  public TerminateSequenceCmd(TaskStateRecord state, TaskStatus terminationStatus, I18NMessage message)
  {
    this.state = state;
    this.terminationStatus = terminationStatus;
    this.message = message;
    nextStep = 0;
    setCleanup(true);
  }
 

  /**
   * Fetches the steps of the current sequence on first execution, marks the QUEUED instance of the
   * step at nextStep as ALLOCATED and updates that step's status to the mapped termination status.
   * 
   * @throws TaskPersistLayerException when SQL error occurs or an error occurs during task processing
   * 
   * @throws TSEException if an error occurs during task processing
   */
  public void doAction() throws TaskPersistLayerException, TSEException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TerminateSequenceCmd.doAction");
    try {
      TSE.trace(this, "doAction");
      
      // Steps are fetched only once. Later runs reuse the same array, so steps added to the
      // sequence afterwards are not terminated.
      if(steps == null)
      {
//        Fetch the steps of the current sequence to be terminated
        steps = TaskStateRecord.getSeqSteps(state.taskID, state.curSeq, terminationStatus);  
        TSE.trace(this, "Terminating " + steps.length + " tasks");
      }
      
      // An empty sequence returns here on the first run and is never requeued.
      if(nextStep == steps.length)
        return; // No more steps, we are done.
      
      // mark the instance as allocated:
      NCTaskQueueTable.getInstance().stampSdsInstance(steps[nextStep], TaskQueueStatus.ALLOCATED, TaskQueueStatus.QUEUED);
      completeTask(steps[nextStep]);
      nextStep++;
      // The same instance is requeued until all steps are done. For example, 3 steps run 3 times,
      // and only the first two runs requeue.
      if(nextStep != steps.length)
        TSEStateMapProcessor.getInstance().queueCmd(this);  
    } finally {
      zipiTimer.stop();
    }
  }
 
  void completeTask(TaskID taskID) throws TSEException 
  {
    TaskRunContext context = TaskRunContextFactory.createTaskRunContext(taskID);
    // The termination status is passed through TaskStatus.mapStatus before it is applied to the
    // step.
    context.updateTaskStatus(TaskStatus.mapStatus(terminationStatus), message);
  }

}
