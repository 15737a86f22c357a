/*
 * Runs one object on a bus service for the monitoring service and records its progress in the task
 * record supplied by the TSE adapter. The constructors clean up options and keep the path, the
 * adapter and the affinity flag. run() first returns early for a cancelled task or a failed
 * run-spec load. Otherwise it reauthenticates if the task has been idle too long, marks the task
 * EXECUTING and adds the run-context and history options. It then starts a new conversation
 * through doWorkWithRetry or resumes a background request with wait, saves the dispatcher and
 * process ids, and hands off to doConversation. Each exception type maps to a task status update
 * that is then thrown or returned as a fault reply, and a busy fault can instead reset the record
 * to READY. Retries of recoverable failures are throttled by a static timestamp queue shared by
 * every instance.
 */
package com.norbevia.monitor.impl;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailMessages;
import com.norbevia.developer.schemas.bibus._3.AsynchOption;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.FaultDetail;
import com.norbevia.developer.schemas.bibus._3.FaultDetailMessage;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.IPerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.serverinst.InstanceUtil;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.SetSoapActionHandler;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskRunSpec;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.ZipUtils;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.state.IRecordable;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.BiBusRunMonitorableAdapter;
import com.norbevia.monitor.tse.TSEException;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.apache.axis.attachments.AttachmentPart;

/**
 * This class represents an object whose execution can be
 * monitored by the Monitoring Service. This class can encapsulate any run
 * method on a specific service; the service is taken from the supplied
 * BiBusRunMonitorableAdapter.
 *
 */

public class MonitorableObject extends BaseMonitorable implements IRecordable {

  /**
   * Set only by the AsynchRequest constructor; when non-null, run() resumes the existing
   * conversation with service.wait instead of starting a new run.
   */
  private AsynchRequest   m_backgroundRequest = null;

  /**
   * Adapter that supplies the event id, service name, task record, history path and
   * post-conversation commands, and receives every status update; both constructors dereference
   * it, so it must be non-null at construction.
   */
  private BiBusRunMonitorableAdapter m_tseTask     = null;


  /**
   * Path of the object being run; setRoutingServerGroup and toString handle null.
   */
  private SearchPathSingleObject m_path       = null;
  /**
   * Static, so it is shared by all instances and threads: one timestamp per recoverable failure in
   * doWorkWithRetry, pruned to the retry period by shallRetry before its size is checked.
   */
  static ConcurrentLinkedQueue<Timestamp> retryFailureCount = new ConcurrentLinkedQueue();
  /**
   * Selects the affinity in run(): true uses session affinity, false uses server affinity with the
   * conversation context pinned to the local dispatcher node.
   */
  private boolean m_runImmediate = false;

  /**
   * Constructor for a monitorable object that represents the execution of
   * an object on the BI Bus.
   *
   * @param task      Supplied BiBusRunMonitorableAdapter.
   * @param path      The path for the object being run.
   * @param parameters The parameter values to apply.
   * @param options   Any options applied to the run.
   * @param attachments  Attachments for the run.
   * @param header    The bus headers to apply to the async request.
   * @param runImmediate  If true, the request uses session affinity,
   * otherwise it is bound to the local dispatcher.
   * @throws RemoteException
   *
   */
  public MonitorableObject (
    BiBusRunMonitorableAdapter task,
    final SearchPathSingleObject path,
    final ParameterValue[] parameters,
    final Option[] options,
    final Attachment[] attachments,
    final JobBiBusHeaders header,
    final boolean runImmediate
  ) throws RemoteException {
    // The super call must come first, so the option cleanup is done inline through a static
    // helper; the cleaned array replaces the caller's options only when optionsNeedCleanup returns
    // true.
    super( task.getEventId(), parameters,
        optionsNeedCleanup(task, options)?
            OptionUtils.cleanupRunOptionsSeparator(options):options,
        attachments, header );

    m_path = path;
    m_tseTask = task;
    m_runImmediate = runImmediate;
  }
  
    /**
     * True only when options is non-null, the service name is neither agentService nor jobService
     * (ignoring case), and the separator index is below options.length. For example, four options
     * with the separator at index 2 on any other service give true, while the same array for
     * jobService gives false.
     */
    private static boolean optionsNeedCleanup(
      BiBusRunMonitorableAdapter task, final Option[] options) {
    return (options == null)
      ? false
      : (!task.getServiceName().equalsIgnoreCase("agentService") &&
          !task.getServiceName().equalsIgnoreCase("jobService") &&
          OptionUtils.idxRunOptionsSeparator(options) < options.length);
  }

