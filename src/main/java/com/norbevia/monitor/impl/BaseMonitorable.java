package com.norbevia.monitor.impl;

import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventID;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.event.EventStatusUtil;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.RunOptionsInformation;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.api.Monitorable;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.state.IRecordable;
import com.norbevia.monitor.impl.state.RecordableException;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventTransition;
import com.norbevia.sds.event.IEventId;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;

public abstract class BaseMonitorable implements Monitorable
{
    // The Asynchronous BIBUS Parameters.
    private ParameterValue[] m_parameters;
    private Option[] m_options;
    protected JobBiBusHeaders m_header;
    private boolean m_suspended;

    private RunOptionsInformation m_optionInfo = null;

    // Attachments
    private Attachment[] m_attachments;

    private EventStatus m_currentStatus;

    private AsyncConversation m_conversation = null;

    // Indicates whether/not the CAM logoff should be performed when this event is complete.
    private boolean m_logOffRequired = false;

    // The current SDS EventID for the instance of this task.
    private IEventId m_id;

    boolean isBackground = false;

    // First Error String
    private String m_firstErrorString = null;

    public BaseMonitorable(IEventId id,
                           ParameterValue[] parameters,
                           Option[] options,
                           Attachment[] attachments,
                           JobBiBusHeaders jbibusHeader) throws java.rmi.RemoteException
    {
        // we don't know the status yet, use 'new'
        m_currentStatus = EventStatus.SDS_NEW;

        // set to false to start
        m_suspended = false;

        // set the event id that was passed in
        m_id = id;

        String sEId = "";
        if (id != null)
        {
            sEId = id.getGuid();
        }

        // Assign the BIBUS Header
        BiBusHeader inHeader = jbibusHeader.getBiBusHeader();

        BiBusHeader bibusHeader = BiBusUtilities.getDeepCopy(inHeader);
        if(bibusHeader.getTracking() != null)
        {
        	bibusHeader.getTracking().setConversationContext(null);
        }

        m_header = new JobBiBusHeaders(bibusHeader);
        m_header.setCamCredential(jbibusHeader.getCamCredential());

        // Assign the options and the run options information derived from them
        setOptions(options);

		// Assign the parameters
        setParameters(parameters);

		// Add the attachments
		setAttachments(attachments);

        //Create an AsyncConversation object to deal with the conversation with CAM.
        m_conversation = new AsyncConversation(sEId);
        // Add this as a listener to be notified if the AsyncConversation is cancelled
		m_conversation.addStatusListener(this);

        // Remove the conversation context (this shouldn't have to be removed)
        removeConversationContext(m_header.getBiBusHeader());

        setThreadProperties();
    }

    /**
     * Removes the conversation context from the BiBusHeader.
     */
    protected void removeConversationContext(BiBusHeader header)
    {
        Tracking tracking = header.getTracking();
        if (tracking != null)
        {
            tracking.setConversationContext(null);
            header.setTracking(tracking);
        }
    }

    /**
     * Check and reauthenticate
     *
	 */
    public void reauthenticate() throws LocalizableException, EMFSecurityException
	{
        // Verify the security
        // Reauthenticate the user with the information we have in the header
        EMFSecurityException camSecurityException = null;
        try
        {
            AuthenticatorFactory.getInstance().authenticate(m_header);
        }
        catch (EMFSecurityException secEx)
        {
            camSecurityException = secEx;
        }
        // If we couldn't reauthenticate, since we still have the credential, try to logon
        if (camSecurityException != null)
        {
            //Logon to the container
            try
            {
                AuthenticatorFactory.getInstance().logon(m_header);
                setBiBusHeader(m_header.getBiBusHeader());
            }
            catch (Exception ex)
            {
                // We couldn't logon after re-authentication failed, rethrow the original exception.
                throw camSecurityException;
            }
        }
    }

