/*
 * A process-wide singleton that fronts the task scheduling engine. Most state changes (restart,
 * new run, cancel, suspend, resume, table cleanup) become command objects handed to
 * TSEStateMapProcessor. Some are only queued and others are queued and waited on. start() and
 * stop() drive that processor together with a failed-instance listener. Counts and next-task
 * lookups go straight to TaskPersistLayer. delegate() builds a Monitorable for an asynchronous
 * request, persisting a task record and a state record in one transaction when an object path is
 * given, then runs it on its own thread. Static helpers trace to the runtime logger and wrap
 * foreign exceptions in TSEException.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.ConversationContext;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.BiBusSpec;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueMetrics;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.DelegatedTaskRunner;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.impl.MonitorableObject;
import com.norbevia.monitor.impl.MonitorableSpecification;
import com.norbevia.monitor.tse.commands.CleanTaskTableCmd;
import com.norbevia.monitor.tse.commands.RestartTasksCmd;
import com.norbevia.monitor.tse.commands.ResumeTaskCmd;
import com.norbevia.monitor.tse.commands.RunNewTaskCmd;
import com.norbevia.monitor.tse.commands.SuspendTaskCmd;
import com.norbevia.monitor.tse.commands.TaskRunCancelledCmd;
import com.norbevia.monitor.tse.commands.TaskStatusChangedCmd;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.EventTransition;
import com.norbevia.sds.event.IEventId;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Date;

import javax.xml.rpc.ServiceException;

import org.dom4j.Element;

/**
 *  Scheduling Engine
 */

public final class TSE implements ITSE {
    
    /**
     * Created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static TSE singleton = new TSE();

    /**
     * When true, trace() also echoes each message to standard output in addition to the debug log.
     */
    private static boolean trace = false;

    /**
     * Return singleton object
     * 
     */
    public static TSE getInstance() {
    	return singleton;
    }

    TSE() {
        // Boolean.valueOf(String) yields true only for "true" in any letter case; a missing
        // property gives false.
        trace = Boolean.valueOf(System.getProperty("tse.trace"));
        // Called only for its effect; the returned instance is discarded.
        TaskQueueMetrics.getInstance();
        // The listener is only constructed here and does nothing until start() is called.
        failedInstanceListener = new TSEFailedInstanceListener();
    }

	/**
     * Start TSE functions.
     * 
     */
	public void start() {
        // The processor consumes every command queued by the methods below, so commands queued
        // before start() wait unprocessed.
        TSEStateMapProcessor.getInstance().start();
        // Failed Service instance monitor
        failedInstanceListener.start();
	}

	/**
     * Stop TSE
     * 
     */

	public void stop(boolean immediate) {
        // Only the processor honours the immediate flag; the listener is stopped the same way
        // either way.
        TSEStateMapProcessor.getInstance().stop(immediate);
        failedInstanceListener.stop();
	}

	/**
     * Cleanup failed TSE instance
     * 
     */

    public void cleanupInstance(String instanceId, I18NCode reason) {
        // Routes a manual cleanup through the listener's failure handling, with the third argument
        // forced to true.
        failedInstanceListener.instanceFailed(instanceId, reason, true);
    }
	    
    public IEventId getEventId(TaskID taskID) {
    	// The event id carries the task id's string, which is why cancel(IEventId) can rebuild the
    	// TaskID from it.
    	return EventId.valueOf(taskID.getID());
    }

    /**
     * Return number of ready tasks
     *  
     * @return int
     * @exception com.norbevia.jsmcommon.tse.TaskPersistLayerException
     */
    public int getCountReadyTasks() throws TaskPersistLayerException {
        return TaskPersistLayer.getInstance().getCountReadyTasks();
    }

