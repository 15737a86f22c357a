package jaltevio.logictier.message;

import jaltevio.logictier.recipient.IRecipient;

/**
 * <p>
 * This Implementation class of the IMessageBuildInformation interface encapsulates the information necessary to build a
 * particular Message that goes to a group of Recipients.
 * </p>
 */
public class MessageBuildInformationImpl implements IMessageBuildInformation {
    /** the MessageStruct associated with this MessageBuildInformationImpl object. */
    private IMessageStruct m_messageStruct;
    /** the Message Recipients associated with this MessageBuildInformationImpl object. */
    private IRecipient[] m_recipients;

    /** <code>MessageBuildInformationImpl</code> sets the MessageStruct and recipients to the passed in values. */
    public MessageBuildInformationImpl(IMessageStruct messageStruct, IRecipient[] recipients) {
        m_messageStruct = messageStruct;
        m_recipients = recipients;
    }

    /** <code>MessageBuildInformationImpl</code> calls the other c'tor with a null Recipient Array */
    public MessageBuildInformationImpl(IMessageStruct messageStruct) {
        // Passing a null array defers the recipient lookup to getRecipients.
        this(messageStruct, null);
    }

    /**
     * <code>getMessageStruct</code> simply returns the actual MessageStruct associated with this
     * MessageBuildInformationImpl .
     */
    public IMessageStruct getMessageStruct() {
        return m_messageStruct;
    }

    /**
     * <code>getRecipients</code> returns Recipient objects that correspond to the RecipientLinks associated with the
     * MessageStruct.
     */
    public IRecipient[] getRecipients() {
        // Recipients are resolved from the struct's links on the first call and then cached. Links
        // added or removed later are not seen. An empty links array gives an empty recipients
        // array, and the struct and its links must be non-null.
        if (m_recipients == null) {
            IRecipientLink[] links = m_messageStruct.getRecipientLinks();
            m_recipients = new IRecipient[links.length];
            for (int i = 0; i < links.length; i++) {
                m_recipients[i] = links[i].getRecipient(m_messageStruct.getRecipientRetriever());
            }
        }
        return m_recipients;
    } // end getRecipients
} // end MessageBuildInformationImpl
