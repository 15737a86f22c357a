/*
 * A single, lazily created factory turns recipients, a message structure and content into a
 * deliverable message. The structure's channel type picks what gets built, and only the job
 * service delivery channel is built, as a JobMessage that takes its sender and subject from the
 * structure. After building, the factory copies the structure's id, credential and bus header onto
 * the message, so every message it returns carries them.
 */
package jaltevio.logictier.message;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import jaltevio.logictier.recipient.IRecipient;

/**
 * The MessageFactoryImpl.java class is a singleton factory class which will construt the various IDeliverable types
 * according to the channel type of the message struct.
 */
public class MessageFactoryImpl implements IMessageFactory {
    private static MessageFactoryImpl m_messageFactory;

    private MessageFactoryImpl() {
    }

    /**
     * Once the instance exists, the outer check skips locking. The second check inside the lock
     * makes a thread that waited on the lock reuse the instance the earlier thread created.
     */
    public static IMessageFactory instance() {
        if (m_messageFactory == null) {
            synchronized (MessageFactoryImpl.class) {
                if (m_messageFactory == null) {
                    m_messageFactory = new MessageFactoryImpl();
                }
            }
        }
        return m_messageFactory;
    }

    public IMessage getMessageObject(IRecipient[] recipients, IMessageStruct messageStruct,
            IMessageContent messageContent) {

        IMessage message = null;

        // The structure and its channel type must be non-null, because equals is called on the
        // type.
        ChannelType messageType = messageStruct.getChannelType();

        if (messageType.equals(ChannelType.JOBSERVICE_DELIVERY_CHANNEL)) {
            message = buildJobMessage(recipients, messageStruct, messageContent);
        } else {
            // unsupported channel types are only logged, and no message is built
            String errMsg = new String("unsupported message type: maybe throw an exception!");
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");
            SDSLogger.getLogger(JSMCommonCategory.TRACE)
                    .log(SDSLevel.WARN, I18NCode.MSG_ONE_OF_THE_OBJECTS_IS_NOT_A_MESSAGE_STRU, new String[] {errMsg},
                            ap);
        }

        // For any other channel the warning is logged and null is returned, with no structure
        // fields copied.
        if (message != null) {
            message.setMessageStructId(messageStruct.getNCObjectId());

            message.setCredential(messageStruct.getCredential());

            message.setBusHeader(messageStruct.getBusHeader());
        }

        return message;
    }

    private IMessage buildJobMessage(IRecipient[] recipients, IMessageStruct messageStruct,
            IMessageContent messageContent) {
        String from = messageStruct.getFrom();
        String subject = messageStruct.getSubject();

        IMessage message = new JobMessage(from, recipients, subject, messageContent);

        return message;
    }
}