    /**
     * Allocate and receive next ready task.
     * 
     * @return TaskRunContext
     */
    public TaskRunContext receiveTaskToRun(String serviceId, String jobQueueId)
            throws TSEException {
        
        TaskRunContext trc = null;
        try {
            // Returns null when no task is ready for this service and queue; the method then
            // returns null without creating a context.
            TaskID tid = TaskPersistLayer.getInstance().getNextTaskFromQueue(
                    serviceId, jobQueueId);
            if (tid != null) {
                trc = TaskRunContextFactory.createTaskRunContext(tid);
            }                       
        } catch (TaskPersistLayerException e) {
            // throwException always throws, so the code below runs only after a successful lookup.
            throwException(e);
        }      
        
        // This callback is outside the try, so its exceptions reach the caller unwrapped.
        if(trc != null)
        	trc.onReceiveTaskToRun();
        
        return trc;
    }

    /**
     * Restart a task.
     */
    public void restartTask(TaskStateRecord tsr,
    						TaskID[] skip,
                            TaskID restartEventId,
                            BiBusHeader taskPassport)
            throws LocalizableException {

        // Both tsr and restartEventId are dereferenced here, so a null for either fails before any
        // command is queued.
        trace("Restarting task " + tsr.taskID.getID());
        trace("new restart event id  " + restartEventId.getID());

        // Queued without waiting; the method returns before the restart is processed.
        TSEStateMapProcessor.getInstance().queueCmd(new RestartTasksCmd(tsr, skip, restartEventId, taskPassport));
    }

    public void setTaskAsReady(TaskRunContext ctx)
            throws LocalizableException {

        // Fire-and-forget as well: the context is marked ready by the processor later, on its own
        // thread.
        TSEStateMapProcessor.getInstance().queueCmd(new RunNewTaskCmd(ctx));
    }

    /**
     * Runs the request in the background and returns the id of the delegated task.
     */
    public IEventId delegate(JobBiBusHeaders headers,
            Attachment[] attachments,
            AsynchRequest request)
            throws LocalizableException, TSEException {

        Monitorable mObject = null;
        
        // The headers must carry a Tracking; its three contexts are saved here and written back
        // onto the monitorable after it is built.
        Tracking t = headers.getBiBusHeader().getTracking();
        ConversationContext cc = t.getConversationContext();

        // cloneConversationContext dereferences its argument, so a request whose tracking has no
        // conversation context fails here.
        cc = cloneConversationContext(cc);
        String requestContext = t.getRequestContext();
        String sessionContext = t.getSessionContext();

        // An object path leads to a persisted delegated task, a specification alone to a
        // MonitorableSpecification with no task record, and neither to an error.
        if (request.getObjectPath() != null) {
            BiBusRunSpec brs = new BiBusRunSpec(headers.getBiBusHeader());
            brs.searchPath = request.getObjectPath().get_value();
            SequenceSpec[] sequenceList = new SequenceSpec[1];
            sequenceList[0] = new SequenceSpec(SequenceSpec.SEQ_NEW, brs);
    
            // Header setup runs on the one-element sequence list before the task records are
            // created from it.
            BiBusSpec.initialiseHeaders(sequenceList);
    
            TaskID tid = TaskID.create();
            BiBusContext bObj = createDelegatedRunContext(tid,sequenceList[0]);
            // The cast requires the context from createDelegatedRunContext to also be a
            // BiBusRunMonitorableAdapter.
            mObject = createMonitorable((BiBusRunMonitorableAdapter)bObj, request, attachments, headers);
            
        } else {
            if (request.getSpecification() != null) {
                // create an object using the provided specification
                mObject = createMonitorable(null, request, attachments, headers);
            } else {
                SDSLogger.getLogger(MonitorCategory.TRACE).debug(
                        "No specification or objectPath in the " +
                        "AsynchRequest provided to the Monitoring Service " +
                        "background() method.");
                // Fails before any record, thread or monitorable is created.
                MonitorServiceException mse = new MonitorServiceException(
                        I18NCode.MON_BACKGROUND_ERROR);
                throw mse;
            }
            
        }

        // restore the caller's tracking contexts on the monitorable.
        mObject.getBiBusHeader().getTracking().setConversationContext(cc);
        // Overwrites whatever contexts the monitorable's constructor placed in its header with the
        // caller's values saved above.
        mObject.getBiBusHeader().getTracking().setRequestContext(requestContext);
        mObject.getBiBusHeader().getTracking().setSessionContext(sessionContext);

        DelegatedTaskRunner dtr = new DelegatedTaskRunner(mObject);
        // The thread name embeds the monitorable's id, so the running job can be matched to the id
        // returned below.
        Thread t1 = new Thread(dtr, "DelegatedTaskRunner-" + mObject.getId().toXMLString());
        t1.start();

        // The caller gets the id at once while the work continues on t1.
        IEventId ret = mObject.getId();

        return ret;
    }

