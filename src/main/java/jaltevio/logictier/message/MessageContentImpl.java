package jaltevio.logictier.message;

import jaltevio.logictier.base.NCBaseObjectImpl;

/**
 * <p>
 * This class represents the base implementation of all message content objects.
 * </p>
 */
public class MessageContentImpl extends NCBaseObjectImpl implements IMessageContent {
    static final long serialVersionUID = 70009003L;

    String m_messageText = null;
    String m_shortMessageText = null; // only set if set in constructor, otherwise computed when
                                      // needed

    /** <code>MessageContentImpl</code> sets the message text to the one passed in. */
    public MessageContentImpl(String message) {
        m_messageText = message;
    }

    /**
     * <code>MessageContentImpl</code> sets the message text and short message text to the ones passed in.
     */
    public MessageContentImpl(String message, String shortMessageText) {
        m_messageText = message;
        m_shortMessageText = shortMessageText;
    }

    /** <code>MessageContentImpl</code> returns the message text */
    public String getMessageText() {
        return m_messageText;
    } // end getMessageText

    /**
     * <code>MessageContentImpl</code> gets the Short Message Text for a message. This Short Message Text may have been
     * explicitly specified as part of the initial populating of the MessageContent object, or if not supplied is the
     * first MAX_SHORT_MESSAGE_LENGTH characters of the message text, with each whitespace character replaced by a
     * space. An explicitly specified Short Message Text is truncated to MAX_SHORT_MESSAGE_LENGTH characters.
     */
    public String getShortMessageText() {

        // An explicit short text is only cut to 160 characters. Otherwise the first 160 characters
        // of the message text are copied with every whitespace character turned into a space. For
        // example, "Disk\nfull" becomes "Disk full". That result is cached, so later calls take
        // the first branch. The derived branch requires non-null message text.
        int limit = MAX_SHORT_MESSAGE_LENGTH;
        String returnString = null;
        if (m_shortMessageText != null) {
            String text = m_shortMessageText;
            if (text.length() <= limit)
                returnString = text;
            else
                returnString = text.substring(0, limit);
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; (index < m_messageText.length()) &(index < limit);
                    index++) {
                // flatten any whitespace within the text.
                if (Character.isWhitespace(m_messageText.charAt(index))) {
                    buffer.append(' ');
                } else {
                    buffer.append(m_messageText.charAt(index));
                }
            }
            returnString = buffer.toString();
            m_shortMessageText = returnString;
        }
        return returnString;
    }
}
