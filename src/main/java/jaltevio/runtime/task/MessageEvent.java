package jaltevio.runtime.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.EventObject;

/**
 * Event about a message of a task
 */
public final class MessageEvent extends EventObject {

    /**
     * Stays null until setMsgId is called.
     */
    private NCObjectId m_messageId;

    private NCObjectId m_logId;
    
    /**
     * Stays null until setState is called.
     */
    private AgentState m_state;

    /**
     * The source is the id of the task the message belongs to.
     */
    public MessageEvent(NCObjectId taskId) {
        super (taskId);
    }

    /**
     * Method to Set msg id for MessageEvent
     * 
     * @param msgId NCObjectId for MessageEvent
     */
    public void setMsgId(NCObjectId msgId) {
        m_messageId = msgId;
    }

    /**
     * Method to get msgId for MessageEvent
     * 
     * @return NCObjectId msgId for MessageEvent
     */
    public NCObjectId getMsgId() {
        return m_messageId;
    }

    /**
     * return agent's state for this event
     */
    public AgentState getState() {
        return m_state;
    }
    
    public void setState(AgentState state) {
        m_state = state;
    }
}