    public Object runTaskImmediate(TaskRunContext brc)
            throws LocalizableException {
        // Any context that is not a BiBusRunContext, including null, yields null with no state
        // change.
        if (!(brc instanceof com.norbevia.monitor.tse.BiBusRunContext))
            return null;

        trace("Immediate run started");
        // The in-memory status, the queue-table row and the cached task record, when loaded, are
        // all moved before the state command is sent.
        brc.setStatus(TaskStatus.READY);
        NCTaskQueueTable.getInstance().setStatus(brc.getTaskId(), TaskQueueStatus.ALLOCATED);
        if(brc.getTaskRecord() != null)
        	brc.getTaskRecord().setStatus(TaskQueueStatus.ALLOCATED);
        
        TaskStatusChangedCmd stateCmd = new TaskStatusChangedCmd(brc);
        // Waits so the processor has recorded the status change before the run begins on this
        // thread.
        TSEStateMapProcessor.getInstance().queueCmdAndWait(stateCmd);

        
        // Runs synchronously on the caller's thread and returns the run's result unchanged.
        Object ret = ((BiBusContext) brc).run();
        trace("Immediate run finished");
        return ret;
    }

    public void authenticateHeader(BiBusSpec biBusSpec, boolean cloneHeader)
            throws LocalizableException,
            EMFSecurityException, 
            RemoteException {

        BiBusHeader jobPassport = biBusSpec.header;
        JobBiBusHeaders job = new JobBiBusHeaders(jobPassport);
        CAM c = jobPassport.getCAM();
        // logOff is set on the logonAs path and when the passport is cloned, but not after plain
        // authentication without cloning.
        if (c != null && c.getAction() != null && c.getAction().equals("logonAs")) { 
            // this was from a specific logon as, so the passport is not cloned
            AuthenticatorFactory.getInstance().logon(job);
            biBusSpec.logOff = true;
        } else {                       
            AuthenticatorFactory.getInstance().authenticate(job);
            if (cloneHeader) {
                AuthenticatorFactory.getInstance().clonePassport(job);
                // The credential path is applied only on the cloning path, after the passport has
                // been cloned.
                if(biBusSpec.getCredentialPath() != null){
                    job.setCamCredential(biBusSpec.getCredentialPath());                  
                }
                biBusSpec.logOff = true;
            }
        }
        // The spec's header is replaced by the job's header, with a request context added if it
        // had none.
        biBusSpec.header = this.validateRequestContext (job.getBiBusHeader());
        biBusSpec.authenticated = true;
    }

    /** 
     * Validate requestcontext in the bus header, creating one if it is missing
     *  
     * 
     * @return the bus header
     * @param header the bus header to check
     */
    private BiBusHeader validateRequestContext(BiBusHeader header) {

        Element trackingElement = null;
        BIBusEnvelope busEnvelope = null;
        String requestContext = null;
        String trackingRequestId = null;
        Tracking t = header.getTracking();
        // setTracking is called only inside the branch below, so a newly made Tracking is attached
        // only if its request context is empty.
        if(t == null)
            t = new Tracking();
        requestContext = t.getRequestContext();
        // Null, empty and whitespace-only values all count as missing; equalsIgnoreCase("") just
        // tests for emptiness.
        if (requestContext == null || requestContext.trim().equalsIgnoreCase("")) {
            busEnvelope = new BIBusEnvelope();
            trackingElement = busEnvelope.getTracking();
            // Requires a CAM with a passport; the request context is generated into a scratch
            // envelope's tracking element and its text read back below.
            com.norbevia.pogo.pdk.Tracking.getInstance().prepareRequestContext(trackingElement, true,
                    header.getCAM().getCAMPassport().getId());
            trackingRequestId = trackingElement.element(BIBusEnvelope.BUS_REQUEST_CONTEXT.getName()).getText();
            t.setRequestContext(trackingRequestId);
            header.setTracking(t);
        }
        return header;
    }

