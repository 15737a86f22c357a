package jaltevio.logictier.message;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.Date;

import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.logictier.recipient.IRecipient;

/**
 * This class represents the base implementation of all messages.
 */
public abstract class MessageImpl extends NCBaseObjectImpl implements IMessage {

    static final long serialVersionUID = 70009003L;

    private String m_from = null;

    /**
     * The array is stored as passed and getRecipients returns this same array.
     */
    private IRecipient[] m_to = null;

    /**
     * The subject defaults to a single space, and a null subject in the constructor keeps that
     * default.
     */
    private String m_subject = " ";

    private IMessageContent m_messageContent; // set on c'tor or setMessageContent method

    private String m_timeStamp = null;

    /**
     * JobMessage needs this set before wasSent is called, because its events use the task's id.
     */
    private ITask m_creating_task; // set by the Task when it creates this IMessage.

    private NCObjectId m_message_struct_id; // id of message struct message built from, set by factory

    private String m_credential;

    private BiBusHeader m_biBusHeader;
    private String m_html_form;
    private String m_text_form;

    /**
     * This c'tor initializes the MessageImpl superclass.
     *
     * @param from The sender of this message.
     * @param to The recipients that this message goes to.
     * @param subject The optional message subject.
     * @param message The body of the message.
     */
    public MessageImpl(String from, IRecipient[] to, String subject, IMessageContent message) {
        // The content may be null here, but it must be set through setMessageContent before
        // getMessageText or getShortMessage is called.
        m_messageContent = message;
        this.m_from = from;
        if (subject != null) {
            m_subject = subject;
        }

        this.m_to = to;
        m_timeStamp = new Date().toString();
        // Every message gets a fresh object id at construction. This message id is separate from
        // the struct id that the factory records through setMessageStructId.
        this.setNCObjectId(NCObjectId.createNew()); // this is the base object ID (i.e. the message
                                                    // ID)
    }

    /** This method retrieves the sender for this message. */
    public String getFrom() {
        return m_from;
    }

    /** This method retrieves the message. */

    public String getMessageText() {
        return m_messageContent.getMessageText();
    }

    public String getShortMessage() {
        return m_messageContent.getShortMessageText();
    } // end getShortMessage

    public String getShortMessage(int nMaxLength) {
        return getShortMessage();
    } // end getShortMessage

    /** This method retrieves the subject assigned to this message. */
    public String getSubject() {
        return m_subject;
    }

    /**
     * This method returns the recipients of this message
     */
    public IRecipient[] getRecipients() {
        return m_to;
    }

    /**
     * This method returns the ITask that created this object.
     */
    public ITask getCreatingTask() {
        return m_creating_task;
    }

    /**
     * This method sets the ITask that created this object.
     */
    public void setCreatingTask(ITask task) {
        m_creating_task = task;
    }

    /*
     * This method returns the NCObjectId of the message struct that was used to create this message.
     */
    public NCObjectId getMessageStructId() {
        return m_message_struct_id;
    }

    /*
     * This method sets the id of the MessageStruct that was used to create this message.
     */
    public void setMessageStructId(NCObjectId message_struct_id) {
        m_message_struct_id = message_struct_id;
    }

    /*
     * This method sets the MessageContent object for this Message.
     */
    public void setMessageContent(IMessageContent messageContent) {
        m_messageContent = messageContent;
    }

    /*
     * This method get the credential to be used if sending an email
     */
    public String getCredential() {
        return m_credential;
    }

    /*
     * This method sets the credential to be used if sending an email
     */
    public void setCredential(String message_credential) {
        m_credential = message_credential;
    }

    // subclasses handle the outcome of the delivery
    public abstract void wasSent(boolean succeeded);

    /*
     * This method get the BiBusHeader to be used if sending an email
     */
    public BiBusHeader getBusHeader() {
        return m_biBusHeader;
    }

    /*
     * This method sets the BiBusHeader to be used if sending an email
     */
    public void setBusHeader(BiBusHeader busHeader) {
        m_biBusHeader = busHeader;
    }

    /*
     * This method sets the html format version of the message.
     */
    public void setHtmlForm(String htmlForm) {
        this.m_html_form = htmlForm;
    }

    /*
     * This method sets the text format version of the message.
     */
    public void setTextForm(String textForm) {
        this.m_text_form = textForm;
    }

    /*
     * This method returns the html format version of the message.
     */

    public String getHtmlForm() {
        return m_html_form;
    }

    /*
     * This method returns the text format version of the message.
     */
    public String getTextForm() {
        return m_text_form;
    }

    /**
     * True only when both the text and HTML forms are non-null, even if either one is an empty
     * string.
     */
    public boolean isAlternativeBody() {
        return (null != m_text_form && null != m_html_form);
    }
}
