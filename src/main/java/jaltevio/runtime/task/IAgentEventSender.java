package jaltevio.runtime.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.EventObject;

import jaltevio.runtime.IAgentStateListener;

/**
 * Sender of agent state change events
 */
public interface IAgentEventSender {

    /**
     * Create and send event of agent state change number
     */
    public void sendEvent(NCObjectId aAgentId, int aAgentRunNumber, AgentState aState);

    /**
     * Send any event to listeners
     */
    public void sendEvent(EventObject aEvent);

    /**
     * Add listener for agent events
     *
     * @param aListener listener for agent events
     */
    public void addListener(IAgentStateListener aListener);

    /**
     * Remove agent event listener
     */
    public void removeListener(IAgentStateListener aListener);
}