  /**
   * Constructor for a monitorable object that represents the execution of
   * an object on the BI Bus with specific AsynchRequest data. Called when
   * an AsyncRequest is available.
   *
   * @param task      The supplied BiBusRunMonitorableAdapter.
   * @param request   The supplied AsynchRequest.
   * @param attachments  Attachments for the run.
   * @param header    The bus headers to apply to the async request.
   * @param runImmediate  If true, the request uses session affinity,
   * otherwise it is bound to the local dispatcher.
   * @throws RemoteException
   *
   */
  public MonitorableObject (
    BiBusRunMonitorableAdapter task,
    final AsynchRequest request,
    final Attachment[] attachments,
    final JobBiBusHeaders header,
    final boolean runImmediate
  ) throws RemoteException {

    // Takes the path, parameters and options from the request, so the same option cleanup applies
    // as for a direct run. Storing the request afterwards switches run() to the wait branch.
    this(task, request.getObjectPath(), request.getParameters(),
        request.getOptions(),
        attachments, header, runImmediate);
    m_backgroundRequest = request;
  }


  /**
   * Builds a ServiceAPI from the current headers and the adapter's service name; run() closes the
   * instance it obtains in its finally block.
   */
  @Override
  public ServiceAPI getService() throws SDSServiceException {
    return Client.instance().getServiceAPI(m_header, getServiceName() );
  }

  public SearchPathSingleObject getSearchPath() {
    return m_path;
  }

  /**
   * Writes the routing server group derived from the path into m_header, so it affects later
   * services built from those headers; does nothing when there is no path.
   */
  public void setRoutingServerGroup() throws SDSServiceException {
    // set the routing server group based on the path of the monitorable object
    if (m_path != null )
      BiBusUtilities.setRoutingServerGroup(m_path, m_header);
  }

  /**
   * Returns null when either the adapter or its task record is missing; used only inside log
   * messages.
   */
  private TaskID getTaskId() {
    TaskID taskId = null;
    TaskRecord taskRecord = null;
    if (null != m_tseTask) {
      taskRecord = m_tseTask.getTaskRecord();
      if (null != taskRecord) {
        taskId = taskRecord.getTaskId();
      }
    }
    return taskId;
  }

  /**
   * Builds one delimited line for the debug log. Missing event id, dispatcher or process id leave
   * an empty field, while TASKID and PATH are appended as "null"; a null methodName gives "METHOD=
   * : EVENTID=".
   */
  private String generateLogMessage(String msg, String methodName) {
    String mName = "";
    if (null != methodName) {
      mName = methodName;
    }
    StringBuffer sb = new StringBuffer();
    sb.append(" TASK:LOG:START: OBJECT=MonitorableObject : METHOD=");
    sb.append(mName);
    sb.append(" : EVENTID=");
    if (null != getId()) {
      sb.append(getId().getGuid());
    }
    sb.append(" : DISPATCHER=");
    String dispatcherPath = getDispatcherPath();
    if (null != dispatcherPath) {
      sb.append(dispatcherPath);
    }
    sb.append(" : PROCESSID=");
    if (null != getProcessId()) {
      sb.append(getProcessId());
    }
    sb.append(" : TASKID=");
    sb.append(getTaskId());
    sb.append(" : PATH=");
    sb.append(m_path);
    sb.append(" : MSG=");
    sb.append(msg);
    sb.append(" : TASK:LOG:END");
    return sb.toString();
  }
  
  /**
   * Process id from the task record, or null when the adapter or record is absent.
   */
  private Object getProcessId() {
    if(null != m_tseTask && null != m_tseTask.getTaskRecord()) {
      return m_tseTask.getTaskRecord().getProcessId();
    }
    return null;
  }

  /**
   * Resolves the record's dispatcher id to a path through the port from getCmPort. Returns null
   * when the adapter, record or id is missing, or when the lookup throws RemoteException.
   */
  private String getDispatcherPath() {
    if(null != m_tseTask && null != m_tseTask.getTaskRecord()) {
      String dispatcherId = m_tseTask.getTaskRecord().getDispatcherId();
      if(null == dispatcherId) {
        return null;
      }

      try {
        return InstanceUtil.getDispatcherPath(getCmPort(),dispatcherId);
      } catch (RemoteException e) {
      }
    }
    return null;

  }

