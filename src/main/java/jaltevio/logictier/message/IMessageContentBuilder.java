package jaltevio.logictier.message;

/**
 * This interface is for the Strategy pattern. Each algorithm that can create a IMessageContent object for each content
 * type should implement this interface.
 *
 */

public interface IMessageContentBuilder {
    /**
     * Builds the content object for one content type.
     */
    public IMessageContent getMessageContent();
}
