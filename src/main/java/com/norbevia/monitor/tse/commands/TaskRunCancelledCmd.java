package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.EventResultType;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.EventCanceler;
import com.norbevia.monitor.tse.HTSEventCanceler;
import com.norbevia.monitor.tse.HistoryWriter;
import com.norbevia.monitor.tse.StandardEventCanceler;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.norbevia.monitor.tse.WriteFinalHistoryObject;
import com.norbevia.monitor.tse.WriteFinalHistoryService;
import com.norbevia.sds.event.EventTransition;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.Date;

/**
 * Cancels a running task together with its child steps, writes the cancel
 * history and, for top level tasks, the final history.
 */
public class TaskRunCancelledCmd extends Cmd
{
  private TaskRunContext m_taskRunContext;
  private String m_userName;
  private boolean m_cancelled = false;  // did we cancel the task
  private BiBusHeader m_biBusHeader = null;

  public TaskRunCancelledCmd( TaskRunContext taskRunContext )
  {
    m_taskRunContext = taskRunContext;
    // The canceller's name is read once, when the command is built.
    m_userName = m_taskRunContext.getTaskRecord().getRunSpec().cancelledBy;
    // Keep the bibus header for the standard event canceler
    try {
        // Captured when the command is built. If extraction fails, StandardEventCanceler receives
        // a null header.
        m_biBusHeader = BiBusUtilities.extractBiBusHeader();
    } catch(Exception e) {
        // ignored; the bibus header stays null
    }
  }