    /**
     * Add the attachments to the service connection.
     * @param service   the connection to the EMF service.
     */
    @SuppressWarnings("unchecked")
	void addAttachments(ServiceAPI service)
    {
        Message currentMessage = MessageContext.getCurrentContext().getRequestMessage();
        Iterator attachmentsIter = currentMessage.getAttachments();
        while(attachmentsIter.hasNext())
        {
            AttachmentPart attachmentPart = (AttachmentPart) attachmentsIter.next();

            try
            {
                DataHandler dh = attachmentPart.getDataHandler();
                service.addAttachment(dh);
            }
            catch (SOAPException e)
            {
                SDSLogger.getLogger(MonitorCategory.TRACE).debug("SOAPException when getting the DataHandler for the attachment.");
                SDSLogger.getLogger(MonitorCategory.TRACE).debug(e);
            }
        }
    }

    public IEventId getId()
    {
        return m_id;
    }

    public BiBusHeader getBiBusHeader()
    {
        return m_header.getBiBusHeader();
    }

    public synchronized void setBiBusHeader(BiBusHeader h)
    {
        m_header.setBiBusHeader(h);
    }

    public synchronized Option[] getOptions()
    {
        return m_options;
    }

    synchronized void addOption(Option option) throws RemoteException
    {
        if(m_options != null)
        {
            int numOptions = m_options.length;
            Option[] newOptions = new Option[numOptions + 1];
            System.arraycopy(m_options, 0, newOptions, 0, numOptions);
            newOptions[numOptions] = option;
            setOptions(newOptions);
        }
        else
        {
            setOptions(new Option[] { option });
        }
    }

    synchronized void setOptions(Option[] options) throws RemoteException
    {
        m_options = options;

        // Misc. run options information
        m_optionInfo = new RunOptionsInformation(m_options);
        isBackground = m_optionInfo.isBackground();

    }

    public Attachment[] getAttachments()
    {
        return m_attachments;
    }


	public void setAttachments(Attachment[] attachments)
	{
		if (attachments == null)
		{
			// avoid null pointer exception so convert to empty
			// array of attachments
			m_attachments = new Attachment[0];
		}
		else
		{
			m_attachments = attachments;
		}
	}


    /**
     * Sets the parameters of the base monitorable
     *
     * @param params
     */
    public void setParameters(ParameterValue[] params)
    {
        m_parameters = params;
    }


    /**
     * Return the Parameters Value array.
     * @return the m_parameters
     */
    public ParameterValue[] getParameters()
    {
        return m_parameters;
    }

    public synchronized EventStatus getStatus()
    {
        return m_currentStatus;
    }

    /**
     * Update the status of the record
     */
    public synchronized void setStatus(EventStatus status) throws MonitorServiceException
    {
        m_currentStatus = status;
    }


    /**
     * generate log message
     * @param msg
     * @param methodName
     */
    private String generateLogMessage(String msg, String methodName)
    {
    	String mName ="";
    	if (methodName != null)
    		mName = methodName;
    	StringBuffer sb = new StringBuffer();
    	sb.append("\n");
    	sb.append(" TASK:LOG:START: OBJECT=BaseMonitorable : METHOD=");
    	sb.append(mName);
    	sb.append(" : EVENTID=");

    	if (getId() != null)
    		sb.append(getId().getGuid());

    	sb.append(" : MSG=");
    	sb.append(msg);
    	sb.append(" : TASK:LOG:END");
    	return sb.toString();
    }
    /**
     * Cancel the BaseMonitorable - this will immediately cancel any running CAM task that is part of this
     * and will update the state container appropriately.
     * @param event
     * @param userName
     * @return true if cancelled
     * @throws MonitorServiceException
     */
    public synchronized boolean cancel(Event event, String userName) throws MonitorServiceException
    {
        // Compare the ids of the events
        boolean cancelled = event.getEventId().equalTo(getId());

        getRTLogger().debug(generateLogMessage("Method cancel(Event event, String userName) called with eventId=" + event.getEventId().getGuid(),"cancel(Event event, String userName)" ));

        if (cancelled)
        {
            // We've got a match, validate the new status
            EventTransition.validate(m_currentStatus, event.getStatus());

            // The transition was valid, cancel the task
            cancelled = unconditionalCancel(event.getEventId(), userName);
        }
        return cancelled;
    }

