/*
 * Exposes the monitor service's SOAP operations over Axis and hands each request to the monitor
 * service singleton, the task scheduling engine (TSE) or a paging controller. A typical entry
 * point starts a perf log, extracts the BiBus header, sets tracking properties and authenticates.
 * It then delegates the work and maps exceptions to AxisFaults. `run` builds a `BiBusRunSpec`,
 * authenticates it and either restarts a recorded task or runs a new one; failures are written as
 * a FAILED history plus an audit entry before the fault is thrown. `runSpecification` and the page
 * methods share a per-conversation context object (a pager, a `Monitorable` or a `TaskRunContext`)
 * and the monitor context map, releasing both when a call faults. Most entry points clear
 * `ThreadProperties` in a finally block so per-thread state does not carry over to the next
 * request.
 */
package com.norbevia.monitor;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Credential;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.MonitorService_PortType;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.IPerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.AttachmentException;
import com.norbevia.jsmcommon.soap.client.AttachmentFactory;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.RunOptionsInformation;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.EventsResult;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.impl.MonitorableSpecification;
import com.norbevia.monitor.impl.state.HistoryRecord;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.paging.IPager;
import com.norbevia.monitor.paging.MonitorServicePager;
import com.norbevia.monitor.paging.PagingException;
import com.norbevia.monitor.tse.ITSE;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.norbevia.monitor.tse.WriteFinalHistoryService;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.EventIdUtil;
import com.norbevia.sds.event.IEventId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Date;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;

/**
 * @see <code>com.norbevia.monitor.impl.MonitorService</code> and <code>com.norbevia.monitor.api.IMonitorService</code>
 */
public class MonitorServiceBinding extends ServiceImplBase implements MonitorService_PortType
{	
	//==============================================================
	// Members
	//==============================================================
	private IMonitorService		m_service	= MonitorService.instance();
	
	//==============================================================
	// Public methods
	//==============================================================
	/**
     * Background a conversation.
     *
     * @param request conversation to be backgrounded
     * @return conversation reply
     * @throws RemoteException if the conversation could not be backgrounded or the service errors
     */
	public AsynchReply 
	background(AsynchRequest request) 
		throws RemoteException
	{
		// The perf log is started before any other work and stopped in the finally block, so the
		// timing covers faulted calls too.
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF)
			.start(getClass(), SDSLevel.WARN, "ENTER");

		// No authenticate call is made here; the header travels to the TSE inside the
		// `JobBiBusHeaders` built below, and the TSE handles the request from there.
		BiBusHeader biBusHeader = extractBiBusHeader(true);
		TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
		
		// The header is set with a false flag here, unlike the constructor form used by the other
		// entry points.
		JobBiBusHeaders headers = new JobBiBusHeaders();			
        headers.setBiBusHeader(biBusHeader, false);
		
		AsynchReply		reply 	= new AsynchReply();
		
