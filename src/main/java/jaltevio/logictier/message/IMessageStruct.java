package jaltevio.logictier.message;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.jms.ChannelType;

import java.io.Serializable;
import java.util.Vector;

import jaltevio.logictier.base.INCBaseObject;

/**
 * <p>
 * This interface describes a MessageStruct object associated with a JalteVio Server. It holds the message template
 * information together with the channel and recipients of a message.
 * </p>
 *
 */
public interface IMessageStruct extends INCBaseObject, Serializable {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;
    /**
     * this string is a constant value that will be used by Recipients Controlls and the IMessageStruct controll to map
     * the RECIPIENTS Property in the recipients control to a IRecipient[] to be used by to populate the Recipients
     * value in the class implementing IMessageStruct.
     */
    public static final String recipientsPropertyName = "RECIPIENTS";

    /**
     * this string is a constant value that will be used by Lines Controlls and the IMessageStruct controll to map the
     * LINES Property in the lines control to a Vector of IMessageLine objects to be used to populate the Lines value in
     * the class implementing IMessageStruct.
     */
    public static final String messageLinesPropertyName = "LINES";

    /**
     * this string is a constant value that will be used by Lines Controlls and the IMessageStruct controll to map the
     * SUBJECT Property in the lines control to the Subject value in the class implementing IMessageStruct.
     */
    public static final String subjectPropertyName = "SUBJECT";

    /**
     * An Integer constant that indicates that this message does not need to have dynamically built message content and
     * dynamically computed recipients.
     */
    public static final int DEFAULT_DATA = 0;
    /**
     * An Integer constant that indicates that this message has static recipients and does not need to have dynamically
     * built message content.
     */
    public static final int STATIC_RECIPIENTS_STATIC_DATA = 1;
    /**
     * An Integer constant that indicates that this message has dynamically Built Data but does not need to have
     * dynamicaly computed recipients.
     */
    public static final int STATIC_RECIPIENTS_DYNAMIC_DATA = 2;
    /**
     * An Integer constant that indicates that this message has dynamically computed recipients but does not need to
     * have dynamically built message content.
     */
    public static final int DYNAMIC_RECIPIENTS_STATIC_DATA = 3;

    /**
     * An Integer constant that indicates that this message has dynamically Built Data and needs to have dynamicaly
     * computed recipients.
     */
    public static final int DYNAMIC_RECIPIENTS_DYNAMIC_DATA = 4;

    /**
     * An Integer constant that indicates that this message has dynamically computed recipients and data.
     */
    public static final int DYNAMIC_RECIPIENTS_DATA = 5;

    /** Return true if added, false if wasn't added (for some other non-exception reason) */
    public boolean addMessageLine(IMessageLine item);

    /** Add a string line to the message */
    public boolean addMessageLine(String item);

    /** This method sets the text that is to be sent to a short message channel such as pager */
    public void setShortMessage(String msg);

    /** This method gets the text that is to be sent to a short message channel such as pager */
    public String getShortMessage();

    /**
     * This method returns the links to the recipients of the message.
     */
    public IRecipientLink[] getRecipientLinks();

    /**
     * This method returns a list of IMessageLine objects that are the lines of a message.
     */
    public Vector getMessageLines();

    /**
     * This method sets whether duplicate messages should be avoided.
     *
     * @param avoidMessageDuplication
     *            This parameter determines whether messages should be delivered in ways that avoid duplicate message
     *            entries.
     */
    public void setAvoidMessageDuplication(boolean avoidMessageDuplication);

    /**
     * This method sets whether duplicate message should be avoided in the archives.
     *
     * @param archiveMessageDuplicationAvoidance
     *            This parameter determines whether duplicate message entries should be made in the archive.
     */
    public void setArchiveMessageDuplicationAvoidance(boolean archiveMessageDuplicationAvoidance);

    /**
     * This method sets the list of IMessageLine objects that are the lines of a message.
     */
    public void setMessageLines(Vector messageLines);

    /** This method sets the name of the sender of the message. */
    public void setFrom(String from);

    /** This method retrieves the name of the sender of the message. */
    public String getFrom();

    /**
     * This method sets the subject assigned to the message.
     *
     * @param subject
     *            The subject of the message.
     */
    public void setSubject(String subject);

