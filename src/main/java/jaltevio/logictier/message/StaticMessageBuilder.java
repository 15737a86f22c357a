package jaltevio.logictier.message;

import java.util.ArrayList;

import jaltevio.logictier.recipient.IRecipient;
import jaltevio.logictier.recipient.RecipientType;

/**
 * Puts every recipient from the build information into one single message, marking each recipient
 * as static.
 */
public class StaticMessageBuilder extends MessageBuilderImpl implements IMessageBuilder {

    //
    // Private Members
    //

    IMessageBuildInformation m_mbi = null;
    private IMessageContentBuilder m_contentBuilder = null;

    public StaticMessageBuilder(IMessageBuildInformation mbi) {
        m_mbi = mbi;

        // The content builder caches its text, so every message from this builder shares one
        // content object built from this struct.
        m_contentBuilder = new SimpleMessageContentBuilder(mbi.getMessageStruct());
    }

    //
    // Implements Public/Protected/Private Abstract Methods
    //

    /**
     * Returns all of the messages that are to be sent out.
     *
     * @return Array of messages that are to be sent during publication
     * @throws MessageException declared by the interface
     */
    @Override
    public IMessage[] getMessages() throws MessageException {
        return getStaticMessages();
    }

    //
    // Private Methods
    //
    /**
     * Creates 1 handleable message (IMessage object) for the list of subscribers (IRecipient).
     * All of the subscribers are placed into the same message.
     * No further grouping is done at this point.
     *
     * @return IMessage array holding the one message that is to be sent, or an empty array if there are no recipients.
     */
    private IMessage[] getStaticMessages() {
        // With no recipients this empty array is returned, so callers get a zero-length array,
        // never null.
        IMessage[] messages = new IMessage[0];

        // get the subscribers from the message build information object
        IRecipient[] recipients;
        recipients = m_mbi.getRecipients();

        // if there are no recipients, don't do any further processing.
        if (recipients.length < 1) {
            return messages;
        }

        // Get the factory for producing messages
        IMessageFactory messageFactory = MessageFactoryImpl.instance();

        // build the messageContent
        IMessageContent content = m_contentBuilder.getMessageContent();

        // The messageList holds all of the actual messages to be sent.
        ArrayList messageList = new ArrayList();

        //
        // create 1 IMessage object that contains all of the recipients
        //
        // Set the recipientType in all of the recipients.
        recipients = m_mbi.getRecipients();
        // This sets the type on the recipient objects themselves, so the change remains visible to
        // holders of the same objects after this call.
        for (int i = 0; i < recipients.length; i++) {
            recipients[i].setRecipientType(RecipientType.STATIC_RECIPIENT);
        }
        IMessage message = messageFactory.getMessageObject(recipients, m_mbi.getMessageStruct(), content);
        messageList.add(message);

        // convert the array list to a real array.
        messages = new IMessage[messageList.size()];
        messageList.toArray(messages);

        return messages;
    }

}
