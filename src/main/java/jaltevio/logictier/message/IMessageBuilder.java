package jaltevio.logictier.message;

/**
 * <p>
 * This interface describes the methods associated with a Message Builder. A Message Builder is an object that is able
 * to build Messages that are able to be sent by Channels.
 * </p>
 */
public interface IMessageBuilder {
    /**
     * This method builds the Messages that are to be delivered.
     */
    public IMessage[] getMessages() throws MessageException;
}
