/*
 * Runs one task on its own thread inside the runtime manager's thread group. The constructor draws
 * a fresh run number and writes it into the run details, so events and details share it. run()
 * registers a per-run message listener with the shared event sender, announces progress states,
 * collects the task's static messages, applies the task's detection option to its schedules, and
 * hands the messages to the message manager. Whatever happens, the listener is unregistered and
 * the manager is told the run completed.
 */
package jaltevio.runtime.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import jaltevio.debug.Debug;
import jaltevio.logictier.agent.DetectionOption;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.MessageManager;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.scheduling.nc.ITaskSchedule;

/**
 * Runs task and creates detail stating of how the task is executing.
 *
 */
public final class RunTaskThread extends Thread {

    private ITask m_task;
    private int m_runNumber;
    private ITaskRunDetails m_taskRunDetails;
	private IRunTimeManager m_runtime;

    private boolean m_lastRunCompleted = false;

    public RunTaskThread(IRunTimeManager runTimeManager, ITask task, ITaskSchedule taskSchedule, ITaskRunDetails taskRunDetails) {
        
    	super (runTimeManager.getThreadGroup(), task.getName());
        m_runNumber = TaskRunNumber.getNextAvailableRunNumber();

        if (Debug.checkConstraints && task == null) {
            String errMsg = "task passed to run thread is null";
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.MSG_OBJECT_IS_NULL, ap);
        }

        m_task = task;
        m_taskRunDetails = taskRunDetails;
        m_taskRunDetails.setRunNumber(m_runNumber);
        
        m_runtime = runTimeManager;
    }

    public NCObjectId getTaskId() {
        return m_task.getNCObjectId();
    }

    private void changeState(AgentState agentState) {

        // Every state change is broadcast under this task's id and run number, which the listener
        // registered in run() was built with.
        AgentEventSenderImpl.instance().sendEvent(m_task.getNCObjectId(), m_runNumber, agentState);

    }

    /**
     * Executes task
     */
    public void run() {

        TaskMessageListener listener = new TaskMessageListener(m_task.getNCObjectId(), m_runNumber, m_task.getName());
        // Registered before any state is sent, so the listener sees ACTIVATED and all later events
        // of this run.
        AgentEventSenderImpl.instance().addListener(listener);
        
        boolean agentNotSucceededAndPmError = false;
        Throwable throwable = null;
        Object errInfo = "";
        
        try {
            changeState(AgentState.ACTIVATED);
            if (Debug.debug) {
                String msgString = "TASK: " + m_task.getName() + " CALLED TO RUN";
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(msgString);
            }

            Collection staticMessages = new ArrayList();

            // Only messages flagged static are collected for sending; others are not passed on.
            Iterator list = m_task.getMessages();
            while (list.hasNext()) {
                IMessageStruct message = (IMessageStruct) list.next();
                if (message.isStatic())
                    staticMessages.add(message);
            }

            // These three states are announced back to back with no work between them, ahead of
            // SENDING_MESSAGES.
            changeState(AgentState.FINDING_TOPICS);
            changeState(AgentState.WAITING_FOR_DRE);
            changeState(AgentState.COMPLETED);


            boolean agent_succeeded = true;

            if (m_task.getDetectionOption().equals(DetectionOption.SUCCESS_AFTER_FAILURE)) {

                if (m_lastRunCompleted) {
                    m_lastRunCompleted = agent_succeeded;
                    agent_succeeded = false;
                }

            }

            if (agent_succeeded) {
                // CONTINUE leaves schedules alone, DELAY asks the manager to apply the task's
                // delay, STOP deactivates the task's schedules; any other option does nothing
                // here.
                if (!DetectionOption.CONTINUE.equals(m_task.getDetectionOption())) {
                    if (DetectionOption.DELAY.equals(m_task.getDetectionOption()))
                        m_runtime.activateTaskDelay(m_task);
                    else if (DetectionOption.STOP.equals(m_task.getDetectionOption()))
                        m_runtime.deactivateSchedules(m_task.getNCObjectId());
                }

            }

            MessageManager messageManager = MessageManager.instance();

            changeState(AgentState.SENDING_MESSAGES);
            messageManager.processMessages(m_task, staticMessages, m_taskRunDetails, listener);
        }
        catch (Throwable ex) {
            // Any failure, including Errors, is logged and swallowed, so the finally block still
            // runs and the thread ends normally.
            if (Debug.debug)
                ex.printStackTrace();
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Failure");
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_ERROR_LOGGING_AGENT_EVENT_IN_RUNNING_AGE, new String[]{ex.getMessage() + ""}, ap);
        }
        finally {
            // Nested finally ensures taskRunCompleted is called even if unregistering the listener
            // throws, so the manager always learns the run ended.
            try {
                listener.removeFromEventSender();
            }
            finally {
                m_runtime.taskRunCompleted(m_task);
            }
        }
    }


}
