/*
 * Carries the outcome of a validation: a valid flag, a message text with a numeric id, and flags
 * telling whether a message is present and whether interaction is required.
 */
package jaltevio.util;

import java.io.Serializable;

public final class ValidResult implements Serializable {
    static final long serialVersionUID = 70009003;
    private String m_msg;
    private boolean m_valid = false;
    private int m_msgId;
    private boolean m_requiresInteraction;
    private boolean m_hasMessage;

    /**
     * Starts invalid, with the message "undefined", no message flag and no interaction, and the
     * message id defaults to 0. setMessage does not change hasMessage, so callers set that flag
     * themselves.
     */
    public ValidResult() {
	m_msg = "undefined";
	m_requiresInteraction = false;
	m_hasMessage = false;
     }

     public String getMessage() {
	return m_msg;
     }

     public boolean isValid() {
	return m_valid;
     }

    public void setMessage(final String msg) {
	m_msg = msg;
    }
    public void setValid(boolean valid) {
	m_valid = valid;
    }
    public int getMsgId() {
	return m_msgId;
    }

    public void setMsgId(int msgId) {
	m_msgId = msgId;
    }

    public boolean requiresInteraction() {
	return m_requiresInteraction;
    }

    public boolean hasMessage() {
	return m_hasMessage;
    }

    public void setRequiresInteraction(boolean requiresInteraction) {
	m_requiresInteraction = requiresInteraction;
    }
    public void setHasMessage(boolean hasMessage) {
	m_hasMessage = hasMessage;
    }
}
