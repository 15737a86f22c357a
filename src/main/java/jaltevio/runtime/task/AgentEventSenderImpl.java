/*
 * Process-wide broadcaster of agent events, reached through instance(). Listeners live in an array
 * that is replaced, never edited, on each add or remove. All four public methods synchronize on
 * the single instance, so registration and dispatch are serialized, and each event reaches
 * listeners in registration order on the caller's thread.
 */
package jaltevio.runtime.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;

import jaltevio.runtime.IAgentStateListener;

/**
 * Agent event sender implementation
 */
public final class AgentEventSenderImpl implements IAgentEventSender {

    private static transient IAgentEventSender mInstance = new AgentEventSenderImpl();
    /**
     * Starts empty; a listener added twice is called twice per event.
     */
    private IAgentStateListener[] m_listeners;

    private AgentEventSenderImpl() {
        m_listeners = new IAgentStateListener[0];
    }

    public static IAgentEventSender instance() {
        return mInstance;
    }

    /**
     * Add listener for agent events
     *
     * @param aListener listener for agent events
     */
    public synchronized void addListener(IAgentStateListener aListener) {
        ArrayList listeners = new ArrayList(m_listeners.length + 1);
        listeners.addAll(Arrays.asList(m_listeners));
        listeners.add(aListener);
        m_listeners = (IAgentStateListener[]) listeners.toArray(new IAgentStateListener[m_listeners.length + 1]);
    }

    /**
     * Remove agent event listener
     */
    public synchronized void removeListener(IAgentStateListener aListener) {
        ArrayList listeners = new ArrayList(m_listeners.length);
        listeners.addAll(Arrays.asList(m_listeners));
        // Only the first matching entry is dropped; an unregistered listener leaves the array
        // untouched.
        if (listeners.remove(aListener))
            m_listeners = (IAgentStateListener[]) listeners.toArray(new IAgentStateListener[m_listeners.length - 1]);
    }

    /**
     * Create and send event of agent state change number
     */
    public synchronized void sendEvent(NCObjectId aAgentId, int aAgentRunNumber, AgentState aState) {
        EventObject event = new AgentEvent(aAgentId, aAgentRunNumber, aState);
        // Each listener's processEvent runs while the lock is held, so a slow listener delays
        // other senders and registrations.
        for (int counter = 0; counter < m_listeners.length; counter++)
            m_listeners[counter].processEvent(event);
    }

    /**
     * Send any event to listeners
     */
    public synchronized void sendEvent(EventObject aEvent) {
        for (int counter = 0; counter < m_listeners.length; counter++)
            m_listeners[counter].processEvent(aEvent);
    }
}
