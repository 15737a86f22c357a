package jaltevio.logictier.message;

import jaltevio.logictier.recipient.IRecipient;

/**
 * <p>
 * This Interface encapsulates the Information necessary to build a particular Message that goes to a group of
 * Recipients supplied with the data in a MessageStruct object.
 * </p>
 */
public interface IMessageBuildInformation {
    /** Gets the MessageStruct associated with this Message Build Information. */
    public IMessageStruct getMessageStruct();

    /** Gets the set of Recipients This Message will go to. */
    public IRecipient[] getRecipients();
}