    /**
     * Cancel the AsyncConversation.
     */
    public synchronized void cancel()
    {
		getRTLogger().debug(generateLogMessage("Before calling m_conversation.cancel() method.", "cancel()" ));
    	m_conversation.cancel();
		getRTLogger().debug(generateLogMessage("After calling m_conversation.cancel() method.", "cancel()" ));
    }

    /**
     * Cancels the conversation without checking the event id.
     * @param id The event to match
     * @param userName The user requesting the cancellation.
     * @return true always
     */
    public boolean unconditionalCancel(IEventId id, String userName)
    {
		getRTLogger().debug(generateLogMessage("Before calling cancel() method.", "unconditionalCancel(IEventId id, String userName)"));

        cancel();

        getRTLogger().debug(generateLogMessage("After calling cancel() method.","unconditionalCancel(IEventId id, String userName)" ));

        return true;
    }

    /**
     * Suspends the task as a result of an explicit call from a user.
     *
     * @param userName The user requesting the suspension.
     *
     */
    public void suspend(String userName) throws MonitorServiceException
    {
		getRTLogger().debug(generateLogMessage("Method suspend() Called.","suspend(String userName)" ));

        // Set the flag
        this.m_suspended = true;

        // Update the task state to SUSPENDED and log it.
        Object[] params = new Object[1]; params[0] = userName;
        updateRecord(MonitorI18NCode.MSG_MS_SUSPENDED_BY_USER_Y, params, EventStatus.SUSPENDED, SeverityEnum.info);
    }

     /**
     * Suspend the BaseMonitorable
     * @param event
     * @param userName
     * @return true if suspended
     * @throws MonitorServiceException
     */
    public boolean suspend(Event event, String userName) throws MonitorServiceException
    {
		getRTLogger().debug(generateLogMessage("Method suspend(Event event, String userName) called with eventId=" + event.getEventId().getGuid(),"suspend(Event event, String userName)" ));

        // Compare the ids of the events
        boolean suspended = event.getEventId().equalTo(getId());

        if (suspended)
        {
            // We've got a match, validate the new status
            EventTransition.validate(m_currentStatus, event.getStatus());

            // The transition was valid, suspend the task
             suspend(userName);
        }
        return suspended;

    }

    /**
     * Resumes the task as a result of an explicit call from a user.
     * This task will simply move the task state to the PENDING state.
     *
     * @param userName The user requesting the release.
     */
    public void release(String userName) throws MonitorServiceException
    {
		getRTLogger().debug(generateLogMessage("Method release() called.","release(String userName)" ));

        // Clear the flag
        this.m_suspended = false;

        // Update the task state to PENDING and log it.
        Object[] params = new Object[1]; params[0] = userName;
        updateRecord(MonitorI18NCode.MSG_MS_RELEASED_BY_USER_Y, params, EventStatus.PENDING, SeverityEnum.info);
    }

     /**
     * Release the BaseMonitorable (resume)
     * @param event
     * @param userName
     * @return true if released
     * @throws MonitorServiceException
     */
    public boolean release(Event event, String userName) throws MonitorServiceException
    {
        // Compare the ids of the events
        boolean released = event.getEventId().equalTo(getId());

        getRTLogger().debug(generateLogMessage("Method release(Event event, String userName) called with eventId=" + event.getEventId().getGuid(), "release(Event event, String userName)" ));

        if (released)
        {
            // We've got a match, validate the new status
            EventTransition.validate(m_currentStatus, event.getStatus());

            // The transition was valid, release the task
             release(userName);
        }
        return released;
    }