    public boolean cancel(IEventId eid,String cancelledBy) throws TSEException {
        
        boolean cancelled = false;
        try {
            // The task id is taken from the XML form of the event id, while suspend and resume use
            // toString().
            TaskID tid = TaskID.fromEventId(eid.toXMLString());
            TaskRunContext context = TaskRunContextFactory.createTaskRunContext(tid);
            // An unknown task returns false rather than throwing.
            if (context == null) {
                return false;
            }
            // record who cancelled the task
            if(context.getTaskRecord().getRunSpec().cancelledBy == null){
                context.getTaskRecord().getRunSpec().cancelledBy = cancelledBy;
            }
            cancelled = cancel(context);
        } catch (Exception e) {
            throwException(e);
        }
        return cancelled;
    }

    /**
     * Cancel a task.
     * 
     */
    public boolean cancel(TaskRunContext taskRunContext) 
                    throws TaskPersistLayerException {
        
        TaskRunCancelledCmd cancelCmd = new TaskRunCancelledCmd(taskRunContext); 
        // Waits so that cancelled() reports the processor's outcome rather than a default.
        TSEStateMapProcessor.getInstance().queueCmdAndWait(cancelCmd);
        return cancelCmd.cancelled();
    }

    /**
     * Pause a task.
     */
    public boolean suspend(IEventId eid, String user) throws TSEException {
        
        boolean suspended = false;
        try {
            TaskID tid = TaskID.fromEventId(eid.toString());                        
                        
            TaskStateRecord tsr = new TaskStateRecord();
            // Missing tasks and tasks with a parent are passed to EventTransition.validate with
            // null states; any exception it throws is wrapped by the catch below.
            if(!tsr.find(tid)){
                EventTransition.validate(null, null);
            }
            // a task with a parent cannot be paused directly
            if(tsr.parentID != null){
                EventTransition.validate(null, null);                 
            }
            
            // Validate the state transition before sending the request to the state machine
            validateTransition(tsr.status,TaskStatus.PAUSED);
                        
            
            //queue a command to pause the current task.
            SuspendTaskCmd cmd = new SuspendTaskCmd(tid); 
            TSEStateMapProcessor.getInstance().queueCmdAndWait(cmd);            
            // The assignment stores the processor's result; history is updated only when the
            // suspend took effect.
            if(suspended = cmd.isSuspended()){
                TSE.trace(this, "Paused PENDING task");
                pauseTask(tsr, user);
            }
        } catch (Exception e) {
            throwException(e);
        }
        return suspended;
    }
    
    public boolean resume(IEventId eid, String user) throws TSEException {
        
        boolean resumed = false;
        try {
            TaskID tid = TaskID.fromEventId(eid.toString());
            
            TaskStateRecord tsr = new TaskStateRecord();
            if(!tsr.find(tid)){
                EventTransition.validate(null, null);
            }
            if(tsr.parentID != null){
                EventTransition.validate(null, null);                 
            }

            // Validate the state transition before sending the request to the state machine
            validateTransition(tsr.status,TaskStatus.PENDING);
            
            // queue a request to resume this task
            ResumeTaskCmd cmd = new ResumeTaskCmd(tid);
            TSEStateMapProcessor.getInstance().queueCmdAndWait(cmd);
            if(resumed = cmd.isResumed()){
                TSE.trace(this, "Resumed task from PAUSED to READY/PENDING");
                resumeTask(tsr, user);
            }         
        } catch (TaskPersistLayerException e) {
            throwException(e);
        } catch (Exception e) {
            throwException(e);
        }
        return resumed;
    }