  /**
   * Returns the final reply, or throws MonitorServiceException for non-SDK failures; SDK failures
   * are reported inside a complete reply instead of being thrown.
   */
  @Override
  public AsynchReply run() throws MonitorServiceException {
    AsynchReply targetReply = null;
    ServiceAPI service = null;
    getRTLogger().debug("MonitorableObject with retry handling.");

    if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
      getRTLogger().debug("entering Monitorable object run() - "
                + getId().getGuid());

    // Runs before the cancellation check, so the options are stripped even for a task that is then
    // purged.
    stripBackgroundOption();

    // to capture performance statistic for every call to run()
    IPerfLog perf = null;

    try {
       
      // A task cancelled before start is recorded as PURGED with warn severity and gets a
      // conversationComplete reply carrying the event id; the service is never contacted, but the
      // finally block still runs.
      if (isCancelled()) {
        updateRecord(MonitorI18NCode.MSG_MS_PURGED, new Object[0], EventStatus.PURGED, SeverityEnum.warn);
        targetReply = addAsynchDetailEventID(new AsynchReply());
        targetReply.setStatus(AsynchReplyStatusEnum.conversationComplete);
        getRTLogger().log(SDSLevel.WARN,
                          I18NCode.GEN_3RD_PARTY_FAULT,
                          new String[]{"Task cancelled before execution started."});

	if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
          getRTLogger().debug(generateLogMessage("Task cancelled before execution started.", "run()"));

        return targetReply;
      }

      // When the run spec failed to load, the load fault's code and parameters are recorded as
      // FAILED with fatal severity and a conversationComplete reply is returned without calling
      // the service.
      TaskRunSpec runSpec = m_tseTask.getTaskRecord().getRunSpec();
      if (runSpec.loadFailed()) {
        updateRecord(runSpec.loadFault.getFaultyLoadErrorCode(),
                     runSpec.loadFault.getFaultyLoadErrorParams(),
                     EventStatus.FAILED, SeverityEnum.fatal);
        targetReply = addAsynchDetailEventID(new AsynchReply());
        targetReply.setStatus(AsynchReplyStatusEnum.conversationComplete);
        return targetReply;
      }

      // Reauthenticate if the task has been idle too long
      long idleTime = new Date().getTime() - m_tseTask.getTaskRecord().getTimeStamp();
      // Idle time is the current time minus the record's timestamp in milliseconds;
      // ReauthenticateUtil compares it against the configured properties.
      if (ReauthenticateUtil.doReauthenticate(idleTime,
              CRNProperties.getInstance())) {
        reauthenticate();
      }
      // EXECUTING is recorded only after both early-return checks have passed.
      updateRecord(null, null, EventStatus.EXECUTING, SeverityEnum.info);

      // Both option additions modify the array that getOptions returns, which is later passed to
      // run or wait.
      addEventIDToRunContextOption(getOptions());

      addHistoryLocationOption();

      // start a new conversation
      service = getService();
      // The log category and attachments are set on the fresh service before any request, so they
      // apply to both the run and wait branches.
      service.setLogCategory(MonitorCategory.RUNTIME);
      service.setAttachments(getAttachments());
      // A new conversation is started only when there is no background request; otherwise the
      // existing one is resumed below.
      if (m_backgroundRequest == null ) {
        if (m_runImmediate == false) {
          // add in the conversation context
          com.norbevia.developer.schemas.bibus._3.ConversationContext conversationContext
                = new  com.norbevia.developer.schemas.bibus._3.ConversationContext();
          // The local dispatcher's node id is attached only when the header and its tracking
          // element exist; with SERVER_AFFINITY this binds the request to the local dispatcher.
          conversationContext.setNodeID(InstanceUtil.getLocalDispatcherNodeIDGuid());
          com.norbevia.developer.schemas.bibus._3.BiBusHeader header
                  = m_header.getBiBusHeader();

          if (null != header) {
            com.norbevia.developer.schemas.bibus._3.Tracking tracking = header.getTracking();
            if (null != tracking) {
              tracking.setConversationContext(conversationContext);
            }
          }
          service.setNextSoapActionAffinity(SetSoapActionHandler.SERVER_AFFINITY);
        }
        else
        {
          service.setNextSoapActionAffinity(SetSoapActionHandler.SESSION_AFFINITY);
        }
        // Marks every new-run request from this class with the MonitorServiceRequest form field.
        service.addFormFieldVar("MonitorServiceRequest", "true");

        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
          getRTLogger().debug(generateLogMessage("About to run the object", "run()"));

        // The perf timer is started only on the new-run branch and stopped in finally; on the wait
        // branch perf stays null.
        perf = SDSLogger.getLogger(MonitorCategory.PERF)
                        .start(this.getClass(), SDSLevel.ERROR,
                               "BEGIN",
                               this.getId().toXMLString(),
                               service.getPortName());

        TaskRecord record = m_tseTask.getTaskRecord();
        // For storedProcedureTask records the parameters are gzipped into an XML attachment and
        // run receives null parameters; every other task passes its parameters directly.
        if (record.getObjectClass().equals("storedProcedureTask"))
        {
           byte[] bytes = ZipUtils.gzip(getParameters());
           AttachmentPart ap = new AttachmentPart();
           ap.setMimeHeader("Content-Type", "application/xml");
           ap.setContent(new ByteArrayInputStream(bytes), "application/x-gzip");
           service.addAttachment(ap);

          if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
           getRTLogger().debug(generateLogMessage("Calling service.run() for the storedProcedureTask",
                    "run()"));

           targetReply = doWorkWithRetry(service, m_path, null, getOptions());
           
           
          if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
           getRTLogger().debug(generateLogMessage("Returned from service.run() for the storedProcedureTask",
                    "run()"));
        }
          else /* not a stored procedure task */
          {
          if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
            getRTLogger().debug(generateLogMessage("Calling service.run() for the Task.", "run()"));

          targetReply = doWorkWithRetry(service, m_path, getParameters(), getOptions());

          if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
            getRTLogger().debug(generateLogMessage("Returned from service.run() for the Task.", "run()"));
        }
      }
      else
      {
        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
          getRTLogger().debug(generateLogMessage("Calling service.wait() for the Task.", "run()"));

        // Resumes the background conversation with the same parameters and options; there is no
        // retry on this branch.
        targetReply = service.wait(m_backgroundRequest,
                                   getParameters(),
                                   getOptions());

        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
        getRTLogger().debug(generateLogMessage("Returned from service.wait() for the Task.", "run()"));
      }

      // The process id set next uses nested null checks on header, tracking and conversation
      // context, storing 0 when any of them is missing.
      if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
      getRTLogger().debug(generateLogMessage("About to handle conversation.", "run()"));
      // Record the dispatcher that handled the request

      TaskRecord record = m_tseTask.getTaskRecord();

      // Record the process id so that the conversation can be resumed, or terminated if necessary.
      record.setProcessId(service.getBiBusHeader()!=null?service.getBiBusHeader().getTracking()!=null?
              service.getBiBusHeader().getTracking().getConversationContext()!=null?
                service.getBiBusHeader().getTracking().getConversationContext().getProcessID():
                0 :
                0:
                0);


      // The dispatcher id comes from the response's conversation context node id when the whole
      // chain is present; otherwise the local request id base name is assumed.
      if (service.getBiBusHeader()!=null && service.getBiBusHeader().getTracking()!=null && service.getBiBusHeader().getTracking().getConversationContext()!=null && service.getBiBusHeader().getTracking().getConversationContext().getNodeID()!=null)
      {
        record.setDispatcherId(service.getBiBusHeader().getTracking().getConversationContext().getNodeID());
        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
          getRTLogger().debug(generateLogMessage("Obtained dispatcher id from service response.", "run()"));
      }

      else
      {
        record.setDispatcherId(com.norbevia.pogo.pdk.Tracking.getInstance().getRequestIDBaseName());
        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
          getRTLogger().debug(generateLogMessage("Unable to determine dispatcher id from service response, assumed local dispatcher", "run()"));
      }

      // Persists only the two columns just changed, so that the conversation can later be resumed
      // or terminated on the right dispatcher.
      record.update(new String[] { "DISPATCHER_ID", "PROCESS_ID" });

      if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
      getRTLogger().debug(generateLogMessage("Before calling doConversation().", "run()"));
      // doConversation from the base class continues the conversation from the first reply, and
      // its result replaces targetReply.
      targetReply = doConversation(service, targetReply);

      if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
      getRTLogger().debug(generateLogMessage("After calling doConversation().", "run()"));


      // Save away the event ID into AsyncDetail element
      targetReply = addAsynchDetailEventID(targetReply);

      if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
      getRTLogger().debug(generateLogMessage("Finished running the object.", "run()"));

    } catch (SDKClientException e) {
      // SDK faults follow their own path: a busy fault may reset the task for a rerun, and any
      // other fault is returned as a reply rather than thrown.
      getRTLogger().error("SDK Exception occurred so will check for fault message fault:" + e.getFaultString() +" message:" + e.getMessage());
      boolean isThisBusy = hasQueryServiceBusyFaultCodeinException(e);
      if (isThisBusy) {
        getRTLogger().debug("Task record will be reset as retry Fault code is detected");
        TaskRecord rec =  m_tseTask.getTaskRecord();
        // The count returned for this record is compared with ms.queryservice.retry.max (default
        // 3). A count of 3 still resets the task, while 4 falls through to the failure path.
        int numberOfTimesFailedBefore = FailedCountMap.addFailedRecord(rec);
        int maxQueryServiceRetry = CRNProperties.getProperty("ms.queryservice.retry.max", 3);
        if (numberOfTimesFailedBefore <= maxQueryServiceRetry)
        {
            getRTLogger().debug("Calling resetFaultedTasktoRerun: failed before count:"+numberOfTimesFailedBefore);
            // A null reply means persisting the reset failed, so the method falls through and
            // records the fault as a normal failure.
            AsynchReply resetReply = resetFaultedTasktoRerun(rec, e);
            if (resetReply != null) {
              return resetReply;
            }
        }
      }
      // When not cancelled, the task is marked FAILED with the exception's severity and a complete
      // reply carrying the message is returned. When cancelled, the task is marked TERMINATED and
      // targetReply keeps whatever it held before the fault.
      if (!isCancelled()) {
        // record the failure and report it in the reply instead of throwing
        MonitorServiceException mse = new MonitorServiceException(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] {e.getMessage()}  );
        updateRecord(mse.getI18NCode(), mse.getParams(), EventStatus.FAILED, e.getSeverity());

        // we always log the exception
        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG)) {
          getRTLogger().debug("Error running object at searchPath [" + m_path.get_value() + "]");
          String port = (service != null) ? service.getPortName() : "null";
          getRTLogger().debug("Error running object on service port [" + port + "]");
        }
        getRTLogger().log(SDSLevel.ERROR, mse);