    /**
     * Adds the event id of this task to the <code>reply.getDetails()</code>
     *
     * @param reply  Where to add the event id.
     */
    public AsynchReply addAsynchDetailEventID(AsynchReply reply)
    {
        AsynchDetailEventID dei = new AsynchDetailEventID();
        dei.setEventID(getId().toXMLString());

        AsynchDetail[] existingDetails = reply.getDetails();
        if(existingDetails == null)
        {
            reply.setDetails(new AsynchDetail[] { dei });
        }
        else
        {
            AsynchDetail[] details = new AsynchDetail[existingDetails.length+1];

            System.arraycopy(existingDetails, 0, details, 0, existingDetails.length);
            details[existingDetails.length] = dei;
            reply.setDetails(details);
        }
        return reply;
    }

    public synchronized boolean isBackground()
    {
        return isBackground;
    }

    /**
     * Set the background status of this task. false=sync, true=async
     *
     * @param v
     */
    public void setBackground(boolean v)
    {
        isBackground = v;
    }

    public boolean isSuspended()
    {
        return m_suspended;
    }

    /**
     * Remove the Background option from an async bibus task.
     */
    public void stripBackgroundOption()
    {
        Option[] oldOptions = getOptions();
        int numOptions = 0;
        if(oldOptions != null)
        {
            numOptions = oldOptions.length;
        }
        if(numOptions == 0)
        {
            return;
        }

        Option[] newOptions = new Option[numOptions];

        int i, j = 0;
        int numOptionsRemoved = 0;
        for(i = 0; i<numOptions; i++)
        {
            if (oldOptions[i] instanceof MonitorOptionBoolean)
            {
                MonitorOptionBoolean bool = (MonitorOptionBoolean)oldOptions[i];
                if(!(bool.getName()).equals(MonitorOptionEnum.background))
                {
                    newOptions[j] = oldOptions[i];
                    j++;
                }
                else
                {
                    numOptionsRemoved ++;
                }
            }
            else
            {
                newOptions[j] = oldOptions[i];
                j++;
            }
        }

        try
        {
            int numOptionsLeft = numOptions - numOptionsRemoved;
            if(numOptionsLeft <= 0)
            {
                // all options removed
                setOptions(null);
            }
            else // trim 'em
            {
                Option[] newerOptions = new Option[numOptionsLeft];
                System.arraycopy(newOptions, 0, newerOptions, 0, numOptionsLeft);
                setOptions(newerOptions);
            }
        }
        catch(RemoteException e)
        {
            SDSLogger.getLogger(MonitorCategory.TRACE).debug("Remote Exception whilst setting the new Options [" + e.getMessage() + "].");
        }
    }

    /**
     * The Parent Related Id is the RunContext.
     * @return
     */
    public String getParentRelatedId()
    {
        // return the parent history event id in the runContext or null if not found
        return m_optionInfo.getParentHistoryEventID() ;
    }

    synchronized int getRunContextOptionIndex()
    {
        return m_optionInfo.getRunContextOptionIndex();
    }

    public synchronized boolean isCancelled()
    {
        return m_conversation.isCancelled();
    }

    /**
     * Utility method to get a connection to the Content Manager.
     * @return The ContentManagerServiceClientPort.
     * @throws RemoteException
     */
    ContentManagerServiceClientPort getCmPort() throws java.rmi.RemoteException
    {
        ContentManagerServiceClientPort port = Client.instance().getContentManagerServiceClient(m_header);

        port.setLogCategory(MonitorCategory.RUNTIME);

        return port;
    }

    /**
     * Return the IRecordable for this object
     *
     * @return
     */
    protected abstract IRecordable getStateRecorder();

    /**
     * Run the post conversation commands
     *
     * @param reply
     * @throws TSEException
     */
    protected abstract void runPostConversationCommands(AsynchReply reply) throws TSEException;