    void pauseTask(TaskStateRecord tsr, String user) 
                    throws TaskPersistLayerException, 
                            RemoteException, 
                            MalformedURLException, 
                            ServiceException, 
                            MonitorServiceException, 
                            TSEException {        
        
        // Re-reads the queue row; tsr is still the state record read before the command was
        // queued.
        TaskRecord tr = NCTaskQueueTable.getInstance().find(tsr.taskID, true);
        TaskRunContext parentContext =  TaskRunContextFactory.createTaskRunContext(tr, tsr);
        // Update the history status and record who paused the task
        HistoryWriter hw = parentContext.getHistoryWriter();
        // Without a history writer nothing is recorded and no error is raised.
        if (hw != null) {
            parentContext.getHistoryWriter().updateHistoryStatus();
            hw.addInfoDetail(MonitorI18NCode.MSG_MS_SUSPENDED_BY_USER_Y, new Object[]{user});
        }        
    }
    
    void resumeTask(TaskStateRecord tsr, String user) 
                throws TaskPersistLayerException,
                        RemoteException, 
                        MalformedURLException,
                        ServiceException,
                        MonitorServiceException,
                        TSEException {     
        
        TaskRecord tr = NCTaskQueueTable.getInstance().find(tsr.taskID, true);
        TaskRunContext parentContext =  TaskRunContextFactory.createTaskRunContext(tr, tsr);
        // Update the history status and record who released the task
        HistoryWriter hw = parentContext.getHistoryWriter();
        if (hw != null) {
            parentContext.getHistoryWriter().updateHistoryStatus();
            hw.addInfoDetail(MonitorI18NCode.MSG_MS_RELEASED_BY_USER_Y, new Object[]{user});

        }
        
        // notify the task agent that there are some new entries in the queue.
        MonitorService.instance().getJobQueueReceiver().notifyNewQueueEntries();
    }
    
    public static void validateTransition(TaskStatus current, TaskStatus to) 
                    throws MonitorServiceException {
        		
		// Both TaskStatus values are mapped to EventStatus, and EventTransition decides legality;
		// suspend(), for example, checks mapStatus(current) against mapStatus(PAUSED).
		EventStatus sourceMap = TaskStatus.mapStatus(current);
	    EventStatus targetMap = TaskStatus.mapStatus(to);
        EventTransition.validate(sourceMap, targetMap);
    }

    public static void trace(String msg) {
        
        // Always logged at debug; standard output is used only when trace is true.
        TSE.getRTLogger().debug(msg);
        if (trace) {
            System.out.println(msg );
        }
    }
    
    public static void trace(Object obj,String msg) {
        

        // The class name is prefixed, for example "com.norbevia.monitor.tse.TSE:Paused PENDING
        // task"; a null obj throws here.
        msg = obj.getClass().getName() + ':'+msg; 
        TSE.trace(msg);
    
    }

    public static void logException(Throwable t) {
        // The full throwable goes to debug and only its message to the warning log.
        TSE.getRTLogger().debug(t);
        TSE.getRTLogger().log(SDSLevel.WARN, MonitorI18NCode.MSG_TSE_GENERAL_ERROR, new Object[]{t.getMessage()});        
    }

    public static void throwException(Exception e) throws TSEException {
        SDSLogger.getLogger(MonitorCategory.AUDIT).debug(e);
        // Never returns normally; an existing TSEException is rethrown unchanged and unwarned,
        // while anything else is warned and wrapped.
        if (e instanceof TSEException) {
            throw ((TSEException) e);
        } else {
            TSE.logException(e);
            throw new TSEException(e);
        }
    }

    public static SDSLogger getRTLogger() {
        return SDSLogger.getLogger(MonitorCategory.RUNTIME);
    }

    public void doCleanup(){
        // queue a cleanup of the task table for failed instances
        TSEStateMapProcessor.getInstance().queueCmd(new CleanTaskTableCmd(MonitorI18NCode.MSG_MS_FAIL_RECOVERED));
    }
    
    public static boolean isTrace() {
        return trace;
    }
    
    /**
     * Package-private and assigned once in the constructor; start, stop and cleanupInstance all
     * use it.
     */
    TSEFailedInstanceListener failedInstanceListener;
    
