/*
 * Turns message definitions into persisted scheduled tasks and posts each new task's id on a JMS
 * queue named "JobQueue". The public processMessages walks a collection of message structs,
 * expands each through a StaticMessageBuilder into messages, and queues every message. Queuing
 * parses the message text as a SOAP body with the shared Axis engine and maps its child elements
 * onto a run spec carrying header, search path, options and parameters. It then applies scheduling
 * priority, stores the task through TaskPersistLayer and sends the task id. A single eagerly built
 * instance owns the one JMS session and sender that all callers share.
 */
package jaltevio.logictier.message;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.jms.client.JMSConnection;
import com.norbevia.jsmcommon.logging.LogManager;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.SequenceSpec;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.sds.core.persist.PublishedGuidException;
import com.norbevia.sds.core.persist.PublishedGuidPersist;
import com.norbevia.sds.event.IEventId;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.xml.soap.SOAPException;

import jaltevio.logictier.agent.ITask;
import jaltevio.runtime.IAgentStateListener;
import jaltevio.runtime.task.AgentEventSenderImpl;
import jaltevio.runtime.task.AgentState;
import jaltevio.runtime.task.ITaskRunDetails;
import jaltevio.runtime.task.SchedulePriority;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.MessageElement;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;

public class MessageManager {
    /**
     * Action written into the CAM part of every run header, next to the message's credential path.
     */
    private static String LOGONAS = "logonAs";
    /**
     * Built when the class loads. Because the constructor opens JMS there, setup failures are only
     * logged, and the instance still exists with its JMS fields left null.
     */
    private static MessageManager m_messageManager = new MessageManager();
    
    // create Axis Engines...
    AxisEngine engine = Client.instance().getService().getEngine(); //Create this once
    
    /**
     * Opened once in the constructor and shared by every queueMessage call, which is why
     * queueMessage is synchronized.
     */
    JMSConnection connection;
    QueueSender sender;
    QueueSession session;
    Queue queue;
    
    public static MessageManager instance() {
        return m_messageManager;
    }
    