    /**
     * Create the initial (PENDING) task state record
     */
    public void createRecord() throws RecordableException
    {
        getStateRecorder().update(EventStatus.PENDING);
    }

    /**
     * Update the recorder with the state related to this Xeq
     *
     * @param detail Record detail
     * @param status Record status, see EventStatus constants
     * @throws MonitorServiceException
     */
    public void updateRecord(I18NCode detail, Object[] params, EventStatus status, SeverityEnum sevEnum) throws MonitorServiceException
    {
        // Set the error string
        setErrorString(detail, params);

        // Set the status
        setStatus(status);

        getStateRecorder().update(detail, params, status, sevEnum);
    }

    /**
     * Update the recorder with the state related to this Xeq
     *
     * @param status Record status, see EventStatus constants
     * @throws MonitorServiceException
     */
    public void updateRecord(EventStatus status) throws MonitorServiceException
    {
        // Set the status
        setStatus(status);

        getStateRecorder().update(status);
    }


    /**
     * Set the error string (only if doesn't exist)
     *
     * @param detail The record detail
     * @param params The record params
     */
    private void setErrorString(I18NCode detail, Object[] params)
    {
        // Set the error string
        if (m_firstErrorString == null && detail != null)
        {
            // Set the error string

            Locale locale = this.m_header.getProductLocale();
            m_firstErrorString = I18NUtil.getMessage(detail, params, LocaleUtil.createProductLocale(locale.toString()));
        }
    }

    /**
     * This returns the first error
     *
     * @return
     */
    public String getFirstError()
    {
        return m_firstErrorString;
    }


    /**
     * Call the conversation
     *
     * @param service
     * @param reply
     * @return
     * @throws LocalizableException
     */
    protected AsynchReply doConversation(ServiceAPI service, AsynchReply reply) throws LocalizableException
    {
        // Start the conversation and release it when done
		getRTLogger().debug(generateLogMessage("Calling method m_conversation.doConversationWithRelease(service, reply) of AsyncConversation object.","doConversation()" ));
        return m_conversation.doConversationWithRelease(service, reply);
    }

    SDSLogger getRTLogger()
    {
    	return SDSLogger.getLogger(MonitorCategory.RUNTIME);
    }

