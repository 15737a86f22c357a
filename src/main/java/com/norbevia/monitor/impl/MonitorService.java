/*
 * Runs a single, process-wide monitor service that accepts tasks to run at once, stores their
 * history details, and passes cancel, suspend, release, priority-change and step-status requests
 * on to the task engine singleton. The instance is created lazily. start does nothing until
 * allServicesStarted has been called, and then brings up the history writer, engine, capacity
 * manager, queue consumers, cleanup and consistency threads, and pager contexts. stop, suspend and
 * resume shut down or restart subsets of these, guided by the shared enabled, suspended and
 * all-started flags and by the static history flag that createInstance sets. Failures in each
 * request path are logged and surface as MonitorServiceException, or as an Axis fault for
 * updateEvents.
 */
package com.norbevia.monitor.impl;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailMonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRequestArguments;
import com.norbevia.developer.schemas.bibus._3.MonitorAddOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.MonitorAddOptionEnum;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusInfo;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.jdbc.JDBCConnection;
import com.norbevia.jsmcommon.jdbc.NCConnection;
import com.norbevia.jsmcommon.jdbc.util.SqlResourceCloser;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueMetrics;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.capacity.MonitorableTaskFactory;
import com.norbevia.monitor.capacity.ResourceCapacityManager;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.queue.JobQueueReceiver;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.HistoryConsistencyThread;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.norbevia.monitor.tse.TaskStateConsistencyCheckThread;
import com.norbevia.monitor.tse.WriteFinalHistoryService;
import com.norbevia.monitor.tse.bclean.BulkFinishedTaskCleanerThread;
import com.norbevia.monitor.tse.commands.TaskPriorityChangedCmd;
import com.norbevia.monitor.tse.commands.TaskRunNotifyInactiveCmd;
import com.norbevia.pogo.capacity.ServiceCapacityConfiguration;
import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.PogoException;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.EventTransition;
import com.norbevia.sds.event.persist.EventIdStatusTable;
import com.norbevia.sds.event.persist.EventIdStatusTableException;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import jaltevio.services.soap.cm.CMSearchPathGenerator;

import org.apache.axis.AxisFault;
import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * Implements IMonitorService as a singleton obtained through instance() or createInstance(); the
 * private constructor only builds collaborators, and start is what sets them running.
 */
public class MonitorService implements IMonitorService {
  protected static final Logger logger =
    Hierarchy.getDefaultHierarchy().getLoggerFor(MonitorService.class.getName());

  /**
   * True from a start call that passes its guard until the next stop; add rejects every
   * monitorable while it is false, and resume and stop also check it.
   */
  private boolean m_isEnabled;
  /**
   * Defaults to true and is overwritten by createInstance. start, stop, suspend and resume read it
   * again on each call rather than capturing it once, so it decides whether the final history
   * writer and the history consistency thread are started or stopped at that moment.
   */
  private static boolean m_isHistoryEnabled = true;

  /**
   * The queue consumer, job receiver and inactive-task cleanup are each constructed with this
   * service, and all three are started and stopped together by start, stop, suspend and resume.
   */
  JmsQueueConsumer jmsQueue;
  JobQueueReceiver jobReceiver;
  InactiveTaskCleanUp taskCleanUp;
  ResourceCapacityManager m_resourceCapacityManager;
  MonitorContextMap m_pager_contexts;
  /**
   * Per-thread marker so that each thread takes the class lock at most once in instance(); after a
   * thread's first call it returns m_instance without synchronizing.
   */
  private static ThreadLocal m_initHolder = new ThreadLocal();
  private static MonitorService m_instance;

  /**
   * Taken from the writer's own getInstance in the constructor; it is started and stopped only
   * while the history flag and the writer's static useWriteFinalHistoryService switch are both
   * true.
   */
  private WriteFinalHistoryService writeFinalHistoryService = null;

  /**
   * Gate for start: set once by allServicesStarted and never cleared in this class, so after a
   * stop a later start or resume can enable the service again.
   */
  private boolean m_allServicesStarted = false;

  /**
   * Set by suspend and cleared by resume and stop; resume restarts the suspended consumers only
   * when this is set and the service is still enabled.
   */
  private boolean m_isSuspended = false;

  /**
   * Reached only from instance() under the class lock; it creates the collaborators but starts
   * none of them.
   */
  private MonitorService() {
    jobReceiver = new JobQueueReceiver(this);
    jmsQueue = new JmsQueueConsumer(this);
    taskCleanUp = new InactiveTaskCleanUp(this);
    m_resourceCapacityManager = new ResourceCapacityManager(
       new MonitorableTaskFactory(this));
    // The capacity manager is given an initial configuration here, before any start or configure
    // call reaches it.
    ServiceCapacityConfiguration config = new ServiceCapacityConfiguration(
            "taskLoadFailed", "", 5
    );
    m_resourceCapacityManager.update( config );
    m_pager_contexts = new MonitorContextMap();
    
    writeFinalHistoryService = WriteFinalHistoryService.getInstance();
  }

