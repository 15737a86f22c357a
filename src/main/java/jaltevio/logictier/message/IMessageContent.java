package jaltevio.logictier.message;

import jaltevio.logictier.base.INCBaseObject;

/**
 * Holds the body text of a message and a short form of it for short-message channels.
 */
public interface IMessageContent extends INCBaseObject {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /**
     * This is the maximum length, in characters, of the short message text.
     */
    public static final int MAX_SHORT_MESSAGE_LENGTH = 160;

    /**
     * This method gets the text of the message for this MessageContent object
     */
    public String getMessageText();

    /**
     * This method gets the Short Message Text for a message. This Short Message Text may have been explicitly specified
     * as part of the initial populating of the MessageContent object, or if not supplied may be derived from the first
     * n characters of the message text.
     */
    public String getShortMessageText();
}
