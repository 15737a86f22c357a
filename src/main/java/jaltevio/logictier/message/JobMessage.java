package jaltevio.logictier.message;

import com.norbevia.jsmcommon.jms.ChannelType;

import jaltevio.logictier.recipient.IRecipient;
import jaltevio.runtime.task.AgentEventSenderImpl;
import jaltevio.runtime.task.AgentState;
import jaltevio.runtime.task.MessageEvent;

/**
 * <p>
 * This class represents a message delivered through the job service delivery channel. It reports the outcome of the
 * delivery as an agent state event.
 * </p>
 */
public final class JobMessage extends MessageImpl {
    static final long serialVersionUID = 70009003L;

    public JobMessage(String from, IRecipient[] to, String subject, IMessageContent message) {
        super(from, to, subject, message);
    }

    public ChannelType getType() {
        return ChannelType.JOBSERVICE_DELIVERY_CHANNEL;
    }

    /**
     * Set after the first failure, so later failed calls do not fire SEND_FAILED again.
     */
    private boolean m_send_has_failed = false;

    public void wasSent(boolean wasSent) {
        if ((wasSent == false) && (m_send_has_failed == false)) {
            //  Send last state event
            fireFinalStateEvent(AgentState.SEND_FAILED);
            m_send_has_failed = true;
        } else if (wasSent) {
            //  Send last state event
            fireFinalStateEvent(AgentState.MESSAGE_SENT);
        }
    }

    private void fireFinalStateEvent(AgentState state) {
        // Fails unless the creating task has been set. The event carries that task's id and this
        // message's id.
        MessageEvent event = new MessageEvent(getCreatingTask().getNCObjectId());
        event.setMsgId(getNCObjectId());
        event.setState(state);
        AgentEventSenderImpl.instance().sendEvent(event);
    }
}