    //------  JMS-related stuff -------
    private MessageManager() {
        try {
            connection = new JMSConnection();
            // Non-transacted session, so each send stands on its own and is not grouped with the
            // task insert into one transaction.
            session = connection.getConnection().createQueueSession(false,2);
            queue = session.createQueue("JobQueue");
            sender = session.createSender(queue);            
        }
        catch(PropertiesException e) {
            // Setup failures are logged at debug only. The fields stay null, so a later
            // createObjectMessage throws inside queueMessage's try and reaches callers as a
            // MessageException.
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e.getMessage());
        }
        catch(NamingException e) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e.getMessage());
        }
        catch(JMSException e) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e.getMessage());
        }
    }
    //------  JMS-related stuff -------
    
    private IMessageBuildInformation[] getBuildInformation(IMessageStruct ms) throws Exception {
        // Always yields a one-element array wrapping ms; the caller still loops over it as an
        // array.
        ArrayList returnInfo = new ArrayList();
        IMessageBuildInformation mbi = new MessageBuildInformationImpl(ms);
        returnInfo.add(mbi);
        IMessageBuildInformation[] mbiArray = new IMessageBuildInformation[returnInfo.size()];
        return (IMessageBuildInformation[]) returnInfo.toArray(mbiArray);
    }
    
    /**
     * Wraps the build information in a StaticMessageBuilder and delegates to the builder overload,
     * returning true when at least one message was queued.
     */
    private boolean processMessages(IMessageBuildInformation mbi,ITask task,IAgentStateListener listener,ITaskRunDetails taskRunDetails) throws MessageException { 
        boolean messagesSent = false;
        IMessageBuilder builder = new StaticMessageBuilder(mbi);
        
        messagesSent = processMessages(builder,task,listener,taskRunDetails);
        
        return messagesSent;
    }

        private boolean processMessages(IMessageBuilder builder,ITask task,IAgentStateListener listener,ITaskRunDetails taskRunDetails) throws MessageException { 
        boolean messagesSent = false;
        // A null or empty result from the builder is treated as a failed send for the whole task
        // run.
        IMessage[] messages = builder.getMessages();
        if (messages != null && messages.length > 0) {
            // The listener receives the whole batch before any message is queued, so it also holds
            // messages that fail later.
            listener.addMessages(messages);
            for (int i = 0;i < messages.length;i++) {
                // Must come before queueMessage, because alterPath reads the creating task to look
                // up the published guid.
                messages[i].setCreatingTask(task);
                // On failure queueMessage marks the message unsent and throws. That ends this
                // loop, leaves the remaining messages unqueued and passes the exception up to the
                // public processMessages.
                queueMessage(messages[i],task,taskRunDetails);
                messages[i].wasSent(true);
                messagesSent = true;
            }
        }
        else {
            // Nothing was built, so the run is reported as SEND_FAILED by task object id and run
            // number, and false is returned.
            changeState(AgentState.SEND_FAILED,task,taskRunDetails.getRunNumber());
        }
        return messagesSent;
    }
    
    private void changeState(AgentState agentState,ITask task,int runNumber) {
        AgentEventSenderImpl.instance().sendEvent(task.getNCObjectId(),runNumber,agentState);
    }
    
    /**
     * Builds the run spec, sets its priority, persists it as a new task and sends only the
     * generated task id as the JMS object payload. Any exception from any step, including parsing,
     * persistence or the send, marks the message unsent and is rethrown as MessageException naming
     * the subject.
     */
    private synchronized void queueMessage(IMessage message, ITask task, ITaskRunDetails taskRunDetails) throws MessageException {
        try {
            ObjectMessage msg = session.createObjectMessage();
            SequenceSpec runSpec = getObjects( message, task, taskRunDetails);
            SequenceSpec[] seqSpec = new SequenceSpec[] {runSpec};
            // The capability is checked against the header of the spec just built, so it reflects
            // the message's credential path.
            boolean hasCanUseSchedulingPriorityCapability = hasCanUseSchedulingPriorityCapability(runSpec);
            // The run details pick the priority depending on the capability. The priority and its
            // enforced flag are written onto the task spec before it is stored.
            SchedulePriority sp = taskRunDetails.getSchedulePriority(hasCanUseSchedulingPriorityCapability);
            ((BiBusRunSpec)runSpec.getTask()).priority = sp.priority;
            ((BiBusRunSpec)runSpec.getTask()).setDefaultSchedulePriorityEnforced(sp.isDefaultSchedulePriorityEnforced);
            
            // The spec is persisted before sending, so the queued payload is just the task id of
            // the stored record.
            TaskPersistLayer.TaskRecords taskRecords = TaskPersistLayer.getInstance().addTasks(null, seqSpec);
            msg.setObject(taskRecords.taskRecord.getTaskId());
            sender.send(msg);
            
        } catch (Exception e) {
            message.wasSent(false);
            String s = I18NUtil.getMessage(I18NCode.MSG_UNABLE_QUEUE_MESSAGE, new String[]{message.getSubject()}, LogManager.getLocale());
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e.getMessage() + " " + s);
            throw new MessageException(I18NCode.MSG_UNABLE_QUEUE_MESSAGE, new String[]{message.getSubject()});
        }
    }
    
    
    /**
     * Returns false unless the authenticator confirms the capability. An Exception is logged at
     * debug and any other Throwable is swallowed, and both count as not having it.
     */
    private boolean hasCanUseSchedulingPriorityCapability(SequenceSpec runSpec) {
        boolean hasCanUseSchedulingPriorityCapability = false;
        try {
            hasCanUseSchedulingPriorityCapability = AuthenticatorFactory.getInstance().hasCapability(((BiBusRunSpec) runSpec.getTask()).header, UserCapabilityEnum.canUseSchedulingPriority);
        } catch (Exception e) {
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug(e.getMessage());
        } catch (Throwable t) {
            // catch any assertions generated in authenticators...
        }
        return hasCanUseSchedulingPriorityCapability;
    }
    
    private SequenceSpec getObjects(IMessage msg,ITask task,ITaskRunDetails taskRunDetails) throws AxisFault,SOAPException,PublishedGuidException {
        // The message text is expected to be body content. The wrapper supplies the envelope and
        // declares the SOAP-ENV, SOAP-ENC, xsd, xsi and bus prefixes it may use.
        String text = "<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/' xmlns:SOAP-ENC='http://schemas.xmlsoap.org/soap/encoding/' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:bus='http://developer.norbevia.com/schemas/bibus/3/'>"
                    + msg.getMessageText() 
                    + "</SOAP-ENV:Envelope>";
        IEventId eventID = taskRunDetails.getEvent().getEventId();
        String eventIDString = eventID.toXMLString(); 
        
        // move the message to be passed to Axis...
        Message m = new Message(text, true);
        // The context is built on the shared engine so Axis can deserialize body elements into
        // bibus types further down.
        MessageContext mc = new MessageContext(engine);
        m.setMessageContext(mc);
        
        // move the message to the message context
        mc.setCurrentMessage(m);
        
        BiBusHeader hdr = new BiBusHeader();
        // A freshly built header may have no CAM part, so one is created before the credential and
        // action are set.
        if(hdr.getCAM()==null) {
            hdr.setCAM(new CAM());
        }
        hdr.getCAM().setCAMCredentialPath(msg.getCredential());
        hdr.getCAM().setAction(LOGONAS);
        
        SOAPEnvelope env = (SOAPEnvelope)m.getSOAPPart().getEnvelope();
        // Only the first body element is read, and its children become the run's path, options and
        // parameters.
        SOAPBodyElement be = env.getFirstBody();
        
        BiBusRunSpec taskSpec = new BiBusRunSpec(hdr);
        // Scheduling, cancellation, event and tenant data are copied from the run details onto the
        // spec before the body is mapped.
        taskSpec.scheduleType = taskRunDetails.getScheduleType();
        taskSpec.setCredentialPath(msg.getCredential());
        taskSpec.scheduleTrigger = taskRunDetails.getScheduleTrigger();
        taskSpec.objectClass = task.getObjectClass();
        taskSpec.isCancelledRun = taskRunDetails.isCancelledRun();
        taskSpec.cancelledBy = taskRunDetails.getCancelledBy();
        taskSpec.eventID = eventIDString;
        taskSpec.tenantID = taskRunDetails.getTenantID();
                
        // The spec is wrapped in a sequence marked as new, which is the form
        // TaskPersistLayer.addTasks receives.
        SequenceSpec runSpec = new SequenceSpec(SequenceSpec.SEQ_NEW,taskSpec);
        Iterator children = be.getChildElements();
        while(children.hasNext()) {
            MessageElement me = (MessageElement)children.next();
            // Deserializes the child. Children whose value is null, or whose type matches none of
            // the branches below, are skipped.
            Object o = me.getObjectValue();
            if (o != null) {
                // route each body element to the matching part of the task spec by its data type
                if(o instanceof SearchPathSingleObject) {
                    // The placeholder guid is swapped in before the path is read. A later
                    // SearchPathSingleObject child overwrites an earlier one.
                    alterPath(msg,(SearchPathSingleObject)o);
                    taskSpec.searchPath = ((SearchPathSingleObject)o).get_value();
                }
                else if(o instanceof Option[]) {
                    Option[] options = (Option[])o;
                    // append the document version as an option when the run has one
                    String documentVersionID = taskRunDetails.getDocumentVersionID();
                    if(documentVersionID != null) {
                        SubscriptionOptionSearchPathSingleObject documentVersionOption = new SubscriptionOptionSearchPathSingleObject();
                        documentVersionOption.setName(SubscriptionOptionEnum.documentVersion);
                        SearchPathSingleObject searchPathSingleObject = new SearchPathSingleObject();
                        searchPathSingleObject.set_value(documentVersionID);
                        documentVersionOption.setValue(searchPathSingleObject);
                        taskSpec.options = OptionUtils.concatenateOptions(options, 
                                new Option[]{documentVersionOption});
                    } else {
                        taskSpec.options =  options;
                    }
                }
                else if(o instanceof ParameterValue[]) {
                    taskSpec.parameters = (ParameterValue[])o;
                }
            }
        }
        
     	// Task-level options from the run details are appended last, whether or not the body
     	// supplied any options.
     	taskSpec.options = OptionUtils.concatenateOptions(taskSpec.options,  taskRunDetails.getTaskOptions());
        	
        return runSpec;
    } 
    
    /**
     * Replaces the 32-character placeholder in the path with the guid published for the creating
     * task, keyed by its object id and agent subtype, and writes the new path back into objPath.
     */
    private void alterPath(IMessage msg, SearchPathSingleObject objPath) throws PublishedGuidException {
        String path = objPath.get_value();
        
        int startOfFakeGuid = path.indexOf("abcdefghijklmtaskidnopqrstuvwxyz");
        if(startOfFakeGuid > 0) {
            // that fake guid is there...
            ITask task = msg.getCreatingTask();
            PublishedGuidPersist guidPersist = PublishedGuidPersist.getInstance();
            
            String guid = guidPersist.getGuid(task.getNCObjectId(),task.getAgentSubType());

            // A missing or empty guid throws. That makes queueMessage fail for this message.
            if(guid == null || guid.equals("")) {
               throw new PublishedGuidException(I18NCode.GUID_ERROR_RETRIEVE_LINK,new Object[] {guid});  
            }
            
            // If the placeholder starts at index 2 of "p/" + placeholder + "/q", the result is
            // "p/" + guid + "/q". The +32 skips exactly the placeholder's length.
            path = path.substring(0,startOfFakeGuid) + guid + path.substring(startOfFakeGuid + 32);
            objPath.set_value(path);
        }
    }

    /**
     * Each struct is handled on its own. An exception from one is collected and the loop moves on
     * to the next. Returns true if any message from any struct was queued.
     */
    public boolean processMessages(ITask task,Collection messages,ITaskRunDetails taskRunDetails,IAgentStateListener listener) {
        Collection errors = new ArrayList();
        boolean messagesSent = false;
        
        // now we start building the messages in the hopes of sending them...
        PerfLog perf = 
        SDSLogger.getLogger(EventManagementCategory.TRACE).start(
                this.getClass(), SDSLevel.DEBUG, "ENTER",
                        "build messages - synchronous"); //$NON-NLS-1$
        
        for (Iterator list = messages.iterator();list.hasNext();) {
            try {
                boolean checkMessagesSent = false;
                IMessageBuildInformation[] mbiArray = getBuildInformation((IMessageStruct)list.next());
                for(int i = 0; i < mbiArray.length; i++) {
                    checkMessagesSent = processMessages(mbiArray[i],task,listener,taskRunDetails);
                    if (checkMessagesSent) {
                        // Only a success is recorded, so a later struct that sends nothing cannot
                        // reset the flag to false.
                        messagesSent = checkMessagesSent;
                    }
                }
            }
            catch (Exception ex) {
                errors.add(ex);
            }
        }

        //---- this outputs the errors that have been caught when building messages/sending....
        Iterator errors_list = errors.iterator();
        if(errors_list.hasNext()) {
            // A single audit warning covers all failures; the individual exceptions follow at
            // trace debug level.
            SDSLogger.getLogger(EventManagementCategory.AUDIT).log(SDSLevel.WARN, I18NCode.MSG_AN_ERROR_HAS_OCCURED_WHILE_TRYING_TO_SEND_A_MESSAGE);
        }
        while(errors_list.hasNext())
        {
            Exception ex = (Exception)errors_list.next();
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug(ex);
        }
        // Stopped after error logging, so the timing covers building, queuing and logging.
        perf.stop();
        
        return messagesSent;
    }
}
