package jaltevio.logictier.message;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.jms.ChannelType;
import com.norbevia.jsmcommon.jms.IDeliverable;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.logictier.recipient.IRecipient;

/**
 * <p>
 * This interface describes the methods associated with a business Message, which makes up the body of all
 * Jaltevio deliverables.
 * </p>
 */
public interface IMessage extends INCBaseObject, IDeliverable {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /**
     * Fields declared in an interface are implicitly public, static and final. These are channel
     * name constants shared by every implementation.
     */
    public String SMSMessage = "SMS_MESSAGE";
    public String SMTPMessage = "SMTP_MESSAGE";
    public String WebMessage = "WEB_MESSAGE";
    public String FlatFileMessage = "FLAT_FILE_MESSAGE";
    public String AllChannelsMessage = "ALL_CHANNELS_MESSAGE";

    /** This method retrieves the sender for this message. */
    public String getFrom();

    /** This method retrieves the message. */

    public String getMessageText();

    /** This method retrieves the JalteVio id for this message. */

    public NCObjectId getNCObjectId();

    /** This method retrieves a short message that is associated with this message. */
    public String getShortMessage();

    /**
     * This method returns the recipients of this message
     *
     * @return recipients The list of recipients for this message.
     */
    public IRecipient[] getRecipients();

    /**
     * This method retrieves a truncated representation of the body of the message.
     *
     * @param maxLength
     *            The maximum length of the message.
     *
     * @return The truncated message.
     */
    public String getShortMessage(int maxLength);

    /**
     * This method retrieves the subject assigned to this message.
     *
     * @return The subject of the message.
     */
    public String getSubject();

    /** Returns the ChannelType for this IDeliverable */
    public ChannelType getType();

    /**
     * This method gets the ITask that created this object.
     */
    public ITask getCreatingTask();

    /**
     * This method sets the ITask that created this object.
     */
    public void setCreatingTask(ITask task);

    /**
     * This method sets the id of the MessageStruct that was used to create this message.
     */
    public void setMessageStructId(NCObjectId messageStructId);

    /**
     * This method gets the id of the MessageStruct that was used to create this message.
     */
    public NCObjectId getMessageStructId();

    /**
     * This method sets the MessageContent object for this Message.
     */
    public void setMessageContent(IMessageContent messageContent);

    /**
     * This method get the credential to be used if sending an email
     */
    public String getCredential();

    /**
     * This method sets the credential to be used if sending an email
     */
    public void setCredential(String credential);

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

    /**
     * This method returns true if the message has an alternative message content.
     */

    public boolean isAlternativeBody();

    /**
     * Reports the outcome of one delivery attempt. JobMessage fires a MESSAGE_SENT event on every
     * successful call, but fires SEND_FAILED only on the first failed call. There the creating
     * task must already be set, because the event is keyed by that task's id.
     */
    public void wasSent(boolean succeeded);

}