  /**
   * Sets whether history is enabled and returns the monitor service.
   * @param isHistoryEnabled
   * @return the single monitor service instance
   */
  public static MonitorService createInstance(boolean isHistoryEnabled) {
    // Written before instance() is called so that a later start sees it; if the instance already
    // exists, the flag still changes for that same instance and no new one is created.
    m_isHistoryEnabled = isHistoryEnabled;

    return MonitorService.instance();
  }

  /**
   * Returns the monitor service, creating it on first use.
   * @return the single monitor service instance
   */
  public static MonitorService instance() {
    // First call on a thread enters the lock. For example, thread A creates the instance; thread
    // B's first call locks, finds m_instance set and skips construction; both threads then mark
    // themselves.
    if (m_initHolder.get() == null) {
      synchronized (MonitorService.class) {
        if (m_instance == null) { // double check
          m_instance = new MonitorService();
        }
      }
      // Set outside the lock, so later calls on this thread return at once without locking.
      m_initHolder.set(Boolean.TRUE);
    }

    return m_instance;
  }

  public void adjustEnabledProcessorCount(int i) {
  }

  public JobQueueReceiver getJobQueueReceiver() {
    return jobReceiver;
  }

  public AsynchReply add(Monitorable monitorable) throws SDSServiceException {
    // The timer is stopped in the finally block, so it is closed on both the reject path and the
    // run path.
    ZipiTimer zipiTimer = ZipiBridge.startTimer("MonitorService.add");
    try {
      // Disabled means either start has not yet passed its guard or stop has run; suspend leaves
      // the flag true, so a suspended service still accepts monitorables here.
      if (!isEnabled()) {
        trace("Cannot add monitorables to a stopped Monitor Service.");
        throw new MonitorServiceException(I18NCode.JS_ADD_JOB_QUEUE_ERROR);
      }

      /*
      we are only allow to receive monitorables to run immediately
      */
      return runImmediately(monitorable);
    } finally {
      zipiTimer.stop();
    }
  }

  /**
   * Validates the event ID and the detail objects, resolves the task (falling back to a restarted
   * task's ID), stores the details as inactive or active according to the dependentStep option,
   * and replies conversationComplete. When that option is present, the reply also carries the
   * stored step IDs.
   */
  public AsynchReply addDetail(String eventID, BaseClass[] baseClass, Option[] options,
                               JobBiBusHeaders jobBiBusHeaders) throws MonitorServiceException {
    ZipiTimer zipiTimer = ZipiBridge.startTimer("MonitorService.addDetail");
    try {
      AsynchReply reply = new AsynchReply();
      try {
        // A reply is returned only after the details are stored, by which time the status has been
        // changed to conversationComplete; on any failure the method throws instead, so a working
        // reply never reaches the caller.
        reply.setStatus(AsynchReplyStatusEnum.working);

        Integer[] indexesUsed = null;
        Option dependentStepOption = null;

        // A null or non-task-engine event ID is rejected before any detail is examined or stored.
        if (eventID == null || !TaskID.isTSEID(eventID)) {
          throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);
        }

        // Entries of other types, including null entries, are dropped without error; for example
        // [request arguments, null, other object] leaves one detail in the list.
        List detailsList = new ArrayList();
        for (int i = 0; i < baseClass.length; i++) {
          addDetail(detailsList, baseClass[i]);
        }
        // Rejects the request when filtering leaves nothing to store.
        if (detailsList.size() < 1) {
          throw new SDSServiceException(MonitorI18NCode.MSG_MS_NO_HISTORY_DETAILS);
        }
        BaseHistoryDetail[] details = (BaseHistoryDetail[])
          detailsList.toArray(new BaseHistoryDetail[detailsList.size()]);

        TaskID taskID = TaskID.fromEventId(eventID);
        TaskStateRecord record = new TaskStateRecord();
        // If no state record exists under this ID, the ID may belong to a restarted task;
        // resolveRestartId maps it to the current task, and a null result means the event is
        // unknown.
        if (!record.find(taskID)) {
          taskID = TaskPersistLayer.resolveRestartId(taskID);
          if (taskID == null) {
            throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);
          }
        }

        //The options parameter may look like:
        //"<options><option><name>dependentStep</name><value>true
        //</value></option></options>"
        //or
        //"<options><option><name>dependentStep</name><value>false
        //</value></option></options>"
        //^^^^^ need to be able to handle those two cases
        dependentStepOption = OptionUtils.findFirstOptionWithNameEnum( options, MonitorAddOptionEnum.dependentStep);
        // Only a MonitorAddOptionBoolean whose value is true selects the inactive store; a false
        // value, another option class, or no option at all uses addTaskDetails.
        if (
                   dependentStepOption != null
                   && dependentStepOption instanceof MonitorAddOptionBoolean
                   && ((MonitorAddOptionBoolean)dependentStepOption).isValue()) {

          indexesUsed = TaskPersistLayer.getInstance().
                  addInactiveTaskDetails(taskID, details);
        } else {
          indexesUsed = TaskPersistLayer.getInstance().
                  addTaskDetails(taskID, details);
        }

        reply.setStatus(AsynchReplyStatusEnum.conversationComplete);

        // Step IDs are returned whenever the dependentStep option is present, even when its value
        // is false; the caller can later pass these IDs back to notify. For example, indexes {3,
        // 4} yield two details, each holding this event ID with step 3 and step 4.
        if (dependentStepOption != null) {

          if (indexesUsed != null) {
            AsynchDetailMonitorServiceEventID[] msEventID =
                    new AsynchDetailMonitorServiceEventID[indexesUsed.length];
            for (int i = 0; i < indexesUsed.length; i++) {
              MonitorServiceEventID id = new MonitorServiceEventID();
              id.setEventID(eventID);
              id.setStepID(indexesUsed[i].intValue());
              msEventID[i] = new AsynchDetailMonitorServiceEventID();
              msEventID[i].setEventID(id);
            }

            // The reply was created in this method, so its details are normally null; the other
            // branch appends the step IDs after any existing entries rather than replacing them.
            AsynchDetail[] existingDetails = reply.getDetails();
            if (existingDetails == null) {
              reply.setDetails(msEventID);
            } else {
              //this should theoretically not happen,
              //but just to be safe
              AsynchDetail[] newDetails =
                      new AsynchDetail[existingDetails.length + msEventID.length];
              System.arraycopy(existingDetails, 0, newDetails, 0,
                      existingDetails.length);
              System.arraycopy(msEventID, 0, newDetails, existingDetails.length,
                      msEventID.length);
              reply.setDetails(newDetails);
            }
          }
        }
        return reply;
      } catch (LocalizableException ex) {
        SDSLogger.getLogger(MonitorCategory.AUDIT).
          debug("Exception when adding history details for task with ID [" + eventID + "]");
        SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);

        throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR_WRAPPER, ex);
      }
    } finally {
      zipiTimer.stop();
    }

  }



  /**
   * Adds one detail to the list. Request arguments are first checked for null entries in their
   * option and parameter arrays, and a single null entry rejects the whole request; a null array
   * property or null array is allowed. Other history details are added unchecked, and anything
   * else is ignored.
   */
  private void addDetail(List details, BaseClass base) throws MonitorServiceException {
    // Reject request arguments that contain null options or parameter values.
    if (base instanceof HistoryDetailRequestArguments) {

      // Validate the parameter values
      HistoryDetailRequestArguments hdra = (HistoryDetailRequestArguments) base;

      OptionArrayProp ops = hdra.getOptions();
      if (ops != null) {
        Option[] opArray = ops.getValue();
        // The null check on the array sits in the loop condition, so a null array skips the loop
        // instead of failing.
        for (int i = 0; opArray != null && i < opArray.length; i++) {
          if (opArray[i] == null) {
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_INVALID_REQUEST);
          }
        }
      }

      ParameterValueArrayProp params = hdra.getParameters();
      if (params != null) {
        ParameterValue[] paramsArray = params.getValue();
        for (int i = 0; paramsArray != null && i < paramsArray.length; i++) {
          if (paramsArray[i] == null) {
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_INVALID_REQUEST);
          }
        }
      }

      details.add(base);
    } else if (base instanceof BaseHistoryDetail) {
      details.add(base);
    }
  }

  /**
   * The SDS instance is recorded first; if that fails, the monitorable is already marked failed
   * and run is never attempted.
   */
  private AsynchReply runImmediately(Monitorable monitorable) throws MonitorServiceException {
    updateSdsInstance(monitorable);

    AsynchReply reply = null;
    try {
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(
        SDSLevel.WARN,
        I18NCode.GEN_3RD_PARTY_FAULT,
        new String[] {"Task [" + monitorable.toString() + "] called to run.  Initialising execution."}
      );
      // The reply from run is returned unchanged to add.
      reply = monitorable.run();

    } catch (MonitorServiceException ex) {
      monitorable.updateRecord(
        MonitorI18NCode.MSG_MS_GENERAL_ERROR,
        new Object[] {ex.getLocalizedMessage()},
        EventStatus.FAILED,
        SeverityEnum.error);

      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(
        SDSLevel.WARN,
        I18NCode.GEN_3RD_PARTY_FAULT,
          new String[] {"Task ["+monitorable.toString() + "] failed.  Error is: "+ex.getMessage()}
      );

      throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR_WRAPPER, ex);
    }
    return reply;
  }

  /**
   * Opens a connection from the shared factory and records the monitorable's ID against this
   * instance in the event status table. On failure the record is marked FAILED before rethrowing:
   * table errors use error severity and keep the cause, while SQL errors use fatal severity and
   * pass only the message as an argument.
   */
  private void updateSdsInstance(Monitorable monitorable) throws MonitorServiceException {
    JDBCConnection connection = null;
    try {
      connection = NCConnection.instance().getConnectionFactory().
        createConnection();
      EventIdStatusTable eventStatusTable = EventIdStatusTable.getInstance();
      eventStatusTable.updateSdsInstance(connection, monitorable.getId());

    } catch (EventIdStatusTableException ex) {

      /*
      something went wrong when trying to update the SDS instance
      */
      monitorable.updateRecord(
        MonitorI18NCode.MSG_MS_GENERAL_ERROR,
        new Object[] {ex.getLocalizedMessage()},
        EventStatus.FAILED,
        SeverityEnum.error);
      throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR, ex);
    } catch (SQLException ex) {

      /*
      A SQL Exception occurred - the record is marked with fatal severity
      */
      monitorable.updateRecord(
        MonitorI18NCode.MSG_MS_GENERAL_ERROR,
        new Object[] {ex.getLocalizedMessage()},
        EventStatus.FAILED,
        SeverityEnum.fatal);

      throw new MonitorServiceException(I18NCode.EVENT_UPDATE_ERROR,
              new Object[] {ex.getLocalizedMessage()});
    } finally {
      // The connection is null if creating it threw, so it is released only when it was actually
      // obtained.
      if (connection != null) {
        SqlResourceCloser.releaseConnection(connection);
      }
    }
  }

  public boolean isEnabled() {
    return m_isEnabled;
  }

  /**
   * Synchronized, and does nothing unless the service is disabled and allServicesStarted has run,
   * so repeated calls are harmless. The engine is started and startup cleanup requested before the
   * queue consumers and receiver begin taking work.
   */
  public synchronized void start() {

    if (!m_isEnabled && m_allServicesStarted) {
      m_isEnabled = true;
      
      if (m_isHistoryEnabled && WriteFinalHistoryService.useWriteFinalHistoryService) {
        TSE.trace("TSE_WFH: Starting WriteFinalHistoryService");
        writeFinalHistoryService.start();
        TSE.trace("TSE_WFH: WriteFinalHistoryService Started");
      }
      TSE.getInstance().start();
      m_resourceCapacityManager.start();
      // Startup recovery cleanup runs on every start that passes the guard, including a restart
      // after stop, unless the property turns it off.
      enableCleanup();
      jmsQueue.start();
      jobReceiver.start();
      taskCleanUp.start();
      if (m_isHistoryEnabled) {
        HistoryConsistencyThread.getInstance().start();
      }

      // These two threads are started whatever the history flag is; no method in this class stops
      // them.
      TaskStateConsistencyCheckThread.getInstance().start();
      BulkFinishedTaskCleanerThread.getInstance().start();

      m_pager_contexts.start();
    }
  }

    /**
     * Only the first call sets the gate and starts the service; later calls do nothing, so a
     * restart after stop has to go through start or resume.
     */
    public synchronized void allServicesStarted () {
        if ( !m_allServicesStarted ) {
            m_allServicesStarted = true;

            // The monitor services are only started once all services
            // have been reported as started.
            start();        
        }
    }

  /**
   * Takes effect only while enabled. Input sources (queue consumer, receiver, cleanup) are stopped
   * first, then the history writer, capacity manager, history thread, engine and pager contexts.
   * The immediately flag is passed to the writer, capacity manager and engine. Clearing the
   * suspended flag prevents a later resume from restarting consumers on a stopped service.
   */
  public synchronized void stop(boolean immediately) {
    if (m_isEnabled) {

      m_isEnabled = false;
      m_isSuspended = false;
      jmsQueue.stop();
      jobReceiver.stop();
      taskCleanUp.stop();
      if (m_isHistoryEnabled && WriteFinalHistoryService.useWriteFinalHistoryService) {
        TSE.trace("TSE_WFH: Stopping WriteFinalHistoryService");
        writeFinalHistoryService.stop(immediately);
        TSE.trace("TSE_WFH: WriteFinalHistoryService Stopped");
      }
      m_resourceCapacityManager.stop( immediately );
      if(m_isHistoryEnabled)
        HistoryConsistencyThread.getInstance().stop();
      TSE.getInstance().stop( immediately );
      m_pager_contexts.stop();

    }
  }


    /**
     * Refreshes queue metrics, pager contexts and capacity manager settings; reconfigure delegates
     * to this same path.
     */
    public void configure( Configuration config ) {
        TaskQueueMetrics.getInstance().configure();
        m_pager_contexts.configure();
        m_resourceCapacityManager.configure();
    }

    public void dispose() { }

    /**
     * Loads the persisted queue metrics.
     */
    public void initialize( RequestReporter reporter) {
    TaskQueueMetrics.getInstance().initPersistedMetrics();
    }

  public void reconfigure(Configuration config) {
    configure( config );
  }

  public void compose_impl() throws PogoException {}

  /**
   * When suspended and enabled, restarts the five parts that suspend stopped. The final start()
   * does nothing while enabled, but after a stop it re-enables everything; for example, resume
   * after stop(false) skips the first branch and start brings the whole service back.
   */
  public synchronized void resume() {
       if (m_isSuspended && m_isEnabled) {
         jmsQueue.start();
         jobReceiver.start();
         taskCleanUp.start();
         if (m_isHistoryEnabled)
           HistoryConsistencyThread.getInstance().start();
         m_pager_contexts.start();
       }
       m_isSuspended = false;
       start();
  }


  /**
   * Stops only the inputs and pager contexts; the engine, capacity manager and history writer keep
   * running, and m_isEnabled stays true, so add still accepts monitorables.
   */
  public void suspend( boolean immediately ) {
      m_isSuspended = true;
      jmsQueue.stop();
      jobReceiver.stop();
      taskCleanUp.stop();
      if (m_isHistoryEnabled)
        HistoryConsistencyThread.getInstance().stop();
      m_pager_contexts.stop();
  }

  /**
   * A failed capacity-manager cancel is logged, not rethrown.
   */
  public void cancel()
  {
      try{
          m_resourceCapacityManager.cancel();
      }catch(LocalizableException le){
          SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.EVENT_UNABLE_CANCEL);
      }
  }

  /** Cancel events.
   *
   * @param   events, an array of events.
   * @return  EventsResult, an EventResult object containing the information about the cancelled events.
   * @throws  MonitorServiceException, represent any error happened during the operation.
   */
  public EventsResult cancelEvents(Event[] events, String userName) throws MonitorServiceException
  {
    // Every event is attempted even after a failure. If any fail, only the last exception is
    // thrown and the partial result is not returned; for example, with three events where the
    // second fails, the first and third are still cancelled but the caller gets the second's
    // exception.
    EventsResult cer = new EventsResult();
    MonitorServiceException jse = null;
    for(int i=0; i<events.length; i++){
      try{
        cancelSingleEvent(events[i], userName, cer);
      }catch(MonitorServiceException e){
        jse = e;
      }
    }
    if(jse!=null){
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.EVENT_UNABLE_CANCEL);
      throw jse;
    }
    return cer;
  }
  /** Cancel single event.
   *
   * @param   event, an event.
   * @param   result, an EventResult object containing the information about the cancelled events
   *               if not successful , result will not been touched.
   * @throws  MonitorServiceException, represent any error happened during the operation.
   */
  private void cancelSingleEvent(Event event, String userName, EventsResult result) throws MonitorServiceException{

      // Only success is recorded: a false return from the engine adds nothing to the result.
      // Engine errors are rethrown with the engine exception's cause, not the exception itself.
      try{
          boolean cancelled = TSE.getInstance().cancel(event.getEventId(), userName);
          if(cancelled)
              result.addResult(EventResultType.CANCEL_SUCCEEDED, event);
      }catch(TSEException ex){
          trace("cancel error "+ex.getMessage());
          throw new MonitorServiceException( I18NCode.EVENT_UNABLE_CANCEL, ex.getCause() );
      }
  }

  /**
   * Cancel local tasks.
   * @param eventId
   * @param result
   * @throws MonitorServiceException
   */
  public void cancelLocalEvent(String eventId, String userName, EventsResult result) throws MonitorServiceException
  {

    // The event is built as CANCELLED from the string ID. Only a task the capacity manager
    // currently holds produces a result entry, success or failure; an unknown ID leaves the result
    // untouched and raises no error.
    Event event = new Event(EventStatus.CANCELLED, EventId.valueOf(eventId));
    try {

      if (null != m_resourceCapacityManager.getTask(event.getEventId())) {
        if (m_resourceCapacityManager.cancel(event, userName)) {
          result.addResult(EventResultType.CANCEL_SUCCEEDED, event);
        } else {
          result.addResult(EventResultType.CANCEL_FAILED, event);
        }
      }
    } catch (MonitorServiceException ex) {
      trace("cancel error " + ex.getMessage());

      throw new MonitorServiceException(I18NCode.EVENT_UNABLE_CANCEL, ex);
    } catch (LocalizableException ex) {
      trace("cancel error " + ex.getMessage());

      throw new MonitorServiceException(I18NCode.EVENT_UNABLE_CANCEL, ex);
    }
  }

  /**
   * Called when the engine did not act on an event. It reads the event's history from the content
   * store by its search path. A missing history, or a null reached while reading it, becomes an
   * illegal-transition error naming the target state. A null status skips validation; otherwise
   * EventTransition.validate judges the move from the current state to the target.
   */
  private void validateFinishedEvent(Event event, EventStatus target) throws MonitorServiceException {
    History history = CommonHistoryHelper.getHistoryFromCM(CMSearchPathGenerator.historyPath(event.getEventId()),
      new BiBusHeader());
    String status;
    try{
      if (history == null) {
        SDSLogger.getLogger(MonitorCategory.RUNTIME).
          debug("MonitorService.validateFinishedEvent(...) Cannot update history status, history is null!");
        // Thrown inside the try, but only NullPointerException is caught there, so this error
        // reaches the caller directly.
        throw new MonitorServiceException(I18NCode.EVENT_ILLEGAL_TARGET_TRANS,
                                         new Object[]{target.statusName()});
      }
      status = (history.getStatus()!=null) ? history.getStatus().getValue() : null;
    }catch(NullPointerException ex){
      SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(ex);
      throw new MonitorServiceException(I18NCode.EVENT_ILLEGAL_TARGET_TRANS,
                                         new Object[]{target.statusName()});
    }
    if(status != null){
      EventStatus current = EventStatus.valueOf(status);
      EventTransition.validate(current, target);
    }
  }

  /** Suspend events.
   *
   * @param  events, an array of events.
   * @return int, the number of events being suspended.
   * @throws MonitorServiceException, represent any error happened during the operation.
   */
  public int suspendEvents(Event[] events, String user) throws MonitorServiceException {

    // Counts only events the engine suspended. The error handling matches cancelEvents: every
    // event is tried, the last failure is thrown, and the count is then lost. The failure is
    // logged at FATAL.
    int held = 0;
    MonitorServiceException mse = null;
    for (int i=0; i<events.length; i++){
      try{
        held += suspendSingleEvent(events[i], user) ? 1: 0;
      }catch (MonitorServiceException e){
        mse = e;
      }
    }
    if(mse!=null){
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.FATAL, I18NCode.EVENT_UNABLE_HOLD);
      throw mse;
    }
    return held;
  }

  private boolean suspendSingleEvent(Event event, String userName) throws MonitorServiceException
  {
    boolean cancelled = false;
    try{
      // The variable holds the suspend result. When it is false, the history check runs, and its
      // exception propagates unwrapped because only TSEException is caught here; if the check
      // passes, the method still returns false.
      cancelled = TSE.getInstance().suspend(event.getEventId(), userName);
      if(!cancelled)
        validateFinishedEvent(event, EventStatus.SUSPENDED);
    }catch(TSEException ex){
      trace("hold error "+ex.getMessage());
      throw new MonitorServiceException( I18NCode.EVENT_UNABLE_HOLD, ex.getCause() );
    }
    return cancelled;
  }

  /** Release the events.
   *
   * @param  events, an array of events.
   * @return int, the number of events being released.
   * @throws MonitorServiceException, represent any error happened during the operation.
   */
  public int releaseEvents(Event[] events, String userName) throws MonitorServiceException{
    // Same pattern as suspendEvents: released counts engine resumes, and the last failure is
    // thrown after all events have been tried.
    int released = 0;
    MonitorServiceException mse = null;
    for (int i=0; i<events.length; i++){
      try{
        released += releaseSingleEvent(events[i], userName) ? 1: 0;
      }catch (MonitorServiceException e){
        mse = e;
      }
    }
    if(mse!=null){
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.FATAL, I18NCode.EVENT_UNABLE_RESCHEDULE);
      throw mse;
    }
    return released;
  }

  /** Release the event.
   *
   * @param  event, an event.
   * @return boolean, true if successful, else false.
   * @throws MonitorServiceException, represent any error happened during the operation.
   */
  private boolean releaseSingleEvent(Event event, String userName) throws MonitorServiceException
  {
    boolean released = false;
    try{
      // Engine failures are logged at FATAL both here and again in releaseEvents before being
      // wrapped with the engine exception's cause.
      released = TSE.getInstance().resume(event.getEventId(), userName);
    }catch(TSEException ex){
      SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Monitor release error "+ex.getMessage());
      SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.FATAL, I18NCode.EVENT_UNABLE_RESCHEDULE);
      throw new MonitorServiceException( I18NCode.EVENT_UNABLE_RESCHEDULE, ex.getCause() );
    }
    // Runs outside the try, so a rejected transition to PENDING reaches releaseEvents as thrown by
    // the check.
    if(!released)
      validateFinishedEvent(event, EventStatus.PENDING);
    return released;
  }

  /**
   * Cleanup is skipped only when autorecover.startup equals "false", ignoring case and without
   * trimming; a missing or unreadable property runs it. For example, "FALSE" skips cleanup, while
   * "no" or " false" with a space runs it.
   */
  private void enableCleanup() {
    String doCleanup = null;
    try {
      doCleanup = CRNProperties.getInstance().getProperty("autorecover.startup");
    } catch (Exception  e) {
      // do nothing
    }
    if(doCleanup==null || !doCleanup.equalsIgnoreCase("false")) {
      TSE.getInstance().doCleanup();
    }
  }

  /**
   * An event with no matching task is ignored. Otherwise a priority-change command is queued to
   * the state-map processor, and the call waits for it. Persistence errors are returned to the
   * SOAP caller as an Axis fault.
   */
  public void updateEvents( EventRecord eventRecord ) throws java.rmi.RemoteException{

    try {
        TaskRecord task = TaskPersistLayer.getTaskFromEventId( eventRecord.getEventID() );

        Cmd priorityCmd = null;
        if( task != null ) {
          priorityCmd = new TaskPriorityChangedCmd(task,eventRecord);
          TSEStateMapProcessor.getInstance().queueCmdAndWait(priorityCmd);
        }
    }
    catch( TaskPersistLayerException e ) {
        throw AxisFault.makeFault( e );
    }
  }

  /**
   * This method receives a notification from a dispatcher.
   * The history details entry of the step is either deleted or updated with
   * the new status, depending on configuration.
   * If the job is terminated then the root job is cancelled.
   * @param id The MonitorServiceEventId contains the eventId and the inactive step id
   * @param status The status of the step.
   * @throws MonitorServiceException
   */
  public void notify( MonitorServiceEventID id, String status, JobBiBusHeaders jobBiBusHeaders )
  throws MonitorServiceException {
      ZipiTimer zipiTimer = ZipiBridge.startTimer("MonitorService.notify");
      try {
        // Rejects a null ID, a null event ID, a step ID of zero or less, or a non-task-engine
        // event ID before the status is parsed.
        if( id == null || id.getEventID() == null || id.getStepID()<=0 ||  !TaskID.isTSEID(id.getEventID()) ) {
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_EVENT_ID_INVALID);
        }
        String idStr = id.getEventID();
        int stepId = id.getStepID();
        SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify called. EventID: "+idStr+" stepId: "+stepId);
        EventStatusInfo statusInfo = new EventStatusInfo( status );
        // A status string that does not parse to an event status is rejected as bad, as is a
        // parsed status that is not valid for notification.
        if(statusInfo.getEventStatus()==null) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify statusInfo.getEventStatus() == null for EventID: "+idStr+" stepId: "+stepId);
            throw new MonitorServiceException( MonitorI18NCode.MSG_MS_TASK_BAD_STATUS, new Object[]{id.getEventID()} );
        }
        TaskStatus theStatus = TaskStatus.mapStatus(statusInfo.getEventStatus());
        if ( !TaskStatus.isValidForNotify(theStatus)) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify !TaskStatus.isValidForNotify(theStatus) for EventID: "+idStr+" stepId: "+stepId+" status: "+theStatus);
            throw new MonitorServiceException( MonitorI18NCode.MSG_MS_TASK_BAD_STATUS, new Object[]{id.getEventID()} );
        }
        try {
            TaskRecord task = TaskPersistLayer.getTaskFromEventId( id.getEventID() );
            // An unknown task is only logged; the method returns normally, so the caller sees
            // success.
            if( task == null ) {
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug(
                    "Notify received for unknown task. eventID [" + idStr + "]"
                    + " stepId [" + stepId + " Status[" + status + "]"
                );
                return;
            }
            // A terminated step cancels the root parent task: the notifying user is stored as
            // cancelledBy on its run spec and the root event goes through cancelEvents. This path
            // returns before the step's history detail is updated.
            if( statusInfo.getEventStatus().equals( EventStatus.TERMINATED )){
                // Cancel the task.
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify status is terminated (cancelling) for EventID: "+idStr+" stepId: "+stepId+" status: "+theStatus);

                UserAccountUtil uau = new UserAccountUtil(jobBiBusHeaders);
                String userName = uau.getUserName();
                TaskRunContext trc = TaskRunContextFactory.getRootParentTaskRunContext(task);

                trc.getTaskRecord().getRunSpec().cancelledBy = userName;
                Event event = new Event(EventStatus.TERMINATED ,trc.getEventId());
                cancelEvents( new Event[]{ event } , userName);
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify status is terminated (cancel processing complete - return) for EventID: "+idStr+" stepId: "+stepId+" status: "+theStatus);
                return;
            }

            // get stateRecord to understand if the task is in a terminating or inactive state
            TaskStateRecord tsr = TaskStateRecord.findRecord( task.getTaskId() );
            TaskHistoryDetailRecord detail = new TaskHistoryDetailRecord(task.getTaskId());

            // Depending on the property, the notified step's history detail is either deleted or
            // updated to the new status. This happens before the state loop, so the inactive
            // counts below already reflect it.
            if ( deleteNotifiedHistoryDetails() ) {
                detail.deleteRecord( id.getStepID() );
            } else {
                detail.setStatus( id.getStepID() , theStatus.getId() );
            }

            // repeated only when the state has to be rechecked
            boolean check = true;
            // The loop runs again only when the reload branch sets check to true; every other
            // continue leaves check false and so ends the loop.
            while(check) {
                check = false;

                if( tsr.status.equals(TaskStatus.INACTIVE) ) {
                    SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state is inactive for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                    // The inactive task is only reactivated once none of its
                    // history details are inactive any more.
                    int countInactive = detail.countByStatus(TaskStatus.INACTIVE.getId());
                    // The task is reactivated only when no history detail is still inactive. For
                    // example, if two dependent steps were inactive and one is notified, the count
                    // is 1 and nothing is queued; the second notification brings it to 0 and
                    // queues TaskRunNotifyInactiveCmd.
                    if( countInactive == 0 ) {
                        TaskRunContext trc = null;
                        try{
                            trc = TaskRunContextFactory.createTaskRunContext( task.getTaskId() );
                        } catch ( TSEException e ){
                            // Rewrapped so that context-creation failures are logged and reported
                            // through the persistence-layer handler below.
                            throw new TaskPersistLayerException( e );
                        }
                        SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state update the modcount failed (inactive block - queuing TaskRunNotifyInactiveCmd) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status+" countInactive: "+countInactive);
                        Cmd cmd = new TaskRunNotifyInactiveCmd( statusInfo , trc , jobBiBusHeaders.getLocale() );
                        TSEStateMapProcessor.getInstance().queueCmdAndWait(cmd);
                        continue;
                    }
                    SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state update the modcount failed (inactive block - inactive count > 0) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status+" countInactive: "+countInactive);

        } else if(!tsr.status.isTerminatingStatus()) {
                    SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state is not inactive and not terminating for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                    // Bump the modcount of the task; this only succeeds if the
                    // state has not changed since it was read.
                    if( TaskStateRecord.updateStatus( task.getTaskId() , tsr.status, tsr.status, tsr.modCount ) > 0 ) {
                        SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state updated the modcount (do no more) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                        continue;
                    }
                    // The state changed in between: reload it and, if no
                    // details are inactive, inspect it again.
                    if( tsr.find(tsr.taskID)) {

                        int countInactive = detail.countByStatus(TaskStatus.INACTIVE.getId());
                        if (countInactive == 0) {
                            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state update the modcount failed (rechecking) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                            check = true;
                            continue;
                        }else {
                            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state update the modcount failed (no recheck as inactive count > 0) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status+" countInactive: "+countInactive);
                        }
                    } else {
                        // the task state record no longer exists
                        SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify state update the modcount failed (no recheck) for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                    }
                }
                else {
                    // Terminating tasks need no reactivation or mod-count bump, so the step update
                    // alone stands.
                    SDSLogger.getLogger(MonitorCategory.AUDIT).debug("MonitorService.notify do nothing - state is terminating for EventID: "+idStr+" stepId: "+stepId+" status: "+tsr.status);
                }
            }
            return;

        } catch( TSEException ex ) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("TSEException MonitorService.notify. ID [" + idStr + "]" + " stepId [" + stepId + " Status[" + status + "]");
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
            throw new MonitorServiceException( MonitorI18NCode.MSG_MS_GENERAL_ERROR_WRAPPER, ex );
        }
        catch( TaskPersistLayerException ex ) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("TaskPersistLayerException MonitorService.notify. ID [" + idStr + "]" + " stepId [" + stepId + " Status[" + status + "]");
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);
            throw new MonitorServiceException( MonitorI18NCode.MSG_MS_GENERAL_ERROR_WRAPPER, ex );
        }

      }finally{
        zipiTimer.stop();
      }

  }

  /**
   * Read again on each notify. Only "true" after trimming, in any case, enables deletion, so "
   * TRUE " deletes; a missing value or a read failure, which is traced, leaves the details in
   * place with their status updated.
   */
  private static boolean deleteNotifiedHistoryDetails() {
    boolean flag = false;
    try {
      String deleteNotifiedHistoryDetails =
        CRNProperties.getInstance().getProperty("delete.notified.history.details");
      if (deleteNotifiedHistoryDetails != null
          && deleteNotifiedHistoryDetails.trim().equalsIgnoreCase( "true" )  ) {
        flag = true;
      }
    } catch (Exception ex) {
      String msg = "Unable to load the value of the property DELETE_NOTIFIED_HISTORY_DETAILS";
      TSE.trace( msg );
    }
    return flag;
  }
  public ResourceCapacityManager getResourceCapacityManager(){
          return m_resourceCapacityManager;
  }
  public MonitorContextMap getMonitorContextMap()
  {
          return m_pager_contexts;
  }
  /*
   * Method that is used to send trace messages to the application log
   */
  private void trace (String msg)
  {
    // Trace messages go to the TRACE category at debug level, with this service as the source
    // object.
    SDSLogger.getLogger(MonitorCategory.TRACE).debug(this, msg);
  }
}
