/*
 * Immutable event carrying a task's object id as its source, the run number, and the agent state
 * reached; the event sender builds one per state change and hands it to every registered listener.
 */
package jaltevio.runtime.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.EventObject;

public class AgentEvent extends EventObject {

    static final long serialVersionUID = 70009003;
    private AgentState mAgentState;
    private int m_taskRunNumber;

    /**
     * The task id becomes the EventObject source, which toString reads back.
     */
    public AgentEvent(NCObjectId task, int taskRunNumber, AgentState state) {
        super (task);
        m_taskRunNumber = taskRunNumber;
        mAgentState = state;
    }

    /**
     * returns agent's state for this event
     */
    public AgentState getState() {
        return mAgentState;
    }


    /**
     * @return int - current task run number
     */
    public int getTaskRunNumber() {
        return m_taskRunNumber;
    }

    /**
     * returns string describing this event
     */
    public String toString() {
        return "agent avent for agent with id " + getSource().toString() + " is in state, " + mAgentState.toString();
    }

}
