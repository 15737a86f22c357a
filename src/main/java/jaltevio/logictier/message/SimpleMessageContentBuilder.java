package jaltevio.logictier.message;

import java.util.Iterator;
import java.util.Vector;

/**
 * Builds message content by joining the lines of one message struct. The result is built once and
 * then cached.
 */
public class SimpleMessageContentBuilder implements IMessageContentBuilder {

    private IMessageStruct m_messageStruct = null;
    private IMessageContent m_messageContent = null;

    //
    // Constructors 
    //
    public SimpleMessageContentBuilder(IMessageStruct messageStruct) {
        // The struct is read on the first getMessageContent call, not here.
        m_messageStruct = messageStruct;
    }

    /**
     * Returns the content of the message to be sent to the subscriber.
     *
     * @return Content of the subscribers message.
     */
    @Override
    public final IMessageContent getMessageContent() {
        // The content is built once, so later changes to the struct's lines do not show up in the
        // returned content.
        if (m_messageContent == null) {
            String messageText = getMessageText();
            m_messageContent = new MessageContentImpl(messageText);
        }
        return m_messageContent;
    }

    /**
     * Returns the actual message text as a string.
     *
     * @return The message text as a string
     */
    private String getMessageText() {

        StringBuffer buffer = new StringBuffer();

        // Every element must be an IMessageLine, or the casts below throw ClassCastException.
        Vector lines = m_messageStruct.getMessageLines();
        int size = lines.size();

        // If the last line is an URL line, look at the line before it instead (the result is not used).
        if (size > 0) {
            IMessageLine lastLine = (IMessageLine) lines.get(size - 1);
            if (lastLine instanceof URLMessageLine) {
                if (size > 1) {
                    lastLine = (IMessageLine) lines.get(size - 2);
                }
            }
        }

        // Append every message line
        Iterator iter = lines.iterator();
        while (iter.hasNext()) {
            IMessageLine messageLine = (IMessageLine) iter.next();
            // Lines are joined with no separator, so any spacing must come from each line's own
            // toString, as URLMessageLine adds.
            buffer.append(messageLine.toString());  //NON-NLS
        }

        return buffer.toString();
    }

}
