/*
 * Base converter that builds or updates a task for a schedulable agent from a ScheduleAdapter;
 * subclasses choose only the agent subtype, through getType. Both paths first fill the task's
 * fixed fields and adapter-derived fields in populateTask, then hand the message part to a
 * MessageConverter created in the constructor. Create attaches a newly built message struct, while
 * update refills the task's first message struct in place. Converting a task back to an adapter is
 * not supported, and updateAdapter leaves the adapter unchanged.
 */
package com.norbevia.sds.api.converter.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.UtilException;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.util.ObjectFactoryUtil;

import java.util.Vector;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.DetectionOption;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.agent.TaskType;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.persist.INCObjectUpdate;

public abstract class TaskConverter implements IConverter
{
    /**
     * Built from the constructor's recipient and shared by every create and update call, so all
     * messages target that same recipient.
     */
    private IConverter m_messageConverter;
    
    public TaskConverter(IRecipient recipient) throws ConverterException
    {
        m_messageConverter = new MessageConverter(recipient);
    }

    @Override
    public Object createNCObject(Object adapter) throws ConverterException
    {
        ITask task = null;
        try
        {
            // A factory failure is logged at INFO with its cause, audited as a failure naming the
            // task type, and rethrown as PERST_UNABLE_CREATE_OBJECT.
            task = (ITask) ObjectFactoryUtil.getFromObjectFactory(NCObjectType.TASK);
        }
        catch (UtilException ex)
        {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.PERST_UNABLE_CREATE_OBJECT, new String[]{NCObjectType.TASK.toString()}, ap);
            throw new ConverterException(I18NCode.PERST_UNABLE_CREATE_OBJECT, new Object[] { NCObjectType.TASK }, ex);
        }

        // populateTask accepts any adapter, but one that is not a ScheduleAdapter still fails in
        // the message converter below with MSG_INCORRECT_ADAPTER.
        task = populateTask(adapter, task);

        IMessageStruct ms = (IMessageStruct) m_messageConverter.createNCObject(adapter);
        // The new task ends up with exactly one message struct.
        Vector messages = new Vector();
        messages.add(ms);

        task.setMessages(messages);
        
        return task;
    }

    @Override
    public Object updateNCObject(Object adapter, Object object) throws ConverterException
    {
        // object must be an update wrapper that holds the task. The task is changed in place, and
        // the wrapper itself is returned.
        INCObjectUpdate updateObject = (INCObjectUpdate) object;

        ITask task = (ITask) updateObject.getObject();

        task = populateTask(adapter, task);
        
        IMessageStruct ms = null;
        // Reads from getMessages() until a non-null struct turns up or hasNext() is false. A task
        // without one is rejected with AGENT_HAS_NO_MESSAGE, after populateTask has already
        // changed its fields.
        while (task.getMessages().hasNext() && ms == null)
        {
            ms = (IMessageStruct)task.getMessages().next();
        }
        
        if (ms == null)
        {
            throw new ConverterException(I18NCode.AGENT_HAS_NO_MESSAGE);
        }
        else
        {
            m_messageConverter.updateNCObject(adapter, ms);
        }

        return object;
    }

    @Override
    public Object createAdapter(Object object) throws ConverterException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object updateAdapter(Object object, Object objectToUpdate) throws ConverterException
    {
        ITask task = (ITask) object;
        ScheduleAdapter adapter = (ScheduleAdapter) objectToUpdate;

        
        // The message converter copies nothing back, so the adapter is returned exactly as passed
        // in.
        m_messageConverter.updateAdapter(null, null);

        return adapter;
    }

    
    /**
     * Agent subtype that populateTask writes into each task; subclasses supply it.
     */
    protected abstract NCObjectType getType();
    
    private ITask populateTask(Object adapter, ITask task) throws ConverterException
    {
        ScheduleAdapter scheduleAdapter = null;

        // These values are set on every call whatever the adapter type, overwriting whatever an
        // updated task held.
        task.setName("Schedulable Agent");
        task.setDescription("Schedulable Agent");
        task.setDetectionOption(DetectionOption.CONTINUE);
        task.setTaskType(TaskType.BUSINESS_EVENT);
        task.setAgentSubType(getType());

        if (adapter instanceof ScheduleAdapter)
        {
            scheduleAdapter = (ScheduleAdapter) adapter;

            // A null version leaves the task's current CM version as it is.
            if ( ( scheduleAdapter.getVersion() != null ) )
            {
                task.setCMVersion(scheduleAdapter.getVersion());
            } 
            
            // The object class in task should be used to match the object class 
            // of the target that owns the schedulable object.
            task.setObjectClass(scheduleAdapter.getParentObjectClass());
            
            // The target owner storeID of the schedulable object must be inserted also
            task.setOwner(scheduleAdapter.getParentOwnerStoreID());
        }
        
        return task;
    }
}