    /**
     * Update the status of the conversation
     *
     * @param reply
     * @param replyStatusEnum
     */
    public void updateConversationStatus(AsynchReply reply, AsynchReplyStatusEnum replyStatusEnum) throws LocalizableException
    {
        // Get the status from the AsynchReplyStatusEnum
        EventStatus newStatus = EventStatusUtil.getEventStatus(replyStatusEnum);

        // Check if the conversation was cancelled
        if (m_conversation.isCancelled())
        {
            // we cancelled it. If it's active (i.e. state is EXECUTING, update the record to TERMINATED). If it's pending , update it to PURGED.
            if (EventStatus.EXECUTING.isEqualTo(newStatus))
            {
                 updateRecord(EventStatus.TERMINATED);
            }
            else if (EventStatus.PENDING.isEqualTo(newStatus))
            {
                updateRecord(EventStatus.PURGED);
            }
            else
            {
                setStatus(newStatus);
            }

            return;

        }
        else
        {
            // check the state record.  If the task is waiting, leave the status alone.
        	if(newStatus.isEqualTo(EventStatus.SUCCEEDED)) {
        		try {
        			// using the event id retrieve the task state
        			TaskStateRecord tsr = TaskPersistLayer.getTaskStateFromEventId(getId().toXMLString());
        			// no record, or task not in a waiting state and not yet succeeded: do post conversation commands
        			if(tsr == null || !tsr.status.isWaiting() && !getStatus().isEqualTo(EventStatus.SUCCEEDED)) {
        				runPostConversationCommands(reply);
        				updateRecord(newStatus);
        			}
        		}catch (TaskPersistLayerException e)
        		{
        			SDSLogger.getLogger(MonitorCategory.TRACE).debug("TaskPersistLayerException getting task state [" + e.getMessage() + "].");
        			throw e;
        		}
        		catch (TSEException e)
        		{
        			SDSLogger.getLogger(MonitorCategory.TRACE).debug("TSEException running post conversation commands [" + e.getMessage() + "].");
        			throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR_WRAPPER, e);
        		}
        	}
    		else {
    			try
    			{
    				// using the event id retrieve the task state
    				TaskStateRecord tsr = TaskPersistLayer.getTaskStateFromEventId(getId().toXMLString());
    				// task not in a waiting state
    				if(tsr == null || !tsr.status.isWaiting()) {
    					setStatus(newStatus);
    				}
    			}catch (TaskPersistLayerException e)
    			{
    				// exception getting state, set the status
    				setStatus(newStatus);
    			}
    		}
        }
    }


    /**
     * When a conversation is cancelled, this notification will be called
     */
    public void onConversationCancel()
    {
        // BaseMonitorable does nothing here
        // Subclasses may want to update their records
    }

    /**
     * This method is used to set the doLogoff flag.
     * True = Log off the user when complete.
     * @param doLogoff - Logoff when execution completes
     */
    public void setDoLogOff(boolean doLogoff)
    {
        m_logOffRequired = doLogoff;
    }

    /**
     * Return the flag indicating that the session should be logged off when done.
     * @return True to logoff, false otherwise.
     */
    protected boolean logOffWhenDone()
    {
        return m_logOffRequired;
    }

    /**
     * Returns the message for this object OR a string describing the exception
     * if the message is null.  The string returned is of the format:
     *
     * <code>java.lang.NullPointerException</code>...stack trace...;
     * @param ex
     * @return the message
     */
    String getThrowableMessage(Throwable ex)
    {
        String message = ex.getMessage();
        if(message == null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            ps.flush();
            String trace = baos.toString();

            message = ex.getClass().getName() + trace;    // e.g. java.lang.NullPointerException ...STACKTRACE...
        }
        return message;
    }

    @Override
    public int hashCode()
    {
        return getId().toXMLString().hashCode();
    }

    /**
     * Set the tracking, step id and hop id properties of the current thread
     */
    public void setThreadProperties()
    {
        TrackingThreadProperties.setThreadTrackingProperties(m_header.getBiBusHeader());
        ThreadProperties.setObject("step_id_key", getId().toXMLString()); // step id = event id
        String parentID = m_optionInfo.getParentHistoryEventID();
        parentID = (parentID != null ? parentID : ""); // make sure we don't put in "null"
        ThreadProperties.setObject("hop_id_key", parentID); // hop id = parent history event id
    }

    public void addEventIDToRunContextOption(Option[] options) throws RemoteException
    {
        // add the event id to the runContext option
        int runContextOptionIndex = getRunContextOptionIndex();
        AsynchOptionStringArray asynchOption;
        String[] contextEventIDs;
        String historyID = getId().toXMLString();

        if( runContextOptionIndex != -1 ) // found
        {
            // recall that options are in the asynchroption wrapper
            asynchOption = (AsynchOptionStringArray)options[runContextOptionIndex];
            contextEventIDs = asynchOption.getValue();

            // create the new array and attach the current task's event id to the runContext
            String[] updatedContextEventIDs = new String[contextEventIDs.length + 1];

            System.arraycopy(contextEventIDs, 0, updatedContextEventIDs, 0, contextEventIDs.length);
            updatedContextEventIDs[contextEventIDs.length] = historyID;
            asynchOption.setValue(updatedContextEventIDs);
        }
        else // not found so add it to the run options
        {
            AsynchOptionStringArray runContextAsynchOption = new AsynchOptionStringArray();
            runContextAsynchOption.setName(AsynchOptionEnum.runContext);
            runContextAsynchOption.setValue(new String[] {historyID});
            addOption(runContextAsynchOption);
        }
    }
}
