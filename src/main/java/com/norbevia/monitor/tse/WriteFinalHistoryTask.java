package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.state.HistoryRecord;
import com.norbevia.monitor.tse.commands.LogoffCmd;
import com.norbevia.monitor.util.HistoryHelper;
import com.norbevia.sds.event.IEventId;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;

/**
 * Writes the final history for a task, including the history of its children, if
 * any. Afterwards the parent and children records are purged from the DB.
 */
public class WriteFinalHistoryTask
{
  /**
   * Writes the final history for the completed task and all of its children (if any).
   * This method does not check for concurrent request to write history for a task.
   * It assumes the call to this method is the only one that should result in history
   * being write for this task.
   *
   * Note: this method writes the history and then purges this task and its children
   * from the database.
   *
   * @param taskId
   * @throws TSEException
   */
  public void writeFinalHistory(TaskID taskId) throws TSEException, TaskPersistLayerException
  {
    TaskRunContext context = null;
    
    try
    {
      // A null taskId is only traced, with no exception, so callers get no signal that nothing was
      // written.
      if (taskId != null)
      {
        context = TaskRunContextFactory.createTaskRunContext(taskId);
        // The IDs returned by the writer are the history detail records it consumed. They are
        // deleted before the purge, which deletes detail records again only on its
        // persistent-history path.
        String[] writeHistoryIDs = context.getHistoryWriter().writeFinalHistory();
  
        TaskHistoryDetailRecord.deleteAll(writeHistoryIDs);
  
        purgeTasks(context);
      }
      else
        TSE.trace(this, "TSE_WFH ERROR: TaskID is null. TaskID should not be null, cannot write final history.");

    }
    catch(TSEException ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + taskId + "]. TSEException: " + ex.getMessage());
      // TSEException and TaskPersistLayerException pass through unchanged. Any other exception is
      // wrapped in a TSEException.
      throw ex;
    }
    catch (TaskPersistLayerException ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + taskId + "]. TaskPersistLayerException: " + ex.getMessage());
      throw ex;
    }
    catch(Exception ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for task [" + taskId + "]. Exception: " + ex.getMessage());
      throw new TSEException(ex);
    }
    finally 
    {
    	// The logoff is queued even when writing or purging failed, but only if a context was
    	// created.
    	if(context != null && context.logOffRequired()){
    		LogoffCmd logoff = new LogoffCmd(context);
    		TSEStateMapProcessor.getInstance().queueCmd(logoff);
    	}
    }
  }
  
  /**
   * Writes the final history for the completed root task. For history for root task,
   * we do not check whether option "writeChildHistories" is set to false or not.
   * 
   * @param wfho
   * @throws TSEException
   */
  public void writeFinalHistoryForRootTask(WriteFinalHistoryObject wfho) throws TSEException
  {
    TaskRunContext context = null;
    TaskRunHistoryWriter historyWriter = null;
    IEventId sdsId = null;
    
    try 
    {
      // The root write ignores the write-child-histories settings, does not purge, and does not
      // log off. Those happen in writeFinalHistoryForChildTasks.
      if (wfho != null && wfho.getTaskId() != null)
      {
        context = TaskRunContextFactory.createTaskRunContext(wfho.getTaskId());
        historyWriter = (TaskRunHistoryWriter) context.getHistoryWriter();
        historyWriter.writeFinalHistoryForRootTask();
        // After a failover, the recovered history is marked with an error detail so it is
        // distinguishable from a normal write.
        if (wfho.getHistoryWriteAfterFailover())
        {
          sdsId = TSE.getInstance().getEventId(wfho.getTaskId());
          HistoryRecord record = HistoryHelper.getHistoryRecord(sdsId);
          if (record != null)
            record.addErrorDetail(MonitorI18NCode.MSG_MS_HISTORY_RECOVERED, null);
        }
      }  
      else
        TSE.trace(this, "TSE_WFH ERROR: TaskID is null. TaskID should not be null, cannot write (root) final history.");
    }
    catch (TSEException ex)
    {
      // wfho is not null here because exceptions can only arise inside the guarded branch.
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for (root) task [" + wfho.getTaskId() + "]. TSEException: " + ex.getMessage());
      throw ex;
    }
    catch (Exception ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for (root) task [" + wfho.getTaskId() + "]. Exception: " + ex.getMessage());
      throw new TSEException(ex);
    }
  }  
  
  /**
   * Writes the final history for the children of the completed job (if any). This method does not
   * check for concurrent request to write history for a job. It assumes the call to this method is the only 
   * one that should result in history being written for this job. Note: This method writes the history 
   * and then purges this job and its children from the database.
   * 
   * @param wfho
   * @throws TSEException
   * @throws TaskPersistLayerException
   */
  public void writeFinalHistoryForChildTasks(WriteFinalHistoryObject wfho) throws TSEException, TaskPersistLayerException
  {
    TaskRunContext context = null;
    TaskRunHistoryWriter historyWriter = null;
    IEventId sdsId = null;
    HistoryRecord historyRecord = null;
    String strWriteChildHistoriesOption = null;
    I18NCode msgCode = null;
    int writeChildHistories = 0; //write child histories
    try 
    {
      if (wfho != null && wfho.getTaskId() != null)
      {
        context = TaskRunContextFactory.createTaskRunContext(wfho.getTaskId());
        //Get the runtime or saved "write complete history" option
        strWriteChildHistoriesOption = getWriteHistoryOption(context);
        writeChildHistories = checkChildHistoryWrite(wfho.getWriteChildHistories(), wfho.getWriteChildHistoriesDuringFailover(), 
            strWriteChildHistoriesOption, wfho.getHistoryWriteAfterFailover());
        // Disabled child history is honoured only when the task did not fail. A FAILED task takes
        // the else branch and its child histories are always written.
        if (writeChildHistories != 0 
            && !context.getStatus().equals(TaskStatus.FAILED))
        {
          if (TaskStateTable.hasChildTasks(wfho.getTaskId()))
          {
            TaskRecord tr = context.getTaskRecord();
            BiBusRunSpec spec = (BiBusRunSpec) tr.getRunSpec();
            BiBusHeader biBusHeaders = spec.header;
            sdsId = TSE.getInstance().getEventId(wfho.getTaskId());
            historyRecord = HistoryHelper.getHistoryRecord(sdsId, biBusHeaders);
            // writeChildHistories is non-zero here, so it is 1, 2 or 3 and msgCode is always set.
            if (writeChildHistories == 1)
              msgCode = MonitorI18NCode.MSG_MS_CHILD_HISTORY_WRITE_DISABLED;
            else if (writeChildHistories == 2)
              msgCode = MonitorI18NCode.MSG_MS_CHILD_HISTORY_WRITE_DURING_FAILOVER_DISABLED;
            else if (writeChildHistories == 3)
              msgCode = MonitorI18NCode.MSG_MS_WRITE_COMPLETE_HISTORY_OPTION_DISABLED;
            if (historyRecord != null)
              historyRecord.addInfoDetail(msgCode, null);
          }
        }
        else
        {
          if (TaskStateTable.hasChildTasks(wfho.getTaskId()))
          {
            historyWriter = (TaskRunHistoryWriter) context.getHistoryWriter();
            historyWriter.writeFinalHistoryForChildTasks();
          }
        }
      //LogOff the taskId, if sign-on is successful
        if(context.logOffRequired()){
    		LogoffCmd logoff = new LogoffCmd(context);
    		TSEStateMapProcessor.getInstance().queueCmd(logoff);
        }
        // The purge runs whether or not child histories were written, so skipped child histories
        // cannot be written later.
        purgeTasks(context);
      }  
      else
        TSE.trace(this, "TSE_WFH ERROR: TaskID is null. TaskID should not be null, cannot write (child) final history.");
    }
    catch (TSEException ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for (child) task [" + wfho.getTaskId() + "]. TSEException: " + ex.getMessage());
      throw ex;
    }
    catch (TaskPersistLayerException ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for (child) task [" + wfho.getTaskId() + "]. TaskPersistLayerException: " + ex.getMessage());
      throw ex;
    }
    catch (Exception ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred while Writing Final History for (child) task [" + wfho.getTaskId() + "]. Exception: " + ex.getMessage());
      throw new TSEException(ex);
    }
  } 
  
  /**
   * Purges the task and all children. The task and all children will no
   * longer be accessible after this point.
   *
   * @param context
   * @throws TaskPersistLayerException
   */
  public void purgeTasks(final TaskRunContext context) throws TaskPersistLayerException
  {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("WriteFinalHistoryTask.purgeTasks");

    try
    {
      TaskStatus taskStatus = null;
      
      // The children are read before any purge and kept final so that the transaction below can
      // still use them after the records change.
      final TaskStateTable.StepInfo[] steps = TaskStateTable.getChildren(context.getTaskId(), null);
      
      try
      {
        taskStatus = context.getStatus();
        // If checkPurge is true, the task and its children are deleted outright. Otherwise the
        // records stay so history can still refer to them. Only their SDS instance links and
        // history detail records are removed.
        if (TaskStatus.checkPurge(taskStatus))
        { //purge old way
          TaskPersistLayer.getInstance().deleteRecordsIncludingChildren(new TaskID[] {context.getTaskId()});
        }
        else
        { //allow persistent history - keep references to task records (to ref Misc and History
          // detail rec)
          SQLExecute sqlExec = new SQLExecute() {
            public Object execute() throws TaskPersistLayerException
            {
              //clear db references to jobIDs but keep the job records 
              clearSDSInstanceIdOfChildren(steps);
              NCTaskQueueTable.getInstance().clearSdsInstance(context.getTaskId());
              
              //delete history detail records for parent and children
              ArrayList<String> taskIDs = new ArrayList<String>();
              // steps holds only the children returned by getChildren for this task. The parent is
              // added after them.
              for (int i = 0; i < steps.length; i++)  //children        
                taskIDs.add(steps[i].taskId.getID());  
              
              taskIDs.add(context.getTaskId().getID());   //parent
              TaskHistoryDetailRecord.deleteAll(taskIDs.toArray(new String[0]));
              
              return null;
            }              
               
          };

          SQLTransactionExecuteHandler handler = new SQLTransactionExecuteHandler(MonitorCategory.RUNTIME);
          
          handler.execute(sqlExec);
        }
      }
      catch (Exception e)
      {
        // This rolls back the current transaction for either branch, then wraps the failure so
        // callers see only TaskPersistLayerException.
        TaskPersistLayer.rollbackTransaction();
        TSE.trace(this, "TSE_WFH ERROR: Error Occurred in Purging Tasks while Writing Final History. Exception: " + e.getMessage());
        throw new TaskPersistLayerException(e);
      }
    }
    finally
    {
      // The timer is stopped even when the purge throws.
      zipiTimer.stop();
    }
  }
  
  /**
   * Remove the link to sds instance from all children and grand children of the task.
   * @param steps
   * @throws TaskPersistLayerException
   */
  private void clearSDSInstanceIdOfChildren(TaskStateTable.StepInfo[] steps) throws TaskPersistLayerException
  {
    try
    {
      TaskStateTable.StepInfo[] nestedChildren;
      for (int i=0; i < steps.length; i++)
      {
        // Depth-first: each child's own children are cleared before the child itself.
        nestedChildren = TaskStateTable.getChildren(steps[i].taskId, null);
        if (nestedChildren != null && nestedChildren.length > 0)
        {
          clearSDSInstanceIdOfChildren(nestedChildren);
        }
        NCTaskQueueTable.getInstance().clearSdsInstance(steps[i].taskId);
      }
    }
    catch (TaskPersistLayerException ex)
    {
      TSE.trace(this, "TSE_WFH ERROR: Error Occurred in clearing the SDS instance id for children. TaskPersistLayerException: " + ex.getMessage());
      throw ex;
    }
  }
  
  /**
   * Verify response from various resources whether child history should be written or not
   * and return appropriate return value.
   *
   * @param advWriteChildHistories
   * @param advWriteChildHistoriesDuringFailover
   * @param runtimeWriteChildHistories
   * @param isHistoryWriteAfterFailover
   * @return 0 to write child histories; 1 if disabled, 2 if disabled during failover,
   *         3 if disabled by the write complete history option
   */
  public int checkChildHistoryWrite(String advWriteChildHistories, String advWriteChildHistoriesDuringFailover,
      String runtimeWriteChildHistories, boolean isHistoryWriteAfterFailover)
  {
    // Precedence: an advanced "write child histories" value decides first, "FALSE" giving 1. If it
    // is empty or "TRUE" and this is a write after failover, the failover value decides, "FALSE"
    // giving 2. The runtime/saved option is read only when neither advanced value applies, and
    // then only "FALSE" gives 3. For example, advanced "", failover write true, failover value "
    // false " gives 2, whatever the runtime option says.
    int writeChildHistory = 0;
    try 
    {
      // After cleanup each value is only "", "TRUE" or "FALSE" in some case, so the if/else-if
      // chains below cover every value and the result stays in 0..3.
      advWriteChildHistories = validateAndCleanUp(advWriteChildHistories);
      advWriteChildHistoriesDuringFailover = validateAndCleanUp(advWriteChildHistoriesDuringFailover);
      runtimeWriteChildHistories = validateAndCleanUp(runtimeWriteChildHistories);
      
      if (advWriteChildHistories.equals(""))
      {
        if (isHistoryWriteAfterFailover)
        {
          if (advWriteChildHistoriesDuringFailover.equals(""))
          {
            if (runtimeWriteChildHistories.equalsIgnoreCase("FALSE"))
              writeChildHistory = 3;
            else
              writeChildHistory = 0;
          }
          else
          {
            if (advWriteChildHistoriesDuringFailover.equalsIgnoreCase("TRUE"))
              writeChildHistory = 0;
            else if (advWriteChildHistoriesDuringFailover.equalsIgnoreCase("FALSE"))
              writeChildHistory = 2;
          }
        }
        else
        {
          if (runtimeWriteChildHistories.equalsIgnoreCase("FALSE"))
            writeChildHistory = 3;
          else
            writeChildHistory = 0;
        }
      }
      else
      {
        if (advWriteChildHistories.equalsIgnoreCase("TRUE"))
        {
          if (isHistoryWriteAfterFailover)
          {
            if (advWriteChildHistoriesDuringFailover.equals(""))
            {
              writeChildHistory = 0;
            }
            else
            {
              if (advWriteChildHistoriesDuringFailover.equalsIgnoreCase("TRUE"))
                writeChildHistory = 0;
              else if (advWriteChildHistoriesDuringFailover.equalsIgnoreCase("FALSE"))
                writeChildHistory = 2;
              
            }
          }
          else
            writeChildHistory = 0;
        }
        else if (advWriteChildHistories.equalsIgnoreCase("FALSE"))
          writeChildHistory = 1;
      }
    }
    catch (Exception ex)
    {
      // Any failure here falls back to 0, so child histories are written.
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, ex);
    }
    
    return writeChildHistory;
  }
  
  /**
   * Returns the trimmed value if it is "TRUE" or "FALSE" (any case), otherwise an empty String.
   * 
   * @param param
   * @return
   */
  private String validateAndCleanUp(String param)
  {
    String result = "";
    try 
    {
      // The trimmed value keeps its original case, e.g. " False " becomes "False", so callers
      // compare with equalsIgnoreCase. null, blank and any other text become "".
      if (param != null && (param.trim().equalsIgnoreCase("TRUE") 
                            || param.trim().equalsIgnoreCase("FALSE")))
        result = param.trim();
    }
    catch (Exception ex)
    {
      //returns empty String: do Nothing
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, ex);
    }
    
    return result;
  }
  
  /**
   * Queries the content store for the job or agent definition referenced by the run spec
   * and returns its saved options.
   * 
   * @param biBusRunSpec
   * @return
   */
  private Option[] getSavedOptions(BiBusRunSpec biBusRunSpec)
  {
    Object[] objs = null;
    ContentManagerServiceClientPort cmPort = null;
    OptionArrayProp optionsArrayProp = null;
    Option[] savedOptions = null;
    JobBiBusHeaders jobBiBusHeaders = null;
    SearchPathMultipleObject sp = null;
    
    try
    {
      jobBiBusHeaders = new JobBiBusHeaders(biBusRunSpec.header);
      //use the run spec's credential when the header carries none
      if (!BiBusUtilities.hasCredentialPath(biBusRunSpec.header))
        jobBiBusHeaders.setCamCredential(biBusRunSpec.getCredentialPath());
      
      
      cmPort = Client.instance().getContentManagerServiceClient(jobBiBusHeaders);
      cmPort.setLogCategory(MonitorCategory.RUNTIME);
      cmPort.signNextRequest("JSM");
      
      sp = new SearchPathMultipleObject("storeID(\""
          + biBusRunSpec.taskStoreID
          + "\")");
      
      // Only the first object returned is used, and only a JobDefinition or AgentDefinition yields
      // options. Any other type, an empty result or a failure returns null.
      objs = cmPort.query(sp, new PropEnum[] {PropEnum.searchPath, PropEnum.options, PropEnum.runOptions}, new Sort[] {}, new QueryOptions()); 
      
      if ((objs != null) && (objs.length >=1))    
      {                      
        if (objs[0] instanceof JobDefinition)
        {
          optionsArrayProp = ((JobDefinition)objs[0]).getOptions();
          savedOptions =  optionsArrayProp.getValue();
        }
        else if (objs[0] instanceof AgentDefinition)
        {
          optionsArrayProp = ((AgentDefinition)objs[0]).getOptions();
          savedOptions =  optionsArrayProp.getValue();
        }
      }
    } 
    catch (SDKClientException e) 
    {
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, e);
    } 
    catch (EMFSecurityException e) 
    {
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, e);
    }
    catch (Exception ex)
    {
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, ex);
    }
    finally
    {
      // The port is closed on every path, including after a logged exception.
      if ( cmPort != null )
        cmPort.close();    
    }
    
    return savedOptions;
  }

  /**
   * Returns the value of the save options "write child histories" or from runtime options as appropriate.
   * 
   * @param context
   * @return
   */
  private String getWriteHistoryOption(TaskRunContext context)
  {
    BiBusRunSpec biBusRunSpec = null;
    Option[] options = null;
    MonitorOptionBoolean boolOpt = null;
    String writeChildHistoriesOption = "";
    boolean isRuntimeOptionSpecified = false;
    Option[] savedOptions = null;

    try 
    {
      biBusRunSpec = (BiBusRunSpec)context.getTaskRecord().getRunSpec();
      options = biBusRunSpec.options;   
      
      if (options != null)
      {
        // The loop does not break, so if the runtime option appears more than once, the last
        // occurrence wins.
        for (int counter = 0; counter < options.length; counter++)
        {
          if (options[counter] != null && options[counter] instanceof MonitorOptionBoolean)
          {
            boolOpt = (MonitorOptionBoolean)options[counter];
            if (boolOpt != null && MonitorOptionEnum.writeCompleteHistory.equals(boolOpt.getName()))
            {
              //runtime option takes precedence over saved options
              writeChildHistoriesOption = boolOpt.isValue()?"TRUE":"FALSE";
              isRuntimeOptionSpecified = true;
            }
          }
        }
      }
      
      //if runtime option not found, look in saved
      if (!isRuntimeOptionSpecified)
      {
        savedOptions = getSavedOptions(biBusRunSpec);
        
        if (savedOptions != null)
        {
          for (int counter = 0; counter < savedOptions.length; counter++)
          {
            if (savedOptions[counter] != null && savedOptions[counter] instanceof MonitorOptionBoolean)
            {
              boolOpt = (MonitorOptionBoolean)savedOptions[counter];
  
              if (boolOpt != null && MonitorOptionEnum.writeCompleteHistory.equals(boolOpt.getName()))
              {
                //override previous setting
                writeChildHistoriesOption = boolOpt.isValue()?"TRUE":"FALSE";
              }
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, ex);
    }
    
    return writeChildHistoriesOption;
  }
  
}
