/*
 * Holds one message definition: body lines, short text, sender, subject, contact, credential, bus
 * header, delivery channel, duplication flags and HTML and text forms, plus recipient links keyed
 * by recipient object id. Long body text is split into lines no wider than the configured message
 * token length. Equality rests only on the object id. Recipients are resolved through a
 * replaceable retriever that defaults to RecipientRetrieverImpl.
 */
package jaltevio.logictier.message;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.jdbc.props.JDBCConnectionProperties;
import com.norbevia.jsmcommon.jms.ChannelType;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jaltevio.datatier.message.JDBCDhJDBCMessageStruct;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.services.RepositoryServicesImpl;

/**
 * Data model for message templates and default message definitions.
 *
 */
public class MessageStructImpl extends NCBaseObjectImpl 
                               implements IMessageStruct {
    static final long serialVersionUID = 70009003L;

    /**
     * Ordered body lines. The getter returns this live Vector, and the setter stores the caller's
     * Vector itself.
     */
    private Vector m_messageLines = new Vector();
    private String m_shortMessage = ""; //$NON-NLS-1$
    private String m_from = ""; //$NON-NLS-1$
    private String m_subject = ""; //$NON-NLS-1$
    /**
     * Recipient links keyed by recipient object id, so adding a second link for the same recipient
     * replaces the first.
     */
    private Hashtable m_recipients = new Hashtable();
    private boolean m_staticMessageRecipient = true;
    /**
     * Stays invalid until a channel is set explicitly.
     */
    private ChannelType m_channelType = ChannelType.INVALID_DELIVERY_CHANNEL;
    private boolean m_applyMsgDuplicationAvoidance;
    private boolean m_archiveMsgDuplicationAvoidance;

    private String m_contact;
    private String m_credential;

    private BiBusHeader m_biBusHeader;
    
    private boolean m_isCustomView = false;
    
    /**
     * Transient, so it is left out of the serialized form.
     */
    private transient IRecipientRetriever m_recipient_retriever = new RecipientRetrieverImpl();
    
    /**
     * Matches only on object id. The argument must be an IMessageStruct; any other non-null type
     * throws ClassCastException at the cast.
     */
    public boolean equals ( Object messageStruct )  {
      if ( null == messageStruct ) {
         return false;
      }

      boolean        success = false;
      IMessageStruct msgStruct = (IMessageStruct) messageStruct;

      if ( (msgStruct.getNCObjectId()).equals( getNCObjectId() ) )  {
         success = true;
      }
      return success;
    }

    public boolean addMessageLine(IMessageLine ml) {
        int origSize = m_messageLines.size();
        m_messageLines.addElement(ml);
        int newSize = m_messageLines.size();

        // True when the vector grew by exactly one element.
        return (++origSize == newSize);
    }
    /**
     * Read once from the "SDS" JDBC properties when the class loads, and used as the maximum
     * length of one text line.
     */
    private static int MESSAGE_TEXT_COLUMN_WIDTH = JDBCConnectionProperties.instance("SDS").getMessageTokenLength();
    public boolean addMessageLine(String text) {
        int origSize = m_messageLines.size();

        // Text messages have a restriction in size on the DBMS in terms
        // of the column size. So we set some size limit that mirrors
        // that and make sure we chunk the text according to these borders.
        int i = 0;
        // With a width of 100 and 250 characters, this adds lines for 0–100, 100–200 and 200–250.
        // Empty text adds nothing, and the method returns false.
        for( int sizeLeft = text.length(); sizeLeft > 0; sizeLeft -= MESSAGE_TEXT_COLUMN_WIDTH )
        {
        	if( sizeLeft <= MESSAGE_TEXT_COLUMN_WIDTH )
        	{
                m_messageLines.addElement( new TextMessageLine( text.substring( i ) ));
        		break;
        	}
            m_messageLines.addElement( new TextMessageLine( text.substring( i,
            		i + MESSAGE_TEXT_COLUMN_WIDTH ) ));
        	i += MESSAGE_TEXT_COLUMN_WIDTH;
        }
        
        int newSize = m_messageLines.size();

        return (origSize < newSize);
    }

    public void setShortMessage(String text) {
        m_shortMessage = text;
    }

    public void setRecipientLinks(IRecipientLink[] links) {
       // A new map replaces the old links entirely. Of two links with the same recipient id, the
       // later one in the array wins.
       Hashtable linkMap = new Hashtable();
       for ( int i=0; i<links.length; i++ ) {
         linkMap.put(links[i].getRecipientId(), links[i]);
       }
       m_recipients = linkMap;
    }
    
    /**
     * @return the list of m_messageLines for this.
     */
    public Vector getMessageLines() {
        return m_messageLines;
    }

    public void setMessageLines(Vector messageLines) {
    	m_messageLines = messageLines;
    }

    public String getShortMessage() {
        // Null is reported as an empty string here and in getFrom and getSubject, so callers never
        // get null from these three.
        return m_shortMessage == null ? "" : m_shortMessage; //$NON-NLS-1$
    }
    
    public void setFrom(String from) {
    	m_from = from;
    }
    public String getFrom() {
    	return m_from == null ? "" : m_from; //$NON-NLS-1$
    }
    public void setSubject(String subject) {
    	m_subject = subject;
    }
    public String getSubject() {
    	return m_subject == null ? "" : m_subject; //$NON-NLS-1$
    }
    
    public boolean isAvoidMessageDuplication() {
    	return m_applyMsgDuplicationAvoidance;
    }

    public boolean isArchiveMessageDuplicationAvoidance() {
    	return m_archiveMsgDuplicationAvoidance;
    }

    public void setAvoidMessageDuplication(boolean status) {
    	m_applyMsgDuplicationAvoidance = status;
    }
    
    public void setArchiveMessageDuplicationAvoidance(boolean status) { 
    	m_archiveMsgDuplicationAvoidance = status;
    }
    
   public boolean isStatic() {
      return m_staticMessageRecipient;
   }

   public void setStatic(boolean staticMessageRecipient ) {
      m_staticMessageRecipient = staticMessageRecipient;
   }

    private JDBCDhJDBCMessageStruct getDataHelper() {
        IPersistManager pm = getPersistManager();
        // Returns null when the persist manager cannot supply the helper.
        JDBCDhJDBCMessageStruct dhelper = null;
        try {
            dhelper =
            (JDBCDhJDBCMessageStruct) pm.getDataHelper(NCObjectType.MESSAGE_STRUCT);
        } catch (PersistManagerException e) {
        }

        return dhelper;
    }

    private IPersistManager getPersistManager() {
        return RepositoryServicesImpl.instance().getPersistManager();
    }

    public String getContact() {
        return m_contact;
    }

    public void setContact(String contact) {
        m_contact = contact;
    }
    
    public ChannelType getChannelType()
    {
    	return m_channelType;
    }

    public void setChannelType( ChannelType channelType )
    {
    	m_channelType = channelType;
    }
    
    public void removeRecipientLink(IRecipientLink recipientLink) {
        m_recipients.remove(recipientLink.getRecipientId());
    }
    
    public void addRecipientLink(IRecipientLink recipientLink) {
        // Keyed like setRecipientLinks, so a second link for the same recipient replaces the
        // first.
        m_recipients.put(recipientLink.getRecipientId(),recipientLink);
    }
 
    public IRecipientLink[] getRecipientLinks()  {
       // The array is filled in Hashtable enumeration order, which need not be the order the links
       // were added in.
       IRecipientLink[] linkArray = new IRecipientLink[m_recipients.size()];
       Enumeration xenum = m_recipients.elements();
       int index = 0;
       while ( xenum.hasMoreElements()) {
         linkArray[index] = (IRecipientLink) xenum.nextElement();
         index++;
       }
       return linkArray;
    }

    public void setCustomView(boolean isView)
    {
        m_isCustomView = isView;
    }
    
    public boolean isCustomView()
    {
        return m_isCustomView;
    }
    
    public void setCredential(String cred)
    {
        m_credential = cred;
    }
    
    public String getCredential()
    {
        return m_credential;
    }

    public void setRecipientRetriever(IRecipientRetriever retriever)
    {
        m_recipient_retriever = retriever;
    }
    
    public IRecipientRetriever getRecipientRetriever()    {
        return m_recipient_retriever;
    }

    public BiBusHeader getBusHeader()
    {
        return m_biBusHeader;
    }

    public void setBusHeader(BiBusHeader busHeader)
    {
        m_biBusHeader = busHeader;
    }
    
    private String m_html_form;
    private String m_text_form;
    
    public void setHtmlForm(String htmlForm)
    {
        m_html_form = htmlForm;
    }
    public void setTextForm(String textForm)    {
        m_text_form = textForm;
    }
    public String getHtmlForm() {
       return m_html_form;
    }
    public String getTextForm() {
       return m_text_form;
    }
}
