package jaltevio.logictier.message;

import java.util.Vector;

/**
 * Holds a single URL. Unlike TextMessageLine, a new element replaces the stored value instead of
 * appending to it.
 */
public class URLMessageLine implements IMessageLine {

    static final long serialVersionUID = 70009003L;

    private String m_message = null;

    // Line separator lineSeparator.
    private String lineSeparator = new String(new char[]{'\n'}); //NOPSEUDOLOC_I18n

    //////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////
    public URLMessageLine(String msg) {
        m_message = msg;
    }

    public URLMessageLine() {
    }

    //////////////////////////////////////////////////////////////////////////
    // IMessageLine Implementation
    //////////////////////////////////////////////////////////////////////////
    /**
     * Returns the string text that constitutes this line.
     *
     * @return String with the message text in it.
     */
    @Override
    public String toString() {
        // The URL "abc" renders as "\n\nURL:\nabc\n". With no URL set, "null" is printed in its
        // place.
        return lineSeparator + lineSeparator + "URL:" + lineSeparator + m_message + lineSeparator; //$NON-NLS-1$
    }

    @Override
    public Vector getMessageElements() {
        Vector message = new Vector();
        // An unset URL gives an empty vector, not one holding null.
        if( m_message != null ) {
        	message.addElement(m_message);
        }
        return message;
    }

    public String getURL() {
        return m_message;
    }

    @Override
    public void addMessageElement(Object element) {
        m_message = (String) element;
    }

    /**
     * Replaces a portion of the URL info with the given string. If found, the first occurrence of targetValue
     * is taken out and updateValue is inserted in its place.
     *
     * @param updateValue String to insert in place of targetValue
     * @param targetValue String to be replaced.
     */
    public void replaceURLInfo(String updateValue, String targetValue) {
        // Only the first occurrence is replaced, e.g. "a/ID/b/ID" with target "ID" and update "7"
        // gives "a/7/b/ID". An empty target matches at index 0, so updateValue becomes a prefix.
        // With no URL or no match, nothing changes.
        if ((null != m_message) && (m_message.indexOf(targetValue) > -1)) {
            String subStr1 = m_message.substring(0, m_message.indexOf(targetValue));
            String subStr2 = m_message.substring(m_message.indexOf(targetValue) + targetValue.length());
            m_message = subStr1 + updateValue + subStr2;
        }
    }
}