  public void doAction() throws TSEException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunCancelledCmd.doAction");
    try
    {
      // task id of this task
      //
      TaskID task = m_taskRunContext.getTaskId();

      try
      {
        TaskStateRecord state = new TaskStateRecord();
        // No state record means there is nothing to cancel. m_cancelled stays false.
        if( !state.find( task ) )
        {
          EventTransition.validate(null, null);
          return;
        }

        // if task already in CANCELLED or TERMINATED state don't do anything, just return.
        if( state.status == TaskStatus.CANCELLED || state.status == TaskStatus.TERMINATED)
        {
          // do nothing - return
          return;
        }
        else
        {
          // reject an illegal transition to cancelled
          //
          TSE.validateTransition(state.status, TaskStatus.CANCELLED);
          // validateTransition throws before any table is touched, so an illegal cancel changes
          // nothing.
          m_cancelled = cancelTask( state, m_userName);
        }
      }
      catch( TaskPersistLayerException e )
      {
        TSE.throwException( e );
      }
      catch( Exception e )
      {
        TSE.throwException( e );
      }
    }
    finally
    {
      zipiTimer.stop();
    }
  }

  //===========================================================================
  //
  /**
   * Cancel state record and corresponding queue record
   *
   * @param state
   * @param userName
   * @return boolean
   */
  boolean cancelTask( TaskStateRecord state, String userName)
    throws TaskPersistLayerException, TSEException, MonitorServiceException
  {
    TaskID task = state.taskID;
    boolean result = false;
    // Tasks not run via MS are cancelled as background events.
    boolean background = !state.runViaMS;
    TaskRecord record = null;

    // Top level tasks use the queue record of the TSE run context;
    // steps find their queue record by task ID.
    //
    if(state.parentID == null)
      record = m_taskRunContext.getTaskRecord();
    else
    {
      record = NCTaskQueueTable.getInstance().find(task, false);
      if (null == record)
      {
        EventTransition.validate(null, null);
        return false;  // nothing, just exit
      }
    }

    // Update queue entry if its not done yet.
    //
    while(!((Object) TaskQueueStatus.FINISHED).equals(record.getStatus()) && !((Object) TaskQueueStatus.ALLOCATED).equals(record.getStatus()))
    if( NCTaskQueueTable.getInstance().updateStatus( task, TaskQueueStatus.FINISHED, record.getStatus()) != 0 )
    {
      record.setStatus(TaskQueueStatus.FINISHED);
      // 1.) set the state table to PURGED when not allocated
      //
      if( TaskStateRecord.updateStatus( task, TaskStatus.PURGED, state.status) != 0 )
      {
        if( state.parentID != null )
          TaskStateRecord.decStepCount( state.parentID );
        result = true; // the cancellation was effected somewhere
      }
      else
      {
        // the state record changed meanwhile; reload the queue record
        //
        record = NCTaskQueueTable.getInstance().find(task, false);
        if (null == record)
        {
          return false;
        }
      }
      
      // 2.) write history.
      //
      writeCancelHistory(state, TaskStatus.PURGED, userName);
      
      // 3.) cancel children of this step
      //
      if (state.countSeq > 0)
      {
        // Recurses through cancelChildTasks, so nested sequences are cancelled depth first.
        cancelChildTasks(state.taskID, userName);
      }
    }
    else
    {
      // the queue record changed meanwhile; reload it and try again
      //
      record = NCTaskQueueTable.getInstance().find(task, false);
      if (null == record)
      {
        return false;
      }
    }
    
    // Task has been allocated; cancel its event
    //
    if(((Object) TaskQueueStatus.ALLOCATED).equals(record.getStatus()))
    {
      // Get the SDS instance id of the task
      String id = NCTaskQueueTable.getInstance().getSdsInstance(state.taskID);
      // Without an SDS instance, no event is cancelled and result keeps its earlier value.
      if (id != null)
      {
        String eventID = state.taskID.toEventId();

        // create the event canceler for the event status update
        EventCanceler canceler = getEventCanceler(state, record);

        EventsResult eventsResult = canceler.cancel(id, eventID, userName, background);
        EventResultType resultType = eventsResult.getEventResultType(eventID);

        boolean continueChildCancel = false;

        // Cancel task event was accepted
        //
        if (resultType != null && resultType.equals(EventResultType.CANCEL_SUCCEEDED))
          continueChildCancel = true;
        else
        {
          // The cancel was not accepted; continue only if the task is still allocated.
          //
          record = NCTaskQueueTable.getInstance().find(task, false);
          if (null != record && ((Object) record.getStatus()).equals(TaskQueueStatus.ALLOCATED))
              continueChildCancel = true;
        }
        
        // if the cancellation was successful, try to set the state table to terminated.
        //
        if (continueChildCancel)
        {
          // If the state update fails, the reloaded record is the one that gets the completion
          // time.
          if( TaskStateRecord.updateStatus( task, TaskStatus.TERMINATED, state.status) != 0 )
          {
            result = true; // the cancellation was effected somewhere
          }
          else
          {
            // the state record changed meanwhile; reload the queue record
            record = NCTaskQueueTable.getInstance().find(task, false);
            if (null == record)
            {
              return false;
            }
          }
          record.setActualCompletionTime(new Date().getTime());
          record.update(new String[]{"ACTUAL_COMPLETION_TIME"});
         
          // cancel dependencies of this step
          //
          if (state.countSeq > 0)
            cancelChildTasks(state.taskID, userName);
          
          writeCancelHistory(state, TaskStatus.TERMINATED, userName);
          
          // Set whether or not the state table reached TERMINATED.
          result = true;
        }
      }
    }

    // Final history and row deletion happen only for top-level tasks, and only when some cancel
    // took effect.
    if (result)
    {
      if (state.parentID == null)
      {
        // save history for top level entry since task was terminated.
        //
        writeFinalHistory(m_taskRunContext);

        // When the service is used, the rows are not deleted here.
        if( ! WriteFinalHistoryService.useWriteFinalHistoryService)
        {
            // now delete database rows since final history has been saved.
            //
            TaskPersistLayer.getInstance().deleteRecordsIncludingChildren(new TaskID[]{ task });
        }
      }
      
    }
    
    return result;
  }

  private EventCanceler getEventCanceler(TaskStateRecord state, TaskRecord record) {
    EventCanceler canceler = null; 
    // Only an INACTIVE state with object class "humanTask" uses the HTS canceler. Every other case
    // uses the standard canceler with the saved header.
    if(TaskStatus.INACTIVE.equals(state.status) &&
            "humanTask".equals(record.getObjectClass())
            ) {
        // inactive human tasks are cancelled through the HTS canceler
          canceler = new HTSEventCanceler(m_taskRunContext,state);
    } else {
        canceler = new StandardEventCanceler(m_taskRunContext, m_biBusHeader);
    }
    return canceler;
  }
  
  //===========================================================================
  //
  /**
   * Cancel children of a certain dependent task.
   *
   * @param taskID
   * @param userName
   */
  void cancelChildTasks( TaskID taskID, String userName )
    throws TaskPersistLayerException, TSEException, MonitorServiceException
  {
    // The single state object is reloaded by find for each child. Because cancelTask can recurse
    // into cancelChildTasks, it must not be shared across calls.
    TaskStateTable.StepInfo[] steps = TaskStateTable.getChildren(taskID, null);
    TaskStateRecord state = new TaskStateRecord();
    int pending_count = 0;
    int ready_count = 0;
    int running_count = 0;

    // For each entry find it and call cancel task to mark its state record as cancelled
    
    for( int i = 0; i != steps.length ; i++)
    {
      TaskStatus status = steps[i].getStatus();
      // Steps in any other status are left alone.
      if (status == TaskStatus.PENDING || status == TaskStatus.READY || status == TaskStatus.RUNNING || status == TaskStatus.INACTIVE)
      {
        if (state.find(steps[i].taskId))
        {
          // The return value is ignored, so the trace counts attempts, not successful cancels.
          // INACTIVE steps are cancelled but not counted.
          cancelTask(state, userName);
          
          // trace support count cancels.
          //
          if (status == TaskStatus.PENDING)
            pending_count++;
          else if (status == TaskStatus.READY)
            ready_count++;
          else if (status == TaskStatus.RUNNING)
            running_count++;
        }
      }
    }
    
    TSE.trace(this, "Cancelled " + pending_count + " PENDING, " + ready_count + " READY, " + running_count + " RUNNING");
  }

  
  // update history with appropriate status (cancelled milestone)
  //
  private void writeCancelHistory(TaskStateRecord state, TaskStatus status, String userName) throws TSEException, TaskPersistLayerException
  {
    // use task run context for child steps.
    TaskRunContext parentContext = TaskRunContextFactory.createTaskRunContext(state.taskID);
    // With no history writer, no cancel history is written.
    HistoryWriter writer = parentContext.getHistoryWriter();
    if (writer != null)
    {
      writer.createHistory(status);

      // The "cancelled by" detail is added only for the top-level task.
      if (state.parentID == null)
      {
        writer.addInfoDetail(MonitorI18NCode.MSG_MS_CANCELLED_BY_USER_X, new Object[] {userName});
      }

      // check if unable to cancel step because of dependency.
      TaskHistoryDetailRecord detail = new TaskHistoryDetailRecord(state.taskID);
      int inactiveCount = detail.countByStatus(TaskStatus.INACTIVE.getId());
      // The dependency note is added only when the step was RUNNING or INACTIVE and its history
      // details hold INACTIVE entries.
      if ((TaskStatus.RUNNING.equals(state.status) || TaskStatus.INACTIVE.equals(state.status))
         && inactiveCount > 0)
      {
        writer.addInfoDetail(MonitorI18NCode.MSG_MS_UNABLE_CANCEL_DEPENDENT, new Object[0]);
      }

      writer.updateHistoryStatus(status); 
    }
  }

   /**
    * Writes the final history either locally through the history writer or
    * through the WriteFinalHistoryService.
    *
    * @param context
    * @throws TaskPersistLayerException
    */
   private void writeFinalHistory(TaskRunContext context) throws TaskPersistLayerException {
      if( ! WriteFinalHistoryService.useWriteFinalHistoryService)
      {
         TSE.trace(this, "TSE_WFH: TaskRunCancelledCmd : writing final history without using WriteFinalHistoryService");

         try
         {
             // Detail rows are deleted only after the final history is written. A TSEException
             // from either call is rethrown as TaskPersistLayerException.
             String[] taskIDs = context.getHistoryWriter().writeFinalHistory();

             // now delete rows from the history detail table for the selected IDs
             //
             TaskHistoryDetailRecord.deleteAll(taskIDs);
         }
         catch(TSEException ex)
         {
             throw new TaskPersistLayerException(ex);
         }
      }
      else
      {
         TSE.trace(this, "TSE_WFH: TaskRunCancelledCmd : writing final history using WriteFinalHistoryService");
         try
         {
            // Only the task id is set on the request.
            WriteFinalHistoryObject wfho = new WriteFinalHistoryObject();

            // the jobTime is left unset

            wfho.setTaskId(context.getTaskId());

            WriteFinalHistoryService wfhs = WriteFinalHistoryService.getInstance();
            wfhs.writeFinalHistory(wfho);
         }
         catch (Exception ex)
         {
            TSE.trace(this, "TSE_WFH: Error Occurred while Writing Final History, EXCEPTION: " + ex);
            throw new TaskPersistLayerException(ex);
         }
      }
   }
   
   //===========================================================================
   // Get functions.
   //
   
   public boolean cancelled()
   {
	   return m_cancelled;
   }
   
}