        // set the target reply with the exception message
        targetReply = addAsynchDetailEventID(new AsynchReply());
        // Wraps the SDK message in one FaultDetailMessage inside one FaultDetail inside one
        // AsynchDetailMessages, the shape the reply details expect.
        AsynchDetailMessages dei = new AsynchDetailMessages();
        FaultDetail fd = new FaultDetail();
        FaultDetailMessage fdm = new FaultDetailMessage();

        fdm.setMessage(e.getMessage());
        fd.setMessage( new FaultDetailMessage[] {fdm} );
        dei.setMessages( new FaultDetail[] {fd} );
        targetReply.setDetails(new AsynchDetailMessages[] { dei } );
        targetReply.setStatus(AsynchReplyStatusEnum.complete);

      } else {
        // Task was cancelled; record it as terminated.
        updateRecord(null, null, EventStatus.TERMINATED, SeverityEnum.warn);
      }

    } catch (LocalizableException e) {

      // Falls back to the exception message as the only parameter when the exception has no
      // parameters or an empty array.
      if (!isCancelled()) {
        Object[] params = (e.getParams() != null && e.getParams().length > 0) ?
          e.getParams() : new Object[] {e.getMessage()};

        updateRecord(e.getI18NCode(), params, EventStatus.FAILED, e.getSeverity());

        // we always log the exception
        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG)) {
          getRTLogger().debug("Error running object at searchPath [" + m_path.get_value() + "]");
          String port = (service != null) ? service.getPortName() : "null";
          getRTLogger().debug("Error running object on service port [" + port + "]");
        }
        getRTLogger().log(SDSLevel.ERROR, e);

        // only transform the exception if we got an error, not a termination
        MonitorServiceException mse = new MonitorServiceException(I18NCode.MON_OBJECT_RUN_ERROR, e );
        // Only a genuine failure is rethrown, wrapped as MON_OBJECT_RUN_ERROR; a cancelled task is
        // only recorded as TERMINATED and run() returns normally.
        throw mse;
      }
      else {
        // Task was cancelled; record it as terminated.
        updateRecord(EventStatus.TERMINATED);
      }

    } catch (EMFSecurityException e) {
      // Security failures are recorded with error severity and rethrown with the localized message
      // as the only parameter.
      if (!isCancelled()) {
        MonitorServiceException mse = new MonitorServiceException(I18NCode.MON_OBJECT_RUN_ERROR, new Object[] {e.getLocalizedMessage()} );
        updateRecord(mse.getI18NCode(), mse.getParams(), EventStatus.FAILED, SeverityEnum.error);

        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG)) {
          getRTLogger().debug("Secruity error running object at searchPath [" + m_path.get_value() + "]");

          String port = (service != null) ? service.getPortName() : "null";
          getRTLogger().debug("Error running object on service port [" + port + "]");
          getRTLogger().debug(e.getMessage());
        }
        throw mse;
      } else {
        // Task was cancelled; record it as terminated.
        updateRecord(EventStatus.TERMINATED);
      }
    } catch (Throwable e) {
      // Any other Throwable, including RuntimeException and Error, is recorded with fatal severity
      // and rethrown wrapped unless the task was cancelled.
      if (!isCancelled()) {
        MonitorServiceException mse = new MonitorServiceException(I18NCode.MON_OBJECT_RUN_ERROR, new Object[] {e.getLocalizedMessage()} );
        updateRecord(mse.getI18NCode(), mse.getParams(), EventStatus.FAILED, SeverityEnum.fatal);

        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG)) {
          getRTLogger().debug("Throwable error running object at searchPath [" + m_path.get_value() + "]");
          String port = (service != null) ? service.getPortName() : "null";
          getRTLogger().debug("Error running object on service port [" + port + "]");
          getRTLogger().debug(e.getMessage());
        }
        throw mse;
      } else {
        // Task was cancelled; record it as terminated.
        updateRecord(EventStatus.TERMINATED);
      }
    } finally {

      // Save the event id in the thread properties.
      ThreadProperties.setProperty("asynchDetailEventID", this.getId().toXMLString());

      // The finally block first saves the event id in the thread properties, then closes the
      // service on every exit path, including the early returns.
      if (service != null)
        service.close();

      // Logs completion at WARN level on every exit, whether the run succeeded, failed or was
      // cancelled.
      getRTLogger().log(SDSLevel.WARN,
                                I18NCode.GEN_3RD_PARTY_FAULT,
                                new String[]{"Task [" + toString() + "] finished."});
      // Null when the run left before starting the timer or took the wait branch.
      if (perf != null) { perf.stop(); }

    } // try

    // After a cancelled failure this returns whatever targetReply held when the exception
    // occurred, which may be null.
    return targetReply;
  }

  /**
   * Requeues a task that hit a busy fault. It clears the process, dispatcher and instance ids,
   * sets the status to READY with a fresh timestamp, waits, persists the record, and returns a
   * complete reply explaining that a retry will follow. Returns null if persisting fails.
   */
  private AsynchReply resetFaultedTasktoRerun(TaskRecord rec, Exception e) {
        AsynchReply targetReply = null;
        try {
        rec.setTimeStamp((new Date()).getTime());
        rec.setProcessId(0);
        rec.setDispatcherId(null);
        rec.setSdsInstanceId(null);
        rec.setStatus(TaskQueueStatus.READY);

            try {
                // Blocks the calling thread for ms.queryservice.wait.time seconds (default 10)
                // before the record is written; an interruption ends the wait early and is
                // ignored.
                int queryServiceWaitTime = CRNProperties.getProperty("ms.queryservice.wait.time" , 10);
                getRTLogger().debug("wait for some time in MonitorableObject, give time to busy service :" + queryServiceWaitTime);
                TimeUnit.SECONDS.sleep(queryServiceWaitTime);
            } catch (InterruptedException ex) {

            }

        // Writes six columns; the ids cleared above are stored as null or 0 and the status as
        // READY.
        rec.update(new String[] { "DATE_ENTERED", "HISTORY_STORE_ID", "DISPATCHER_ID",
        "PROCESS_ID", "STATUS", "SDS_INSTANCE_ID" });
        getRTLogger().debug("Task record reset done in MonitorableObject");
        // set the target reply with the exception message
        targetReply = addAsynchDetailEventID(new AsynchReply());
        AsynchDetailMessages dei = new AsynchDetailMessages();
        FaultDetail fd = new FaultDetail();
        FaultDetailMessage fdm = new FaultDetailMessage();

        // The exception message is appended directly after the fixed text, with no separator
        // between them.
        fdm.setMessage("retry will occur in a bit as we got busy signal from query service"+e.getMessage());
        fd.setMessage( new FaultDetailMessage[] {fdm} );
        dei.setMessages( new FaultDetail[] {fd} );
        targetReply.setDetails(new AsynchDetailMessages[] { dei } );
        targetReply.setStatus(AsynchReplyStatusEnum.complete);

        } catch (TaskPersistLayerException ex) {
                // A persistence failure is only logged; the null reply makes run() continue to the
                // normal SDK failure handling.
                getRTLogger().error("Task record failed the reset: " + ex.getMessage());
        }
     return targetReply;
    }

   /**
    * True when any SDK message contains any busy code. The codes come from retry.errors when it is
    * set, otherwise from two built-in codes. Unlike isRecoverableError, the configured entries are
    * matched without trimming.
    */
   private boolean hasQueryServiceBusyFaultCodeinException(SDKClientException e)
   {
       String[] errorMsgs = e.getMessages();
       String[] faultCodesList = getRecoverableErrors();
       if(faultCodesList == null){
           faultCodesList = new String[]{"XQE-GEN-0028", "XQE-GEN-0029"};
       }
       for (int i =0; i < errorMsgs.length; i++)
       {
           String errmsg = errorMsgs[i];
           boolean isTrue = checkErrorCode(errmsg, faultCodesList);
           if (isTrue == true){
               return true;
           }
       }
       getRTLogger().debug("Monitor service retry fault code list:"+faultCodesList);
       return false;
   }

   /**
    * Plain substring match that stops at the first code found and logs it.
    */
   private boolean checkErrorCode(String errmsg, String[] errCode){
        for (int i = 0; i<errCode.length; i++){
            if (errmsg.contains(errCode[i]))
            {
                getRTLogger().debug("Monitor service retry fault code detected:" + errCode[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Prunes expired entries, then allows retries while the shared queue holds no more than the
     * per-period maximum. With the default of 3, three recent failures still allow a retry and
     * four do not.
     */
    private synchronized boolean shallRetry() {
        removeOlderEntries();
        if (retryFailureCount.size() > getRetryMaximumPerPeriod()) {
            return false;
        }
        return true;
    }

    /**
     * The cutoff is the current time minus the retry period, 600000 ms by default, and every older
     * timestamp is removed. ConcurrentLinkedQueue iterators support remove while other threads add
     * entries.
     */
    private void removeOlderEntries() {
        java.util.Date date= new java.util.Date();
        java.sql.Timestamp timestamp = new java.sql.Timestamp(date.getTime());
        long tenMinBefore = timestamp.getTime() - getRetryPeriod();
        Iterator<Timestamp> iter = retryFailureCount.iterator();
        while (iter.hasNext()) {
            Timestamp s = iter.next();
            if (s.getTime() < tenMinBefore) {
                iter.remove();
            }
        }

    }

    /**
     * Records one recoverable failure with the current time; shallRetry counts these entries
     * against the per-period limit.
     */
    private synchronized void addFailureCount() {
        java.util.Date date= new java.util.Date();
        java.sql.Timestamp timestamp = new java.sql.Timestamp(date.getTime());
        retryFailureCount.add(timestamp);
    }

    /**
     * Reads retry.max.per.period.ms; a missing, non-numeric or non-positive value keeps the
     * default of 3.
     */
    private int getRetryMaximumPerPeriod() {
			int retryMaximumPeriod = 3;
			try {
				String configValue = CRNProperties.getInstance()
						.getProperty("retry.max.per.period.ms");
				if (configValue != null) {
					int newValue = Integer.valueOf(configValue);
					if (newValue > 0) {
						retryMaximumPeriod = newValue;
					}
				}
			} catch (NumberFormatException e) {
			} catch (PropertiesException e) {
			}
			return retryMaximumPeriod;
		}

    /**
     * Reads retry.max.ms, the number of attempts doWorkWithRetry makes on recoverable errors; a
     * missing, non-numeric or non-positive value keeps 10.
     */
    private int getRetryMaximum() {
        int retry = 10;
        try {
            String configValue = CRNProperties.getInstance().getProperty("retry.max.ms");
            if (configValue != null) {
                int newValue = Integer.valueOf(configValue);
                if (newValue > 0) {
                    retry = newValue;
                }
            }
        } catch (NumberFormatException e) {
        } catch (PropertiesException e) {
        }
        return retry;
    }

    /**
     * Comma-separated list from retry.errors; null when the property is unset or reading it throws
     * anything.
     */
    private String[] getRecoverableErrors() {
	String[] ret = null;
        try {
        	String errors = CRNProperties.getInstance().getProperty("retry.errors");
                if(errors != null){
                	ret = errors.split(",");
                }
        } catch (Exception e) {
        }
    	return ret;
    }

    /**
     * Reads retry.period.ms, the window used when pruning failure timestamps; a missing,
     * non-numeric or non-positive value keeps 10*60*1000 = 600000 ms.
     */
    private int getRetryPeriod() {
        int retry = 10*60*1000;
        try {
            String configValue = CRNProperties.getInstance().getProperty("retry.period.ms");
            if (configValue != null) {
                int newValue = Integer.valueOf(configValue);
                if (newValue > 0) {
                    retry = newValue;
                }
            }
        } catch (NumberFormatException e) {
        } catch (PropertiesException e) {
        }
        return retry;
    }

    /**
     * Calls service.run, retrying only on recoverable errors and only if retries were allowed when
     * the method started. The m_path parameter shadows the field.
     */
    private AsynchReply doWorkWithRetry(ServiceAPI service,
                                        SearchPathSingleObject m_path,
                                        ParameterValue[] params,
                                        Option[] options) throws Exception  {
        Exception ret = null;
        AsynchReply asyncReply = null;
        int maxRetryCount = getRetryMaximum();
        int retryCount = maxRetryCount;
        String exception = "";
        // Decided once before the loop, so failures recorded during this call do not stop its own
        // retries.
        boolean shallRetry = shallRetry();

        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
            getRTLogger().debug(generateLogMessage("JSM retry settings: " +
            "shallRetryV2=" + String.valueOf(shallRetry) + ", " +
            "maxRetryCount=" + String.valueOf(maxRetryCount), "doWorkWithRetry() "));

        // retryCount starts at the maximum and drops once per recoverable failure, so the default
        // of 10 allows at most ten attempts.
        while (retryCount > 0) {
            try {
                        asyncReply = service.run(m_path,params, options);
                if (retryCount != maxRetryCount && getRTLogger().isLoggingAt(SDSLevel.DEBUG))
                    getRTLogger().debug(generateLogMessage("JSM retry is sucessful", "doWorkWithRetry()"));
                       break;
            } catch (Exception e) {
                ret = e;
                // With retries disallowed, the first failure leaves the loop and is rethrown
                // below.
                if (shallRetry) {
                    exception = e.getMessage();
                    // Only the message text is checked against the configured errors; a
                    // non-recoverable error is rethrown at once without further attempts.
                    if (isRecoverableError(exception)) {
                        retryCount--;
                        addFailureCount();
                        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
                            getRTLogger().debug(generateLogMessage("JSM retry count: "+String.valueOf(retryCount)+"  "+exception, "doWorkWithRetry()"));

                        // back off longer after each failed attempt
                        try {
                            // The delay grows linearly: 5 s after the first failure, 10 s after
                            // the second, and so on, up to 50 s after the tenth with the default
                            // maximum, which adds up to 275 s. The sleep also follows the last
                            // failed attempt before the loop ends.
                            Thread.sleep(5000*(maxRetryCount-retryCount));
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
                            getRTLogger().debug(generateLogMessage("JSM retry skip, no-recoverable exception: "+String.valueOf(retryCount)+"  "+exception, "doWorkWithRetry()"));
                        throw e;
                    }
                } else {
                    // Leaves the loop with ret set, so the exception is rethrown after the loop.
                    break;
                }
            }
        }
        // Rethrows the last exception when no reply was obtained, whether retries ran out or were
        // disallowed.
        if (asyncReply == null && ret != null) {
            if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
                getRTLogger().debug(generateLogMessage("JSM retry failed when retry is set to "+ String.valueOf(shallRetry), "doWorkWithRetry() "));
            throw ret;
        }

         return asyncReply;
    }

    /**
     * Trims each configured entry and returns true on the first one contained in the message. When
     * retry.errors is unset or the message is null the result is false, so doWorkWithRetry never
     * retries in that case.
     */
    private boolean isRecoverableError(String exception) {
    	boolean ret = false;
        String[] errors = getRecoverableErrors();
        if (errors != null && exception != null) {
            for (String error : errors) {
                if (getRTLogger().isLoggingAt(SDSLevel.DEBUG))
                    getRTLogger().debug(generateLogMessage("JSM retry isRecoverableError compare: "+error +"<-->"+ exception, "isRecoverableError()"));
                if (exception.contains(error.trim())) {
                    ret = true;
                    break;
                }
            }
      } else {
            if (getRTLogger().isLoggingAt(SDSLevel.DEBUG)) {
                getRTLogger().debug(generateLogMessage("JSM retry both errors or exception are null", "isRecoverableError()"));
                if (errors == null)
	                getRTLogger().debug(generateLogMessage("JSM retry errors is null ", "isRecoverableError()"));
                if (exception == null)
                    getRTLogger().debug(generateLogMessage("JSM retry exception is null ", "isRecoverableError()"));
            }
    	}
      return ret;
    }

  /**
   * Delegates to the adapter, so both getService and optionsNeedCleanup depend on the adapter's
   * service name.
   */
  public String getServiceName() {

    return m_tseTask.getServiceName();
  }


  /*
   * (non-Javadoc)
   *
   * @see com.norbevia.monitor.impl.BaseMonitorable#getStateRecorder()
   */

  @Override
  protected IRecordable getStateRecorder() {
    // The object records its own state, so base-class status updates reach the two update methods
    // below.
    return this;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.norbevia.monitor.impl.BaseMonitorable#runPostConversationCommands(com.norbevia.developer.schemas.bibus._3.AsynchReply)
   */
  @Override
  protected void runPostConversationCommands(AsynchReply targetReply) throws TSEException {
    // Post-conversation commands are run by the adapter, which receives the final reply.
    m_tseTask.runPostConversationCommands(targetReply);
  }

  /**
   * When the adapter supplies a history path, it overrides any historyLocation option already
   * present; otherwise a new one is added. Options are unchanged when there is no history path.
   */
  public void addHistoryLocationOption() throws RemoteException {
    String historyPath = null;
    // check if this is a report job step or folder
    historyPath = m_tseTask.getHistoryPath();

    if (historyPath != null) {
      Option[] options = getOptions();

      AsynchOptionSearchPathSingleObject historyAsynchOption = null;

      // look for an SDS history option in the request object
      for (int i = 0; historyAsynchOption == null && i < options.length; i++) {
        // The first AsynchOption named historyLocation is taken; the cast assumes it is an
        // AsynchOptionSearchPathSingleObject.
        if (options[i] instanceof AsynchOption) {
          AsynchOption asynchOption = (AsynchOption) options[i];

          if (AsynchOptionEnum.historyLocation.equals(asynchOption.getName()))
            historyAsynchOption = (AsynchOptionSearchPathSingleObject) options[i];
        }
      }

      // set the destination folder path
      SearchPathSingleObject historySPSO = new SearchPathSingleObject();
      historySPSO.set_value(historyPath);

      // if there wasn't an SDS history option, create one and add it to
      // the run options
      if (historyAsynchOption == null) {
        historyAsynchOption = new AsynchOptionSearchPathSingleObject();
        historyAsynchOption.setName(AsynchOptionEnum.historyLocation);
        historyAsynchOption.setValue(historySPSO);

        // addOption from the base class appends the new option to the options later sent with run
        // or wait.
        addOption(historyAsynchOption);
      }

      // override the history destination in the request with the history
      // destination held in SDS
      else
        historyAsynchOption.setValue(historySPSO);
    }
  }

  /**
   * Return the search path for this object when printed.
   *
   * @return The search path for this object.
   */
  @Override
  public String toString() {
    // Falls back to the base class's text when there is no path; run() uses this in its completion
    // log.
    return (m_path != null ? m_path.get_value() : super.toString());
  }


  /**
   * Forwards the status to the adapter; does nothing without one. A TSEException is logged and
   * rethrown as RecordableException with a generic update-error code.
   */
  @Override
  public void update(EventStatus status) throws RecordableException {
    try {
        if(null != m_tseTask){
            m_tseTask.updateTaskStatus(status);
        }
    } catch(TSEException ex)   {
        getRTLogger().log(SDSLevel.ERROR, ex);
        throw new RecordableException(I18NCode.EVENT_UPDATE_ERROR);
    }
  }

  /**
   * Forwards the status together with its detail code, parameters and severity. A missing adapter
   * and TSEException are handled exactly as in the status-only update.
   */
  @Override
  public void update(I18NCode detail, Object[] params, EventStatus status,
			SeverityEnum sevEnum) throws RecordableException {
    try {
        if (null != m_tseTask) {
          m_tseTask.updateTaskStatus( status, detail, params, sevEnum);
        }
    } catch (TSEException ex) {
        getRTLogger().log(SDSLevel.ERROR, ex);
        throw new RecordableException(I18NCode.EVENT_UPDATE_ERROR);
    }
  }

}
