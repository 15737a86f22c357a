package jaltevio.logictier.message;

import jaltevio.logictier.recipient.IRecipient;

/**
 * <p>
 * This interface describes the methods to take various inputs and use them to produce a set of one or more delivery
 * objects
 * </p>
 */
public interface IMessageFactory {

    /**
     * This method returns an IDeliverable object to handle the particular type of messageStruct passed in.
     */
    public IMessage getMessageObject(IRecipient[] recipients, IMessageStruct messageStruct,
            IMessageContent messageContent);
}