    /**
     * This method sets the links to the recipients of the message.
     */
    public void setRecipientLinks(IRecipientLink[] recipients);

    /**
     * This method retrieves the subject assigned to the message.
     *
     * @return The subject of the message.
     */
    public String getSubject();

    /**
     * This method retrieves whether this message should attempt to avoid duplicating the message for each recipient to
     * which it was sent.
     *
     * @return whether this message should attempt to avoid duplicating the message for each recipient to which it was
     *         sent.
     */
    public boolean isAvoidMessageDuplication();

    /**
     * This method retrieves whether duplicated messages should be avoided in the archives.
     *
     * @return whether duplicated messages should be avoided in the archives.
     */
    public boolean isArchiveMessageDuplicationAvoidance();

    /**
     * This method is used to retrieve a boolean that indicates whether this message is to be delivered as a constant
     * message for all recipients, or whether there will be different message content for each recipient.
     *
     * @return true when the message is the same content for all the recipients, false when the content is different
     *         for different recipients.
     */
    public boolean isStatic();

    /**
     * This method is used to set a boolean that indicates whether this message is to be delivered as a constant message
     * for all recipients, or whether there will be different message content for each recipient.
     *
     * @param isStatic
     *            true when the message is the same content for all the recipients, false when the content is
     *            different for different recipients.
     */
    public void setStatic(boolean isStatic);

    /**
     * This method retrieves a channel type associated with this IMessageStruct. Valid values are defined in the class
     * ChannelType.
     *
     * @return The channel that this IMessage will be sent to after it is assembled.
     */
    public ChannelType getChannelType();

    /**
     * This method retrieve the current unique identifier for a particular notification channel.
     *
     * @return The unique identifier of the notification channel that is going to do the sending of the message.
     */
    public String getContact();

    /**
     * This method sets the current unique identifier for a particular notification channel.
     *
     * @param contactId
     *            The unique identifier of the notification channel that is going to do the sending of the message.
     */
    public void setContact(String contactId);

    /**
     * This method associates a channel type with this IMessageStruct. Valid values are defined in the class
     * ChannelType.
     *
     * @param channelType
     *            The channel that this IMessage will be sent to after it is assembled.
     */
    public void setChannelType(ChannelType channelType);

    /**
     * This method removes a IRecipientLink from the list of IRecipientLinks of an IMessageStruct.
     */
    public void removeRecipientLink(IRecipientLink link);

    /**
     * This method adds a IRecipientLink to the list of IRecipientLinks of an IMessageStruct.
     */
    public void addRecipientLink(IRecipientLink recipient);

    /**
     * This method sets a flag indicating whether a custom view is being used for this MessageStruct.
     *
     * @param customViewFlag
     *            The flag to set.
     */
    public void setCustomView(boolean customViewFlag);

    /**
     * This method returns whether a custom view is being used for this MessageStruct.
     *
     * @return whether a custom view is being used for this MessageStruct
     */
    public boolean isCustomView();

    /**
     * This method sets the credential(password) of the creator of the JobData object
     */
    public void setCredential(String credential);

    /**
     * This method gets the credential(password) of the creator of the JobData object
     */
    public String getCredential();

    /**
     * This method sets a IRecipientRetriever object that will be used to retrieve the recipients referenced by the
     * recipient links of this object.
     *
     * @param recipientRetriever
     *            The recipient retriever to set.
     */
    public void setRecipientRetriever(IRecipientRetriever recipientRetriever);

    /**
     * This method gets the IRecipientRetriever object that will be used to retrieve the recipients referenced by the
     * recipient links of this object.
     *
     */
    public IRecipientRetriever getRecipientRetriever();

    /**
     * This method get the BiBusHeader to be used if sending an email
     */
    public BiBusHeader getBusHeader();

    /**
     * This method sets the BiBusHeader to be used if sending an email
     */
    public void setBusHeader(BiBusHeader busHeader);

    /**
     * This method sets the html format version of the message.
     */
    public void setHtmlForm(String htmlForm);

    /**
     * This method sets the text format version of the message.
     */
    public void setTextForm(String textForm);

    /**
     * This method returns the html format version of the message.
     */

    public String getHtmlForm();

    /**
     * This method returns the text format version of the message.
     */
    public String getTextForm();
}