    /**
     * Copies exactly five fields by value, so the clone and the caller's context share no object;
     * any other field is left unset.
     */
    private ConversationContext cloneConversationContext(ConversationContext old){
    	String cid = old.getId();
    	String nodeID = old.getNodeID();
    	int pid = old.getProcessID();
    	int affinity = old.getAffinityStrength();
    	String status = old.getStatus();
    	ConversationContext newCC = new ConversationContext();
    	newCC.setId(cid);
    	newCC.setNodeID(nodeID);
    	newCC.setProcessID(pid);
    	newCC.setAffinityStrength(affinity);
    	newCC.setStatus(status);
    	return newCC;
    }
    
    private BiBusContext createDelegatedRunContext(final TaskID id, final SequenceSpec spec) throws TSEException {
        
        BiBusContext result = null;
        
        // Both records are created inside one execute() run by the transaction handler, and the
        // returned context wraps them with a null second argument.
        SQLExecute sqlExecute = new SQLExecute()
        {
            public Object execute() throws TaskPersistLayerException {
                TaskRecord rc = createDelegatedTaskRecord(id, spec);
                TaskStateRecord tsr = createDelegatedTaskStateRecord(id, spec);                             
                rc.create();
                tsr.create();
                return new BiBusRunContext(rc, null, tsr);
            }
        };
        
        SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
        try {
            // A failure in either create() surfaces as TaskPersistLayerException and is rethrown
            // as TSEException.
            result = (BiBusContext) transHandler.execute(sqlExecute);
        } 
        catch(TaskPersistLayerException e) {
            throwException(e);
        }
        
        return result;       
    }

    private TaskRecord createDelegatedTaskRecord(TaskID id, SequenceSpec spec) {
        
        TaskRecord tr = new TaskRecord(spec, id, null, false);
		// Stamped with the current time in milliseconds and owned by this server instance.
		tr.setActualExecutionTime(new Date().getTime());        
        tr.setSdsInstanceId(SDSInstanceManager.getInstance().getThisInstance().getGuid());
        // The queue row is written as ALLOCATED and the state record as RUNNING, so the task is
        // recorded as taken and running from creation.
        tr.setStatus(TaskQueueStatus.ALLOCATED);
        return tr;
    }

    private TaskStateRecord createDelegatedTaskStateRecord(TaskID id, SequenceSpec spec) {
        
        // Describes a single-step sequence, step 1 of 1, with one step executing, no parent and
        // every history written.
        TaskStateRecord sr = new TaskStateRecord(spec, 1, null, false);
        sr.count = 0;
        sr.countSeq = 1;
        sr.curSeq = 1;
        sr.executing = 1;
        sr.parentID = null;
        sr.seq = 1;
        sr.status = TaskStatus.RUNNING;
        sr.stopOnError = false;
        sr.taskID = id;
        sr.writeAllHistories = true;
        return sr;
    }
    
    private Monitorable createMonitorable(BiBusRunMonitorableAdapter mobj,
                AsynchRequest request,
                Attachment[] attachments,
                JobBiBusHeaders header) throws TSEException {

        Monitorable mObject = null;
        
        try {
            // An adapter gives a MonitorableObject, a specification alone gives a
            // MonitorableSpecification, and neither gives a TSEException.
            if (mobj != null) {
                mObject = new MonitorableObject(
                                    mobj,
                                    request,
                                    attachments,
                                    header,
                                    true);
            } else {
                if(request.getSpecification() != null) {
                    mObject = new MonitorableSpecification(
                                        request,
                                        attachments,
                                        header);
                } else {
                    // Not caught by the handlers below, so it reaches the caller directly.
                    throw new TSEException("Invalid objects passed to TSE.createMonitorable()");
                }
            }
        } catch (RemoteException e) {
            // Remote and service errors are logged with their message, then wrapped by
            // throwException.
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Remote exception when creating Monitorable : " + e.getLocalizedMessage());
            throwException(e);
        } catch (SDSServiceException e) {
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("SDSServiceException when creating Monitorable : " + e.getLocalizedMessage());
            throwException(e);
        }
        return mObject;
    }

}
