/*
 * Runs an AsynchSpecification, or waits on an existing AsynchRequest, as a monitored task and
 * returns the target service's final reply. run() records the task state, builds a service proxy
 * from the user's BiBus header, starts or waits on the request, then hands the reply to
 * doConversation from BaseMonitorable. Every failure marks the task FAILED and is rethrown as a
 * MonitorServiceException. The finally block always publishes the detail event ID on the thread,
 * closes the proxy and, when asked, logs the user off. This object is its own state recorder, and
 * its update methods have empty bodies.
 */
package com.norbevia.monitor.impl;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.state.IRecordable;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.sds.event.EventIdUtil;

import java.rmi.RemoteException;

/**
 * An Asynchable which runs an AsynchSpecification.
 * 
 * 
 */
public class MonitorableSpecification extends BaseMonitorable implements IRecordable {

	/**
	 * The Specification to be run.
	 */
	private AsynchSpecification m_specification;
	
	/**
	 * The Asynch Request to be run:
	 * if non-null, the service waits on this request.
	 * Otherwise, the specification is run. 
	 */
	private AsynchRequest m_backgroundRequest = null;
	
	/**
	 * Constructor.
	 * 
	 * @param specification   The Specification to run
	 * @param parameters      Parameter values
	 * @param options         Options
	 * @param attachments     Attachments
	 * @param header          User context information
	 * @throws RemoteException
	 */
	public MonitorableSpecification(AsynchSpecification specification,
								ParameterValue[] parameters,
								Option[] options,
								Attachment[] attachments,
								JobBiBusHeaders header) 
								throws RemoteException,SDSServiceException{
		// Each instance gets a newly created event ID, which run() later puts on the thread and
		// into the reply.
		super(EventIdUtil.createEventId(), parameters, options, attachments, header);
		m_specification = specification;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param request        The Asynch Request to run. 
	 * @param attachments    Attachments
	 * @param header         User context information
	 * @throws RemoteException
	 */
	public MonitorableSpecification(AsynchRequest request,
									Attachment[] attachments,
									JobBiBusHeaders header) 
									throws RemoteException, SDSServiceException{
		// Only the first element of the request's specification array is used; an empty array
		// throws before m_backgroundRequest is set.
		this(request.getSpecification()[0], 
				request.getParameters(), 
				request.getOptions(), 
				attachments, 
				header);
		// A non-null request makes run() call service.wait on it instead of runSpecification.
		m_backgroundRequest = request;
	}
	
	@Override
	protected IRecordable getStateRecorder() {
		// Recording is routed to this object's own update methods.
		return this;
	}
	/* (non-Javadoc)
	 * @see com.norbevia.monitor.impl.BaseMonitorable#run()
	 */
	@Override
	public AsynchReply run()  throws MonitorServiceException{
		
		//
		// local variable
		ServiceAPI service = null;
		AsynchReply targetReply = null;
				
		try {
			
			//
			// Special case - task cancelled before executing started
			if (isCancelled()) {
				// A task cancelled before it starts is recorded as PURGED with a warning and never
				// contacts the target service, but the finally block still runs, with no proxy to
				// close.
				updateRecord(MonitorI18NCode.MSG_MS_PURGED, new Object[] {}, EventStatus.PURGED, SeverityEnum.warn );

				// build reply
				targetReply = addAsynchDetailEventID(new AsynchReply());
				targetReply.setStatus(AsynchReplyStatusEnum.conversationComplete);
				
				getRTLogger().log(SDSLevel.WARN, I18NCode.GEN_3RD_PARTY_FAULT, new String[] {"Task cancelled before execution started."});
				return targetReply;
			}
			
			// EXECUTING is recorded before the proxy is obtained, so a failure from getServiceAPI
			// is still recorded as FAILED by the catch blocks.
			updateRecord(null, null, EventStatus.EXECUTING, SeverityEnum.info );

			//
			// Proxy
			JobBiBusHeaders headers = new JobBiBusHeaders(getBiBusHeader());
			service = Client.instance().getServiceAPI(headers, m_specification);

			// Setup Proxy
			service.setLogCategory(MonitorCategory.RUNTIME);
			service.setAttachments(getAttachments());
			
			// Run Client
			if (m_backgroundRequest == null) {
				// The first reply may still be in progress; doConversation below carries the
				// exchange through to its end.
				targetReply = service.runSpecification(m_specification, getParameters(), getOptions());
			} else {
				targetReply = service.wait(m_backgroundRequest, getParameters(), getOptions());
			}
			
			// handle conversation
			targetReply = doConversation(service, targetReply);
			// The event ID is added only after the conversation ends, so it is present on the
			// final reply.
			targetReply = addAsynchDetailEventID(targetReply);
			
		} catch (LocalizableException e){
			// The localized code, parameters and severity are kept in the record, and the original
			// exception is wrapped.
			updateRecord(e.getI18NCode(), e.getParams(), EventStatus.FAILED, e.getSeverity() );
			getRTLogger().log(SDSLevel.ERROR, e);
			MonitorServiceException mse = new MonitorServiceException(null, e);
			throw mse;
		} catch (EMFSecurityException e) {
			// Security failures record only FAILED with no detail, and callers get the generic
			// target-service error code.
			updateRecord(EventStatus.FAILED);
				getRTLogger()
					.debug(e);
			MonitorServiceException mse = new MonitorServiceException(
					MonitorI18NCode.MSG_MS_ERROR_TARGET_SERVICE);
			throw mse;
		} catch(Throwable e){
			updateRecord(EventStatus.FAILED);
			String message = getThrowableMessage(e);
			getRTLogger().debug(message);
			MonitorServiceException mse = new MonitorServiceException(
                    MonitorI18NCode.MSG_MS_ERROR_TARGET_SERVICE);
		    throw mse;				
		} finally {	
		    //
            // Set Detail EventId
            ThreadProperties.setProperty("asynchDetailEventID", getId().toXMLString());
			
			// Close Client
			if (service != null){
				// Runs on every path, so the proxy is closed whether the run succeeded, failed or
				// threw.
				service.close();
			}

			// logoff
			if(logOffWhenDone()){
				// A failed logoff is logged at debug level and does not replace the reply or the
				// exception already in flight.
				BiBusHeader h = getBiBusHeader();
				try{
					AuthenticatorFactory.getInstance().logoff(h);
				}catch(EMFSecurityException e){
					String passport = h.getCAM().getCAMPassport().getId();
					getRTLogger().debug("Could not logoff passport "+passport);
				}
			}

			// Log
			getRTLogger().log(SDSLevel.WARN, 
					I18NCode.GEN_3RD_PARTY_FAULT, 
					new String[] {"Task [" + toString() + "] finished."});
		}
		// Reached only on the normal path; the cancelled case returns earlier and failures throw.
		return targetReply;
	}
	
	/* (non-Javadoc)
	 * @see com.norbevia.monitor.impl.BaseMonitorable#runPostConversationCommands(com.norbevia.developer.schemas.bibus._3.AsynchReply)
	 */
	protected void runPostConversationCommands(AsynchReply rep){
		// No post-conversation commands are run for this task.
		return;
	}
	
    /**
     * Get the Specification to run.
     */
	public AsynchSpecification getSpecification(){
		return m_specification;
	}
	
	/**
	 * Get Service
	 * @throws SDSServiceException 
	 */
    public ServiceAPI getService() throws  SDSServiceException {
      // the service is obtained when the task runs
      return null;
	}
    
	/* (non-Javadoc)
	 * @see com.norbevia.monitor.impl.state.IRecordable#update(com.norbevia.jsmcommon.event.EventStatus)
	 */
	public void update(EventStatus status) throws RecordableException {}

	/* (non-Javadoc)
	 * @see com.norbevia.monitor.impl.state.IRecordable#update(com.norbevia.jsmcommon.i18n.I18NCode, java.lang.Object[], com.norbevia.jsmcommon.event.EventStatus, com.norbevia.developer.schemas.bibus._3.SeverityEnum)
	 */
	public void   update(I18NCode detail,
			  Object[] params,
			  EventStatus status,
			  SeverityEnum sevEnum) throws RecordableException {}
	
}