		try
		{
            // Attachments are read from the current message and must be passed along, or the
            // delegated task would run without them.
            Attachment[]	attachments = this.getAttachments();
            //must pass these attachments along to the TSE/delegate
            IEventId id = getTSE().delegate(headers, attachments, request);
            // The reply carries the event ID returned by the delegate; the caller uses this ID to
            // follow the backgrounded work.
            EventIdUtil.addEventIDToReply(reply, id);
        	// The status is set only after `delegate` returns, so a reply marked complete always
        	// has an event ID attached.
        	reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
		}
		catch (AttachmentException ae)
		{
			// An attachment read failure is logged to the audit category, then wrapped under the
			// background error code.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Error retrieving the attachments on a backgrounded request.");
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ae);
        	MonitorServiceException monEx = new MonitorServiceException(I18NCode.MON_BACKGROUND_ERROR, ae);
        	throwAxisFault(new APIException(monEx));
		}
		catch (TSEException e)
		{
			// A TSE failure gets the same background error code as an attachment failure; only the
			// audit debug text differs.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Error in TSE when backgrounding the request sent to the Monitor Service.");
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
        	MonitorServiceException monEx = new MonitorServiceException(I18NCode.MON_BACKGROUND_ERROR, e);
        	throwAxisFault(new APIException(monEx));
		}
		catch (LocalizableException e)
		{
			// Any other localizable error keeps its own code and is wrapped directly in an
			// `APIException` without a monitor-specific code.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Error when backgrounding the request sent to the Monitor Service.");
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
        	throwAxisFault(new APIException(e));			
		}
		finally
		{
			// Thread properties were set from the header above; clearing them here keeps them from
			// leaking into the next request served by this thread.
			ThreadProperties.clear();
			perf.stop();
		}
		
		// Reached only when no handler threw; the reply then has both status and event ID set.
		return reply;
	}
	
	/**
	 * Cancel the task held in the context of the current conversation.
	 * If the context holds no task, nothing is cancelled.
	 * 
	 * @param conversation identifies the conversation. 
	 * @throws RemoteException
	 * 		if the service errors.
	 */
	public void cancel( AsynchRequest conversation )
		throws RemoteException
	{
        // `cancel` logs its perf entry at ERROR level, where `background` used WARN.
        IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF)
				.start(getClass(), SDSLevel.ERROR, "ENTER");
	
        try
		{
	        // Header extraction sits inside the try here, so localizable failures from extraction
	        // or authentication are logged instead of propagating.
	        BiBusHeader biBusHeader = extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
	        
	        JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
			// Authentication must succeed before the user name is read, because `UserAccountUtil`
			// takes its identity from the authenticated headers.
			authenticate(headers);
			UserAccountUtil uau = new UserAccountUtil(headers);
			// The authenticated user name is recorded on the run spec below as the one who
			// cancelled the task.
			String username = uau.getUserName();
			
	        // The context object belongs to the current async conversation. Only a
	        // `TaskRunContext` is cancelled; `doRun` stores one for foreground runs. A pager or
	        // `Monitorable` context, or none, leaves `cancel` doing nothing.
	        Object ctxObj = getContextObject();
	        if ( null != ctxObj && ctxObj instanceof TaskRunContext)
	        {
	        	TaskRunContext trc = (TaskRunContext )ctxObj;
	        	// Both the task record and its run spec may be absent, so `cancelledBy` is set
	        	// only when both exist; the cancel itself still proceeds.
	        	if ( trc.getTaskRecord() != null &&
	        			trc.getTaskRecord().getRunSpec() != null)
	        	{
	        		// `cancelledBy` is set before `TSE.cancel` runs, so the TSE sees who cancelled
	        		// the task while it processes the cancellation.
	        		trc.getTaskRecord().getRunSpec().cancelledBy = username;
	        	}
	        	// The TSE receives the same context object, now carrying the canceller's name.
	        	TSE.getInstance().cancel((TaskRunContext )ctxObj);
	        }
		}
		catch(LocalizableException le)
		{		
			// Failures are logged and not rethrown, so the caller gets a normal return even when
			// the cancel did not happen.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Exception when cancelling task: " + le.getMessage());
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);			
		}
        finally
        {
            ThreadProperties.clear();
            perf.stop();
        }
	}

    /**
     * Cancel an identified event. IDs prefixed with "LOCAL:" are cancelled
     * as local events; any other ID must be a 45 character global event ID.
     * 
     * @param eventID identifies the event to cancel.
     * @throws RemoteException
     * 		if the event ID is invalid or the service errors.
     */
    public void 
    cancelEvent(String eventID)
        throws RemoteException
    {
        // Extraction and authentication sit outside the try, so their failures reach the caller
        // directly without the audit logging below.
        BiBusHeader 	biBusHeader = extractBiBusHeader();
        JobBiBusHeaders headers = new JobBiBusHeaders(biBusHeader);
        
        authenticate(headers);
        
        UserAccountUtil uau = new UserAccountUtil(headers);
        // This user name is passed to both cancel paths as the cancelling user.
        String username = uau.getUserName();  
        
        try
        {   
            // A null ID is rejected with the same error code as a malformed one.
            if (eventID == null)
            {
                throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);
            }
            else if (eventID.startsWith("LOCAL:"))
            {
                // LOCAL event
                eventID = eventID.substring(6);
              
		        // `cancelLocalEvent` receives a fresh `EventsResult` for its output. The prefix
		        // was stripped first, so for "LOCAL:42" only "42" reaches the service.
		        EventsResult 	result	= new EventsResult();
		        getServiceInstance().cancelLocalEvent(eventID, username, result);
            }
            else if (eventID.length() == 45)
            {
	            // SDS global event      
	            Event event = new Event(EventStatus.CANCELLED, EventId.valueOf(eventID));
	            // A global ID is wrapped in a single `Event` with CANCELLED status, so the batch
	            // `cancelEvents` call handles exactly one event.
	            getServiceInstance().cancelEvents(new Event[]{event}, username);
            }
            else
                throw new SDSServiceException(I18NCode.EVENT_ID_INVALID);          
        }
        catch (SDSServiceException ex)
        {
            // The debug text mentions a task, but this handler covers the null, malformed and
            // service-side failures of `cancelEvent`.
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Exception when cancelling task: " + ex.getMessage());
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex);            
            // The service exception is wrapped in an `APIException` so it reaches the caller as an
            // AxisFault.
            throwAxisFault(new APIException(ex));
        }
        finally
        {
            // There is no perf log here, so only the thread properties need clearing.
            ThreadProperties.clear();
        }
    }
    
    
    /**
     * Stops and restarts the monitor service, resetting the final history service
     * and the instance manager.  Only callable by users with the
     * canUseMonitorActivityTool capability.
     * @throws RemoteException
     */
    public void resetService()
    	throws RemoteException
    {
        // Authentication runs before the capability check, so an unauthenticated caller fails here
        // with whatever `authenticate` throws.
        BiBusHeader 	biBusHeader = extractBiBusHeader();
        JobBiBusHeaders headers 	= new JobBiBusHeaders(biBusHeader);
        authenticate(headers);
        
        try
        {
            // check capabilities for access of this feature
			if (!AuthenticatorFactory.getInstance().hasCapability(biBusHeader, UserCapabilityEnum.canUseMonitorActivityTool))
				return;
        }
        catch (Exception ex)
        {
            // Any exception from the capability lookup becomes a fault. A caller who simply lacks
            // the capability gets a silent return instead, and no reset happens.
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Exception when reseting service: " + ex.getMessage());
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ex); 
            throw AxisFault.makeFault(ex);
        }
        
		// The service is stopped first. The final history writer and instance manager are reset
		// next, and `start` runs last so it begins on the reset state.
		MonitorService.instance().stop(true);
		WriteFinalHistoryService.getInstance().testReset(true);
		SDSInstanceManager.getInstance().testStop();
		MonitorService.instance().start();
    }

	/**
	 * Release resources associated with the identified conversation.
	 *
	 * @param conversation identifies which conversations should be released
	 * @throws RemoteException if the conversation could not be released or the service errors
	 */
	public void 
    release(AsynchRequest conversation ) 
		throws RemoteException
	{
	    // The perf log starts before the null check, and that path has no finally to stop it.
	    IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF)
			.start(getClass(), SDSLevel.WARN, "ENTER");

	    // A null conversation is rejected before the header is read, because every later step
	    // needs its object path or specification.
	    if (null == conversation)
        {
            SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.ERROR, MonitorI18NCode.MSG_MS_INVALID_REQUEST);
            throwAxisFault(new APIException(new MonitorServiceException(MonitorI18NCode.MSG_MS_INVALID_REQUEST)));
        }
		
        // Tracking properties set from this header are cleared in the finally block at the end of
        // the method.
        BiBusHeader		biBusHeader	= extractBiBusHeader();
        TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
        
        JobBiBusHeaders headers	= new JobBiBusHeaders(biBusHeader);

        // Authentication happens before either release branch, so forwarding to another service
        // also requires a valid caller.
        authenticate(headers);
        
        // The object path names the object whose owning service should receive the release when
        // the conversation is not the monitor's own.
        SearchPathSingleObject spsoBaseClass = conversation.getObjectPath();
        
		// The specification decides whether this service owns the conversation. Exactly one
		// `MonitorServiceSpecification` means the monitor's own paging context.
		AsynchSpecification[] specification = conversation.getSpecification();
		
		try
		{
			// Monitor paging conversations are released locally. If there is no monitor
			// specification and no object path, nothing is released.
			if (specification != null && specification.length == 1 && specification[0] instanceof MonitorServiceSpecification)
			{
				// `releaseContext` releases any pager held in the context and drops the
				// conversation from the monitor context map.
				releaseContext();
			}
			else if(spsoBaseClass!=null)
			{
	            //pass the release to the service
				ServiceAPI service = null;
				// A content manager client looks up the object so the release can be routed to the
				// service that owns it.
				ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(headers);
				// The client's log output goes to the runtime category.
				cmPort.setLogCategory(MonitorCategory.RUNTIME);
		        try
		        {
		        	// Only the permission properties are fetched; they are enough for
		        	// `getServiceAPI` to choose the target service client.
		        	BaseClass baseClass = ObjectModelUtil.getBaseClass(cmPort, spsoBaseClass, ObjectModelUtil.PERMISSSION_PROPS);
		        	// The client is resolved from the object just looked up, so the release
		        	// reaches the service that created the conversation.
		        	service = Client.instance().getServiceAPI(headers, baseClass);
		        	//this is NOT a recursive call
					service.release(conversation);
		        }
			    catch (LocalizableException le)
		        {
			    	// Localizable errors keep their code; security errors and all other throwables
			    	// are converted to AxisFaults below.
			    	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le); 
		        	throwAxisFault(new APIException(le));
		        }
				catch (EMFSecurityException ese)
				{
					SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ese); 
					// A security failure during lookup or release becomes a generic fault built
					// from the exception.
					throw AxisFault.makeFault(ese);
				}
			    catch (Throwable t)
		        {
			    	// A throwable with no message is described by its class name and stack trace
			    	// (see `getThrowableMessage`).
			    	String message = getThrowableMessage(t);
		            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, t); 
	                // Only the message text is carried into the new fault; the throwable itself is
	                // logged to the audit category.
	                throw new AxisFault(message);
		        }
			    finally
			    {
	    			// Both clients are closed even when the lookup or release fails. `service`
	    			// stays null if resolution failed, hence the null checks.
	    			if ( cmPort != null )
	    				cmPort.close();
	    			
	    			if ( service != null )
	    				service.close();
			    }
			}
		}
        finally
        {
            // Runs for both branches and for faults, undoing the tracking properties set above.
            ThreadProperties.clear();
            perf.stop();
        }	
	}
	
	/**
	 * Run a specified report or job.
	 * 
	 * @param searchPath 	an SDK style search path for the object to be executed.  
	 * @param params		Parameter values to pass to the execution 
	 * @param options		Options associated with the execution
	 * @return the result of the run
	 * @throws RemoteException if the run could not be completed
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply 
	run(	SearchPathSingleObject searchPath,
			ParameterValue[]       params, 
			Option[]               options) 
		throws RemoteException
	{
	    // Unlike the paging methods, `run` calls no `authenticate` here; the run spec is
	    // authenticated later through `TSE.authenticateHeader`.
	    IPerfLog 	perf  		= SDSLogger.getLogger(MonitorCategory.PERF)
							  		.start(getClass(), SDSLevel.ERROR, "ENTER");
	    // This header becomes the run spec's header after its security fields are cleared below.
	    BiBusHeader biBusHeader = extractBiBusHeader();
        TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
		
        AsynchReply 		  reply = null;
        // Parses the options once for priority, background flag, parent history event and restart
        // and skip history paths; used by both run paths.
        RunOptionsInformation roi	= new RunOptionsInformation(options);
        
		try
		{	            
            // Attachments are read straight from the Axis request message and stored on the run
            // spec so the task can use them.
            Message currentMessage = MessageContext.getCurrentContext().getRequestMessage();
            Attachment[]  attachments = AttachmentFactory.getAttachments(currentMessage);
            
            // A "logonAs" action requires the request to pass `isTrustedRequest`; any other
            // action, or no CAM, skips this check.
            CAM cam = biBusHeader.getCAM();
        	if(cam != null && cam.getAction() != null){
        		if(cam.getAction().equals("logonAs")){
        			// a logonAs request must come from a trusted source
                	isTrustedRequest();        			
        		}
        	}
            		            		            
            // reset security fields of the BiBusHeader
            biBusHeader.setCAF( null );
            // The CAF and dispatcher transport variables are cleared before the header is copied
            // into the run spec, so the stored spec does not carry them.
            biBusHeader.setDispatcherTransportVars( null );
                        
            // The parent history event ID links this run to a parent task. Null means a top-level
            // run, which changes how the header is authenticated below.
            String parent = roi.getParentHistoryEventID();                        
            
            // create a run spec from the parameters sent in
            BiBusRunSpec 	runSpec 	= new BiBusRunSpec(biBusHeader);

            // Only the string value of the search path is stored on the run spec.
            runSpec.searchPath	= searchPath.get_value();
            runSpec.options		= options;
            // The cast to byte keeps the low eight bits of the priority, so 5 stays 5.
            runSpec.priority	= (byte)roi.getPriority();
            runSpec.parameters  = params;
            runSpec.attachments = attachments;
            try
            {
                // The tenant is taken from the caller's header. Failure is logged and converted to
                // a fault through `throwFault`, with no failed history written.
                runSpec.tenantID = AuthenticatorFactory.getInstance().getTenantID(biBusHeader);
            }
            catch (EMFSecurityException e)
            {
            	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
                throwFault(e);
            }	
            
            // a failed authentication is recorded as a failed history
            try
            {
            	// The second argument is true only when there is no parent event. Authentication
            	// failures of three kinds are recorded as a FAILED history, and
            	// `writeFailedHistory` then throws them as a fault.
            	TSE.getInstance().authenticateHeader(runSpec, (roi.getParentHistoryEventID() == null));
            }
            catch( EMFSecurityException ese )
            {
            	// `parent` was captured before authentication, so the failed history links to the
            	// same parent the run would have had.
            	writeFailedHistory(ese, searchPath, parent, biBusHeader);
            }
            catch( RemoteException re )
            {
            	writeFailedHistory(re, searchPath, parent, biBusHeader);
            }
            catch( LocalizableException le )
            {
            	writeFailedHistory(le, searchPath, parent, biBusHeader);
            }
            
            //
            // == Determine if this is a restart operation.
            // ==
            boolean bIsRestart = ((roi.getRestartHistoryPath() != null) && 
            					  !("".equals(roi.getRestartHistoryPath().trim())) );
            // A restart is chosen when the restart history path is set and not blank. A path of "
            // " trims to empty and takes the normal run path.
            if(bIsRestart) {
            	// The restart path ignores the run spec built above; the restarted task reuses its
            	// own recorded spec.
            	reply = doRestart( roi, biBusHeader );	// the restart path
            }
            else {	// the normal run path
            	// The normal path persists a new task and either queues it or runs it immediately,
            	// depending on the background option.
            	reply = doRun( runSpec, roi); 
            }
    		// Both paths put the event ID on the reply, so the perf entry can record it.
    		perf.setLogData(EventIdUtil.getEventIDFromReply(reply).toXMLString());
    		// `debugWait` is called with the key "primary.wait.ms" after a successful run or
    		// restart.
    		debugWait("primary.wait.ms");																	
		}
    	catch (RemoteException e)
    	{
        	// Remote exceptions, including faults raised while writing a failed history above,
        	// pass through `throwFault` unchanged or wrapped.
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
        	throwFault(e);            		
        }
    	catch (TaskPersistLayerException le)
    	{
        	// A persistence failure is recorded as a failed history under the original parent
        	// before the fault is thrown.
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
        	writeFailedHistory(le, searchPath, roi.getParentHistoryEventID(), biBusHeader);
        }
        catch (LocalizableException le)
        {
        	// Other localizable errors go straight to a fault with no failed history or audit
        	// entry.
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
        	throwAxisFault(le);
        }
    	catch (TSEException e)
        {
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
        	// TSE failures are recorded the same way as persistence failures: failed history,
        	// audit entry, then fault.
        	writeFailedHistory(e, searchPath, roi.getParentHistoryEventID(), biBusHeader);
    	}
		finally
		{
		    // Runs after every path, including faults raised from the handlers above.
		    ThreadProperties.clear();
		    perf.stop();
		}

		// The reply is still null if a handler returned without throwing.
		return reply;
	}


    /**
     * Performs the actual run of the task this includes 
     * 	- storing the task in the persist layer
     *	- marking a background task as ready, or running a foreground task immediately
     *  - returning the asynch reply which represents the current context
     * @param runSpec runSpec containing information to run
     * @param roi RunOptionsInformation for this operation
     * @return reply representing either an immediate context or a backgrounded one
     * @throws TSEException
     * @throws TaskPersistLayerException
     * @throws LocalizableException
     */
	private AsynchReply doRun( BiBusRunSpec runSpec, RunOptionsInformation roi)
		throws TSEException, TaskPersistLayerException, LocalizableException
    {        
		// The parent history event ID decides whether the new task is linked to a parent task.
		String        parent        = roi.getParentHistoryEventID();
		// Stays null unless the parent ID is a TSE ID, so the task is then persisted without a
		// parent.
		TaskID        parentID      = null;
		AsynchReply   reply         = null;
        // One sequence entry of type `SEQ_NEW` wraps the run spec, so `addTasks` creates exactly
        // one task.
        SequenceSpec  spec[]        = {  new SequenceSpec(SequenceSpec.SEQ_NEW, runSpec)  };
        
		// Parent IDs that are not TSE IDs are not linked, and the task is stored as a top-level
		// task.
		if ( parent != null && ( TaskID.isTSEID(parent) ) )
		{
			parentID = TaskID.fromEventId(parent);
		}
		
        // create a task and task state record
		TaskPersistLayer.TaskRecords records	= TaskPersistLayer.getInstance().addTasks( parentID, 
																				   spec,
																				   roi.isBackground() );
		// `addTasks` returns the task record and its state record together; both are needed to
		// build the run context.
		TaskRecord  task				= records.taskRecord;
        TaskStateRecord state			= records.taskStateRecord;				
		
		// The debug entry logs search path, priority and the task's request time converted from
		// its timestamp.
		SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("created task Record for " + runSpec.searchPath + " with priority: " + runSpec.priority + " with request time " + new Date(task.getTimeStamp()).toString());
					
		// The context bundles the two records; the TSE uses it both to queue and to run the task.
		TaskRunContext context = TaskRunContextFactory.createTaskRunContext(task, state);
		
		// Background runs return at once with a complete reply; the TSE only marks the task ready
		// to run.
		if (roi.isBackground())
		{
			reply = new AsynchReply();
			reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
			
			// `setTaskAsReady` is called after the reply is built, but the reply does not depend
			// on the call.
			TSE.getInstance().setTaskAsReady(context);
		}
		else
		{
			//	this attribute's for the foreground
			setContextObject(context);
	        // The context is stored on the conversation before the immediate run starts, so
	        // `cancel` can find the `TaskRunContext` while it runs. The TSE's result is cast to
	        // the reply.
	        reply = (AsynchReply )TSE.getInstance().runTaskImmediate(context);
		}

		// Both paths attach the event ID derived from the new task ID, so the caller can track the
		// task either way.
		EventIdUtil.addEventIDToReply(reply, TSE.getInstance().getEventId(task.getTaskId()));
			
		return reply;
	}
	
	/**
	 * Lookup a TaskRecord in persistent storage via its Event ID.
	 * 
	 * @param restartPath
	 * @return The TaskRecord indexed by eventId
	 * @throws Exception
	 */
	private TaskRecord getRestartRecord(String restartPath, BiBusHeader userHeader) throws Exception
	{
		//Lookup restart history.
    	TaskRecord restarter = null;
    	// The event ID is first read from the history path itself, which avoids a content manager
    	// call.
    	String eventId = ObjectModelUtil.findEventIdFromHistoryPath(restartPath);
    	if(eventId != null){
    		// The TaskRecord is looked up in persistent storage by that event ID.
    		restarter = TaskPersistLayer.getTaskFromEventId(eventId);
    	}
    	
    	// If the path gave no ID or no task matched, the History object is fetched from the
    	// content manager as the caller and its event ID is tried instead.
    	if(restarter == null){
	    	History restartHistory = CommonHistoryHelper.getHistoryFromCM(restartPath, userHeader);
			// A History with no event ID yields null, and the lookup below is skipped.
			eventId = (restartHistory.getEventID()==null) ? null : restartHistory.getEventID().getValue();
	    	if(eventId != null){
	    		restarter = TaskPersistLayer.getTaskFromEventId(eventId);
	    	}
    	}
    	
    	// If neither lookup finds a task, a warning is logged and the exception is thrown with the
    	// restart path as its argument.
    	if(restarter == null)
    	{
    		SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_NO_RECORD);
			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_NO_HISTORY, new Object[]{restartPath});
    	}    	
		// The returned record is never null; every failure above throws.
		return restarter;
	}

	/**
	 * Retrieve an array of zero or more event IDs associated with the skip paths associated
	 * with a restart request.
	 * 
	 * @param restartSkips
	 * @return the task IDs of the histories to skip
	 * @throws Exception
	 */    
	private TaskID[] getRestartSkipIds(String restartSkips[], BiBusHeader userHeader) throws Exception
	{
		// One task ID per skip path in the same order; an empty array of paths gives an empty
		// result.
		TaskID[] skippies = new TaskID[restartSkips.length];
	    // Each skip path is resolved on its own; the first path that cannot be resolved aborts the
	    // whole restart.
	    for(int i = 0; i < restartSkips.length; i++)
	    {
	    	//Find EventIDs from history paths.
	    	String eventId = ObjectModelUtil.findEventIdFromHistoryPath(restartSkips[i]);
	    	
	    	// As in `getRestartRecord`, the content manager History is consulted only when the
	    	// path itself gives no event ID.
	    	if(eventId == null){
	    		History restartHistory = CommonHistoryHelper.getHistoryFromCM(restartSkips[i], userHeader);
				eventId = (restartHistory.getEventID()==null) ? null : restartHistory.getEventID().getValue();
	    	}
	    	
	    	// No event ID from either source means the skip path has no history, and the restart
	    	// is refused with that path named.
	    	if(eventId == null)
	    	{
	    		SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_NO_HISTORY);
				throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_NO_HISTORY, new Object[]{restartSkips[i]});
	    	}
	    	
	    	// Unlike the restart record, skip IDs are converted straight from event IDs, with no
	    	// check that a task exists.
	    	skippies[i] = TaskID.fromEventId(eventId);
	    }
	    // Each slot has been filled, because an unresolved path throws instead.
	    return skippies;
	}
	
	/**
     * Performs the "restart" function. This includes :
     * 	- determining if the restart was allowed on this historyEventID/searchPath
     * 	- if so, re-create a new task instance (against the original searchPath)
     * 	- restart the new task instance
     * @param roi RunOptionsInformation for this operation
     * @return reply representing backgrounded conversation
     * @throws TSEException
     * @throws TaskPersistLayerException
     * @throws LocalizableException
     * @throws AxisFault
     */
	private AsynchReply doRestart( RunOptionsInformation roi,
								   BiBusHeader userHeader		) 
		throws TSEException, TaskPersistLayerException, LocalizableException, AxisFault
	{
		// The reply is built only once every check below has passed.
		AsynchReply reply   = null;
		TaskRecord  restarter= null;
		TaskID[]    skippies = null;
		
		try
		{
			// The restart record is resolved before the skip IDs, so a missing restart history is
			// reported before any bad skip path.
			restarter = getRestartRecord(roi.getRestartHistoryPath(), userHeader);
			// Any exception from either lookup is logged and rethrown through the TSE helpers.
			skippies = getRestartSkipIds(roi.getSkipHistoryPaths(), userHeader);
		}
		catch (Exception e)
		{
			//Log exception
			TSE.logException(e);
			TSE.throwException(e);
		}
		
		// look up the state of the task to restart
		TaskStateRecord record = TaskStateRecord.findRecord(restarter.getTaskId());
		
		// warn and throw if 
		// - the status of the previous run does not allow restart 
		if (!record.status.canRestart(true))
		{
        	// The status of the previous run must allow a restart. Otherwise a warning is logged
        	// and the restart path is named in the exception.
        	SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_BAD_STATUS);
        	SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("The TSE record found " + restarter.toString() + " has a status that cannot restart");
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED_BAD_STATUS, new Object[]{roi.getRestartHistoryPath()});
		}
		
		// - the restarter does not have permission
		checkRestartPermission(userHeader, restarter, roi);
		
		// use the caller's passport when the task has no stored credential
		boolean usePassport = !checkCredential(userHeader, restarter, roi);
			
		// A new task ID is created for the restarted instance; the original task keeps its own ID.
		TaskID newEventId = TaskID.create();
		// The caller's header is passed only when no stored credential exists and the caller owns
		// the task's account. Otherwise null is passed.
		TSE.getInstance().restartTask(record, skippies, newEventId, 
				usePassport? userHeader : null );
		
		// A restart always answers with a complete conversation; the restarted task is followed
		// through the new event ID.
		reply   = new AsynchReply();
		reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
		// The new task ID is converted to an event ID so the caller can track the restarted
		// instance.
		EventIdUtil.addEventIDToReply(reply, EventId.valueOf(newEventId.toEventId()));
		
		return reply;
	}
	
	/**
	 * Allows a restart when the caller owns the runnable behind the task, or else holds read
	 * permission on it and the monitor activity capability; otherwise throws a permission error
	 * naming the restart path.
	 */
	private void checkRestartPermission( BiBusHeader userHeader,
										 TaskRecord restarter, 
										 RunOptionsInformation roi	)
		throws TSEException, MonitorServiceException, SDKClientException
	{
		// The runnable's search path is found from the task's store ID, so the checks apply to the
		// object that defines the task.
		SearchPathSingleObject runnablePath = ObjectModelUtil.getSearchPathFromGuid( restarter.getTaskStoreId() );
		// the owner may always restart; anyone else needs read permission
		// and the monitor activity capability
		boolean isOwner = false;
		try
		{
			// Errors from the owner check are logged and rethrown through the TSE helpers, not
			// treated as not-owner.
			isOwner = AuthenticatorFactory.getInstance().isOwner(userHeader, runnablePath, true);
		}
		catch (EMFSecurityException e)
		{
			TSE.logException(e);
			TSE.throwException(e);
		}
		
		// An owner skips the read and capability checks entirely, because `||` short-circuits.
		boolean hasPermission = (isOwner || hasRestartPermission(runnablePath, userHeader));
		
		// A warning is logged and a debug line names the restart history path before the
		// permission exception is thrown.
		if (!hasPermission) {
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RESTART_TASK_PERMISSION);
	    	SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("The current user does not have permission to restart " + roi.getRestartHistoryPath());
	        throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_PERMISSION, new Object[]{roi.getRestartHistoryPath()});
		}
	}
	
	/**
	 * Returns true when the task's account has a stored credential. Returns false when there is
	 * none but the caller is that account's user. Throws when the account is gone, the caller
	 * differs, or the queries fail.
	 */
	private boolean checkCredential( BiBusHeader userHeader, 
									 TaskRecord restarter, 
									 RunOptionsInformation roi )
		throws MonitorServiceException
	{
		/* 
		 * Query the credential of the task's account directly.
		 * If there is a credential we get it back, otherwise no match.
		 */
		BiBusHeader header 				= new BiBusHeader();
		// The query header is a fresh BiBusHeader carrying only tracking, so the caller's identity
		// is not used; the requests are signed instead.
		Tracking    tracking			= new Tracking();
		header.setTracking(tracking);
		ContentManagerServiceClientPort conMan = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(header));
		try
		{
			// Signing is set before each query because it applies to the next request only; the
			// second query repeats it.
			conMan.signNextRequest("JSM", false);
			// The credential is queried as a child of the task's account path, fetching only
			// search path and user name.
			BaseClass[] credential = conMan.query(
					new SearchPathMultipleObject(restarter.getAccountPath() + "/credential"),
					new PropEnum[]{PropEnum.searchPath, PropEnum.userName},
					new Sort[0],
					new QueryOptions());
			
			// if we have a credential we should be done
			if (credential != null && credential.length > 0 && credential[0] instanceof Credential )
			{
				// A stored credential means the restart can run without the caller's passport.
				return true;
			}
			
			// we do not have a credential
			// check that the userHeader is the same as the account that created this task
			conMan.signNextRequest("JSM", false);
			// Without a credential, the account itself is fetched so its identity can be compared
			// with the caller's.
			BaseClass account[] = conMan.query( 
					new SearchPathMultipleObject(restarter.getAccountPath()),
					new PropEnum[]{PropEnum.userName, 
							PropEnum.defaultName, PropEnum.searchPath,
							PropEnum.email, PropEnum.givenName,
							PropEnum.surname, PropEnum.parent,
							PropEnum.storeID},
					new Sort[0],
					new QueryOptions() );
			// An empty result means the account no longer exists, so there is no identity to
			// restart under and the restart is refused.
			if (account.length == 0) 
			{
				// account is deleted
				throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_MISSING_CREDENTIAL, new Object[]{roi.getRestartHistoryPath(), restarter.getAccountPath()});
			}
			
			// the owner of the restart task
			UserAccountUtil restarterAccount = new UserAccountUtil((Account)account[0]);
			// the current requestor
			UserAccountUtil userAccount = new UserAccountUtil(new JobBiBusHeaders(userHeader));
			
			// The caller must be the same user as the account that owns the task. Otherwise the
			// restart fails, naming that account's user.
			if (!userAccount.equals(restarterAccount))
			{
				throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_MISSING_CREDENTIAL, new Object[]{roi.getRestartHistoryPath(), restarterAccount.getUserName()});
			}
			// False tells `doRestart` to run the restart with the caller's passport.
			return false;
		}
		catch(SDKClientException se)
		{	
			// Client errors are reported as a permission failure rather than a client error.
			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_PERMISSION, new Object[]{roi.getRestartHistoryPath()});
		}
		catch(EMFSecurityException ce)
		{
			// Security errors are mapped to the same permission failure as client errors.
			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_RESTART_TASK_PERMISSION, new Object[]{roi.getRestartHistoryPath()});
		}
		finally{
			// The content manager client is closed after every outcome, including the early return
			// and the thrown exceptions.
			if(conMan != null){
				conMan.close();
			}
		}
	}
	
	/**
	 * Checks whether or not the specified header has read permission for the specified path
	 * and the canUseMonitorActivityTool capability.
	 * 
	 * @param spso - The object in question.
	 * @param userHeader - The header corresponding to the identity in question.
	 * @return Whether or not the user may restart the object.
	 */
	private boolean hasRestartPermission( SearchPathSingleObject spso, BiBusHeader userHeader )
	{
		// Starts false, so a null path, a path with no value, or any thrown error all mean no
		// permission.
		boolean hasPermission = false;
		try
		{
			if ( spso != null && spso.get_value() != null )
			{
				//Must have read privilege to restart a task.
				String[]    necessaryPermissions = new String[]{"read"};
				// Read permission is checked first; the capability is checked only if read
				// permission is granted.
				hasPermission = AuthenticatorFactory.getInstance().hasPermissions(userHeader, spso, necessaryPermissions, true);
				
				//Must have the "canUseMonitorActivityTool" capability to restart a task.
				hasPermission = hasPermission && AuthenticatorFactory.getInstance().hasCapability(
						userHeader, 
						UserCapabilityEnum.canUseMonitorActivityTool);
			}
		}
		catch ( Throwable t )
		{
			// Any throwable is logged as a warning and treated as no permission, so permission
			// lookup errors never reach the caller.
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_RESTART_TASK_FAILED, new String[]{t.getMessage()});
		}	 
		
		return hasPermission;
	}
	
	/**
	 * Throws an exception to the caller.
	 * 
	 * @param e An Exception type to be thrown to the caller.
	 * @throws AxisFault The AxisFault corresponding to the provided Exception.
	 */
	private void throwFault(Exception e) throws AxisFault
	{
		// Localizable exceptions are tested first, so one that is also an `APIException` takes the
		// localizable path.
		if (e instanceof LocalizableException)
        {
            throwAxisFault((LocalizableException)e);
        }
        else if (e instanceof APIException)
        {
        	// The last branches pass AxisFaults through unchanged and wrap anything else with
        	// `makeFault`.
        	throwAxisFault((APIException)e);
        }
        else if (e instanceof AxisFault)
            throw (AxisFault)e;
        else
            throw AxisFault.makeFault(e);
	}
	
	/**
	 * Write a history entry for the specific exception e
	 * 
	 * @param e the executed exception
	 * @throws AxisFault
	 */
	private void writeFailedHistory(Exception e, 
									SearchPathSingleObject searchPath, 
									String parentId, 
									BiBusHeader header
									) throws AxisFault
	{
		// The history header copies only tracking, session, routing and user preferences from the
		// caller's header, so no caller credentials are carried; the record is written as trusted
		// instead.
		BiBusHeader newHeader = new BiBusHeader();
		newHeader.setTracking(header.getTracking());
		newHeader.setHdrSession(header.getHdrSession());
		newHeader.setRouting(header.getRouting());
		newHeader.setUserPreferenceVars(header.getUserPreferenceVars());
		
		//Create event ID for history record.
		IEventId id = EventIdUtil.createEventId();
		
		//create a history record
		HistoryRecord history = new HistoryRecord(searchPath, parentId, new JobBiBusHeaders(newHeader));
		// Trusted writing lets the record be stored even when the caller's own authentication is
		// what failed.
		history.setUseTrusted(true);
		// The new event ID is stored in thread properties under "asynchDetailEventID"; the
		// callers' finally blocks clear it.
		ThreadProperties.setProperty("asynchDetailEventID", id.toXMLString());
		
		// The runtime warning carries the exception message as its argument.
		SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new String[]{e.getMessage()});
	
		try
		{
			// The record is created as FAILED, updated to FAILED, then given error detail carrying
			// the exception message.
			history.create(id, EventStatus.FAILED);
			history.update(EventStatus.FAILED);
			history.addErrorDetail(I18NCode.GEN_3RD_PARTY_FAULT, new String[]{e.getMessage()});
		}
		catch (RecordableException re)
		{
			// A failure to write the history is logged and does not stop the audit entry or the
			// fault that follows.
			SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("[RecordableException] Error when updating the history after failed log on:" + re.getMessage());
			SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN, MonitorI18NCode.MSG_MS_GENERAL_ERROR, new String[]{re.getMessage()});
		}
		
        // The audit entry is written before the fault is thrown, so it is recorded even though the
        // method never returns normally through `throwFault`'s final branches.
        logFailedRunToIPF(searchPath, e);
        // The original exception, not any history error, is what the caller receives.
        throwFault(e);
	}
	
	/**
	 * Run a specified report or job specification.
	 * 
	 * @param specification
	 * 		A complete report specification including all query items, layout, selection, titles, etc.
	 * @param params 
	 * 		An array of ParameterValue objects (key, value pairs) for any parameters the report expects.
	 * @param options 
	 * 		An array of Option objects that control the nature of the processing.
	 * @return An AsynchReply object which can be used to perform subsequent services on the report.
	 * @throws RemoteException If the run could not be completed.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply 
	runSpecification(AsynchSpecification 	specification, 
					 ParameterValue[] 		params, 
					 Option[] 				options) 
		throws RemoteException
	{
	    // Every outcome below stops this perf log in the finally block.
	    IPerfLog 		perf    	= SDSLogger.getLogger(MonitorCategory.PERF)
										.start(getClass(), SDSLevel.ERROR, "ENTER");
		BiBusHeader     header  	= extractBiBusHeader();
        TrackingThreadProperties.setThreadTrackingProperties(header);
		JobBiBusHeaders jobHdr  	= new JobBiBusHeaders(header);
		// Set by every catch block; the finally block releases the conversation's context only
		// when a fault occurred.
		boolean 		faulted 	= false;
		AsynchReply		reply   	= null;
		// True only when this call performed a "logonAs" logon; the `Monitorable` receives it so
		// it knows to log off.
		boolean 		doLogon 	= false;
		
		CAM cam = header.getCAM();
		
		try
		{    				
			// A "logonAs" request must pass the trusted check and is then logged on. Any other
			// action, or no CAM at all, is authenticated normally.
			if(cam != null && cam.getAction() != null){
        		if(cam.getAction().equals("logonAs")){
        			// a logonAs request must come from a trusted source
                	isTrustedRequest();        			
                	// `doLogon` is set before the logon call, so it is already true if the logon
                	// itself fails.
                	doLogon = true;
                	
        			// The logon acts on the job headers, which are later handed to the pager or
        			// `Monitorable`.
        			getAuthenticator().logon(jobHdr);
        		}
        		else{
        			// A CAM with an action other than "logonAs" is authenticated exactly like a
        			// header without CAM.
        			authenticate(jobHdr); 
        		}
        	}
        	else{
	        	//authenticate the job using the jobHeader
	        	authenticate(jobHdr);        		
        	}	              
			
			// A `MonitorServiceSpecification` is a monitor query answered by paging. Any other
			// specification becomes a `Monitorable` added to the monitor service.
			if (specification instanceof MonitorServiceSpecification)
			{
				// The pager takes a full `AsynchRequest`, so the specification, options and
				// parameters are wrapped into one.
				AsynchRequest asyncRequest = new AsynchRequest();
				asyncRequest.setSpecification(new AsynchSpecification[]{specification});
				asyncRequest.setOptions(options);
				asyncRequest.setParameters(params);
				// A fresh pager is stored as the conversation context before it runs, so later
				// page calls and `releaseContext` can find it.
				IPager pagerController = getPager(jobHdr);
				setContextObject(pagerController);
				pagerController.runSpecification(asyncRequest);
				// The first reply is the pager's current page after running the specification.
				reply = pagerController.currentPage(asyncRequest);
				// The reply is recorded in the monitor context map under this conversation; the
				// page methods remove and re-add it on each call.
				m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	            debugWait("primary.wait.ms");
			}
			else
			{
			    // Options are parsed here only to find the parent history event ID.
			    RunOptionsInformation 	roi		= new RunOptionsInformation(options);				
			    
				// if the parent event id is null, we must create a new trusted passport
				if (roi.getParentHistoryEventID() == null)
				{
					// clone the passport into the job header
					getAuthenticator().clonePassport(jobHdr);
				}
				
	            // Attachments from the message go into the `Monitorable`, so the task has them
	            // when it runs.
	            Attachment[]  			attachments = this.getAttachments();        
	            
				// The `Monitorable` is built through the overridable `getMonitorableSpec` hook
				// from the specification, parameters, options, attachments and job headers.
				Monitorable 			monitorable = getMonitorableSpec(specification, params, options, attachments, jobHdr);
				monitorable.setDoLogOff(doLogon);
	            // The `Monitorable` is stored as the conversation context before it is added; a
	            // fault after this point releases the context.
	            setContextObject(monitorable);
				// The monitor service builds the reply for the added `Monitorable`.
				reply = getServiceInstance().add(monitorable);
	            
	            debugWait("primary.wait.ms");
			}
        }
        catch (AttachmentException ae)
        {
        	// Attachment errors are wrapped in `APIException` without a monitor-specific code.
        	faulted = true;
        	SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Error reading that attachments from the message.");
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, ae);
        	throwAxisFault(new APIException(ae));     
        }
        catch (LocalizableException le)
        {
        	// Localizable errors are wrapped in `APIException` and thrown as a fault.
        	faulted = true;
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
        	throwAxisFault(new APIException(le));
        }
		catch (EMFSecurityException e)
		{
			// Security errors from authentication or logon become a fault made from the exception.
			faulted = true;
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
			throw AxisFault.makeFault(e);
		}
		catch (Throwable t)
		{
			// Any other throwable is described by message or, failing that, by class name and
			// stack trace.
			faulted = true;
			String message = getThrowableMessage(t);
        	SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, t);
        	SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
			// An AxisFault is rethrown unchanged so its fault details survive; other throwables
			// become a new fault with only the text.
			if (t instanceof AxisFault)
			{
				throw (AxisFault)t;
			}
			else
			{
                throw new AxisFault(message);
			}
		}
		finally
		{
			// A faulted call releases the context it may have stored, so a failed conversation
			// keeps no pager or map entry.
			if (faulted)
			{
				releaseContext();
			}
			// Cleared after `releaseContext`, so the release still runs with this request's thread
			// properties.
			ThreadProperties.clear();
		    perf.stop();
		}
		
		return reply;
	}
	
	/**
	 * Releases a pager held as the conversation context, then removes the conversation from the
	 * monitor context map. A non-pager context is left as is, but the map entry is still removed.
	 */
	protected void releaseContext()
	{
		// Only `IPager` contexts have a release step; a `Monitorable` or `TaskRunContext` is not
		// released here.
		Object ctxObj = getContextObject();
        if (ctxObj != null && ctxObj instanceof IPager)
        {
            ((IPager)ctxObj).release();
        }
		
		// The map entry is removed even when there was no pager, so the map no longer tracks the
		// conversation.
		m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());
	}

    /**
     * Always throws. A wait sent on its own, outside an existing async conversation, cannot be
     * served.
     */
    public com.norbevia.developer.schemas.bibus._3.AsynchReply
    wait(AsynchRequest 	conversation, 
		ParameterValue[] 	parameterValues, 
		Option[] 			options)
        throws RemoteException
    {
    	String errorMessage = "A 'wait' request was recieved out of context. (The monitorService uses the async toolkit, and expects a wait request to be associated with a current conversation)";
    	SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(errorMessage);
    	throw new AxisFault(errorMessage);
    }
	
	/**
	 * Returns the throwable's message or, when there is none, a description built from its class
	 * name and stack trace.
	 */
	private String
	getThrowableMessage(Throwable t)
	{
		String message = t.getMessage();
		
		if (message == null)
		{
			// The stack trace is captured in memory so it can be put into a fault message.
			ByteArrayOutputStream 	baos	= new ByteArrayOutputStream();
			PrintStream				ps		= new PrintStream(baos);
			
			t.printStackTrace(ps);
			// The stream is flushed before reading so the whole trace is in the buffer.
			ps.flush();
			
			String					trace	= baos.toString();
				
			// The class name is followed directly by the trace text, so a message-less exception
			// still names its type.
			message = t.getClass().getName() + trace;
		}
		return message;
	}
	
	/**
	 * Write a failed "Run" audit entry for the given object.
	 * 
	 * @param searchPath the object whose run failed
	 * @param ex the cause of the failure
	 */
	private void logFailedRunToIPF(SearchPathSingleObject searchPath, Exception ex)
	{
		// A null search path is audited as the literal text "null".
		String path = searchPath != null ? searchPath.get_value() : "null";
		ContentManagerServiceClientPort port = null;
		try
		{
			// An empty header signed with `signNextRequest` is used, so the lookup does not depend
			// on the failed caller's credentials.
			JobBiBusHeaders header = new JobBiBusHeaders(new BiBusHeader());
			port = Client.instance().getContentManagerServiceClient(header);
			port.setLogCategory(MonitorCategory.RUNTIME);
			port.signNextRequest("JSM");
			QueryRequest request = new QueryRequest();
			request.setSearch(path);
			request.setProperties(new PropEnum[]{PropEnum.searchPath, PropEnum.objectClass});
			// The query fetches the object's search path and object class.
			BaseClass result = port.query(request);
			// The search path returned by the content manager replaces the request path when
			// present.
			path = result.getSearchPath() != null ? result.getSearchPath().getValue() : path;
			// With no object class the type defaults to "baseClass".
			String type = result.getObjectClass() != null ? result.getObjectClass().getValue().getValue() : "baseClass";
			
			// capitalize the object class for the audit entry
			String first = type.substring(0, 1);
			// The first letter is upper-cased for the audit entry: "report" becomes "Report".
			String rest = type.substring(1, type.length());
			first = first.toUpperCase();
			type = first + rest;
			
			// The audit entry records a failed "Run" of this path and type.
			AuditProperties auditProps = new AuditProperties("Run", path, type, "Failure");
			// The audit entry carries the original exception's message.
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new String[]{ex.getMessage()}, auditProps);
		}
		catch (SDKClientException e)
		{
			// Lookup failures only debug-log and skip the audit entry; they never replace the
			// fault `writeFailedHistory` throws next.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("[SDKClientException] Error retrieving task information before writing failed IPF audit log. " + e.getMessage());
		}
		catch (EMFSecurityException e)
		{
			// Security errors are handled the same way as client errors: debug log only.
			SDSLogger.getLogger(MonitorCategory.AUDIT).debug("[EMFSecurityException] Error retrieving task information before writing failed IPF audit log. " + e.getMessage());
		}
		finally
		{
			// The port is null when client creation failed, hence the check before closing.
			if (port != null)
				port.close();
		}
	}
	
	/**
	 * Returns the current page of the conversation's pager, rebuilding the pager when the
	 * conversation has no context object. A fault releases the context.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply currentPage (com.norbevia.developer.schemas.bibus._3.AsynchRequest request, com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException {
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
		AsynchReply reply	= null;
		boolean 	faulted	= false;
		try
		{    	
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        // Every page call authenticates again rather than relying on the call that started the
	        // conversation.
	        authenticate(headers);

	        // The map entry is removed before paging and re-added with the new reply below, so a
	        // failed call leaves no stale entry.
	        m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());

	        // The pager stored by `runSpecification` is normally found here.
	        Object  ctxObj  = getContextObject();
	        if (ctxObj == null)
	        {
	            // With no stored context, a new pager is built from the request and its
	            // specification is run again before the page is read.
	            ctxObj = rebuildContextObject(headers, request);
	        }
        
	        // The context is cast to `IPager`. A `Monitorable` or task context fails the cast, and
	        // the Throwable handler turns that into a fault and releases the context.
	        reply = ((IPager)ctxObj).currentPage(request);
	        // The new reply is recorded against the conversation for later page calls.
	        m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	        debugWait("primary.wait.ms");
		}
        catch (LocalizableException le)
        {
        	faulted 	= true;
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
            // Localizable errors are thrown as a fault with their own code, unlike
            // `runSpecification`, which wraps them in `APIException` first.
            throwAxisFault(le);
        }
        catch (Throwable e)
        {
        	faulted 	= true;
        	String message = getThrowableMessage(e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
            // Only the message text reaches the caller; the throwable is logged to the audit
            // category.
            throw new AxisFault(message);
        }
        finally
        {
            if (faulted)
            {
            	// A faulted page call releases the pager, so the next page call for this
            	// conversation finds no context and rebuilds a pager.
            	releaseContext();
            }
            ThreadProperties.clear();
            perf.stop();
        }
		
		return reply;
	}

	/**
	 * Same flow as `currentPage`, but returns the pager's first page.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply firstPage (com.norbevia.developer.schemas.bibus._3.AsynchRequest request, com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException {
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
		AsynchReply reply	= null;
		boolean 	faulted	= false;
		try
		{    	
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        authenticate(headers);

	        // The map entry is removed before paging and re-added with the new reply.
	        m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());

	        Object  ctxObj  = getContextObject();
	        if (ctxObj == null)
	        {
	            // A missing context triggers a rebuild and rerun of the specification before the
	            // first page is read.
	            ctxObj = rebuildContextObject(headers, request);
	        }
        
	        // The cast fails for a non-pager context; the Throwable handler then faults and
	        // releases the context.
	        reply = ((IPager)ctxObj).firstPage(request);
	        m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	        debugWait("primary.wait.ms");
		}
        catch (LocalizableException le)
        {
        	faulted 	= true;
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
            throwAxisFault(le);
        }
        catch (Throwable e)
        {
        	faulted 	= true;
        	String message = getThrowableMessage(e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
            throw new AxisFault(message);
        }
        finally
        {
            if (faulted)
            {
            	// The context is released only when the call faulted.
            	releaseContext();
            }
            ThreadProperties.clear();
            perf.stop();
        }
		
		return reply;
	}

	/**
	 * Same flow as `currentPage`, but returns the pager's last page.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply lastPage (com.norbevia.developer.schemas.bibus._3.AsynchRequest request, com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException {
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
		AsynchReply reply	= null;
		boolean 	faulted	= false;
		try
		{    	
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        authenticate(headers);

	        m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());

	        Object  ctxObj  = getContextObject();
	        if (ctxObj == null)
	        {
	            // A missing context rebuilds a pager from this request, so the last page comes
	            // from a fresh run.
	            ctxObj = rebuildContextObject(headers, request);
	        }
        
	        // The reply replaces the map entry that was removed earlier in the call.
	        reply = ((IPager)ctxObj).lastPage(request);
	        m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	        debugWait("primary.wait.ms");
		}
        catch (LocalizableException le)
        {
        	faulted 	= true;
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
            throwAxisFault(le);
        }
        catch (Throwable e)
        {
        	faulted 	= true;
        	String message = getThrowableMessage(e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
            throw new AxisFault(message);
        }
        finally
        {
            if (faulted)
            {
            	// The pager is released only when the call faulted.
            	releaseContext();
            }
            ThreadProperties.clear();
            perf.stop();
        }
		
		return reply;
	}

	/**
	 * Same flow as `currentPage`, but moves the pager one page forward.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply nextPage (com.norbevia.developer.schemas.bibus._3.AsynchRequest request, com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException {
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
		AsynchReply reply	= null;
		boolean 	faulted	= false;
		try
		{    	
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        authenticate(headers);

	        m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());

	        Object  ctxObj  = getContextObject();
	        if (ctxObj == null)
	        {
	            // A rebuilt pager starts from a fresh run, so next page is computed from that
	            // run's position.
	            ctxObj = rebuildContextObject(headers, request);
	        }
        
	        // A cast failure or paging error is handled by the catch blocks below.
	        reply = ((IPager)ctxObj).nextPage(request);
	        m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	        debugWait("primary.wait.ms");
		}
        catch (LocalizableException le)
        {
        	faulted 	= true;
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
            throwAxisFault(le);
        }
        catch (Throwable e)
        {
        	faulted 	= true;
        	String message = getThrowableMessage(e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
            throw new AxisFault(message);
        }
        finally
        {
            if (faulted)
            {
            	releaseContext();
            }
            ThreadProperties.clear();
            perf.stop();
        }
		
		return reply;
	}

	/**
	 * Same flow as `currentPage`, but moves the pager one page back.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply previousPage (com.norbevia.developer.schemas.bibus._3.AsynchRequest request, com.norbevia.developer.schemas.bibus._3.ParameterValue[] parameters, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException {
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
		AsynchReply reply	= null;
		boolean 	faulted	= false;
		try
		{    	
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        authenticate(headers);

	        m_service.getMonitorContextMap().removeContext(getServiceContext().getAsyncContext());

	        Object  ctxObj  = getContextObject();
	        if (ctxObj == null)
	        {
	            // A missing context rebuilds the pager before moving back.
	            ctxObj = rebuildContextObject(headers, request);
	        }
        
	        // The reply is recorded in the map only on success; a fault releases the context
	        // instead.
	        reply = ((IPager)ctxObj).previousPage(request);
	        m_service.getMonitorContextMap().updateContext(getServiceContext().getAsyncContext(), reply);
	        debugWait("primary.wait.ms");
		}
        catch (LocalizableException le)
        {
        	faulted 	= true;
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, le);
            throwAxisFault(le);
        }
        catch (Throwable e)
        {
        	faulted 	= true;
        	String message = getThrowableMessage(e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
            SDSLogger.getLogger(MonitorCategory.AUDIT).debug(message);	
            throw new AxisFault(message);
        }
        finally
        {
            if (faulted)
            {
            	releaseContext();
            }
            ThreadProperties.clear();
            perf.stop();
        }
		
		return reply;
	}

	/**
	 * Adds detail objects to the event named by `eventID` through the monitor service and returns
	 * its reply.
	 */
	public com.norbevia.developer.schemas.bibus._3.AsynchReply add(String eventID, com.norbevia.developer.schemas.bibus._3.BaseClass[] classes, com.norbevia.developer.schemas.bibus._3.ParameterValue[] pv, com.norbevia.developer.schemas.bibus._3.Option[] options) throws java.rmi.RemoteException
	{
		   // The event ID is included in the perf entry so the timing can be matched to the event.
		   IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.ERROR, "ENTER", eventID);
			 AsynchReply	reply	= null;
			 BiBusHeader	header	= extractBiBusHeader();
			 TrackingThreadProperties.setThreadTrackingProperties(header);
			 JobBiBusHeaders headers = new JobBiBusHeaders(header);
		    // Authentication runs outside the try, so its failures reach the caller without the
		    // audit logging below.
		    authenticate(headers);
		    
		    try
		    {
				IMonitorService service = getServiceInstance();
				// The classes and options are handed to `addDetail` together with the
				// authenticated headers.
				reply = service.addDetail(eventID, classes, options, headers);
		    }
		    catch(MonitorServiceException mse)
		    {
		        SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, mse);
		        // Monitor service errors are wrapped in `APIException` and thrown as a fault.
		        throwAxisFault(new APIException(mse));
		    }
		    finally
		    {
		        ThreadProperties.clear();
		        perf.stop();
		    }
		    
		    return reply;
}

	/**
	 * Passes a status notification for the given event ID to the monitor service.
	 */
	public void notify (MonitorServiceEventID id, java.lang.String status) throws java.rmi.RemoteException
	{
		IPerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(getClass(), SDSLevel.ERROR, "ENTER");

		try
		{
	    	BiBusHeader	header	= extractBiBusHeader();
	        TrackingThreadProperties.setThreadTrackingProperties(header);
	        JobBiBusHeaders headers = new JobBiBusHeaders(header);
	        
	        try
	        {
	        	// A trusted request skips user authentication. If the trusted check throws a
	        	// fault, the caller is authenticated as a user instead.
	        	isTrustedRequest();
	        } 
	        catch( AxisFault af )
	        {
	        	authenticate(headers);
	        }
	        
			try
			{
				IMonitorService service = getServiceInstance();
				// The status text is passed to the service unchanged, together with the headers.
				service.notify(id, status, headers);
			}
			catch(MonitorServiceException mse)
			{
			    SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, mse);
			    // Monitor service errors are wrapped in `APIException` and thrown as a fault.
			    throwAxisFault(new APIException(mse));
			}
		}
		finally
		{
	        ThreadProperties.clear();
	        perf.stop();
    	}
	}

	/**
	 * Returns a configuration property by name to callers holding the portal administration
	 * capability.
	 */
	public java.lang.String getProperty (java.lang.String name) throws java.rmi.RemoteException
	{
		String value = null;
		try
		{
			// The header is read with `BiBusUtilities` instead of the base class method.
			BiBusHeader header = BiBusUtilities.extractBiBusHeader();
			JobBiBusHeaders headers = new JobBiBusHeaders(header);
			authenticate(headers);
			// Callers without the capability get an invalid request error rather than a permission
			// error.
			if ( !AuthenticatorFactory.getInstance().hasCapability(header, UserCapabilityEnum.canUsePortalAdministrationTool) )
				throw new MonitorServiceException(MonitorI18NCode.MSG_MS_INVALID_REQUEST);
			
			// The value comes from `CRNProperties` and is null when no property has that name,
			// assuming the lookup returns null for unknown names.
			value = CRNProperties.getInstance().getProperty(name);
		}
		catch(LocalizableException le)
		{
			// Localizable and security errors are both turned into faults with `makeFault`.
			throw AxisFault.makeFault(le); 
		}
		catch(EMFSecurityException se)
		{
			throw AxisFault.makeFault(se); 
		}
		return value;
	}
	
	
	/**
	 * Builds a new pager, stores it as the conversation context and reruns the request's
	 * specification, so page calls can go on when the conversation has no context object.
	 */
	private Object
	rebuildContextObject(	JobBiBusHeaders 	headers, 
							AsynchRequest 	request )
		throws PagingException
	{
		IPager pagerController = getPager(headers);
        // The pager is stored before it runs, so a paging failure still leaves it where
        // `releaseContext` can find it.
        setContextObject(pagerController);
        pagerController.runSpecification(request);
        return pagerController;
	}

	/**
	 * Hook returning the monitor service singleton held in the field; subclasses can override it.
	 */
	protected IMonitorService getServiceInstance()
	{
		return m_service;
	}

	/**
	 * Hook returning the TSE singleton; `background` reaches the TSE through it, the other methods
	 * call `TSE.getInstance` directly.
	 */
	protected ITSE		
	getTSE()
	{
		return TSE.getInstance();
	}
	
	/**
	 * Creates a new pager per call, so every conversation that runs a specification gets its own
	 * pager.
	 */
	protected IPager
	getPager(JobBiBusHeaders headers)
	{
		return new MonitorServicePager(headers);
	}
	
	/**
	 * Hook that builds the `Monitorable` for non-monitor specifications in `runSpecification`; it
	 * receives everything needed to run the specification later.
	 */
	protected Monitorable
	getMonitorableSpec(	AsynchSpecification 	specification, 
						ParameterValue[] 		parameters, 
						Option[] 				options, 
						Attachment[] 			attachments,
						JobBiBusHeaders 		header) 
		throws RemoteException, SDSServiceException
	{
		return new MonitorableSpecification(specification, parameters, options, attachments, header);		
	}
}
