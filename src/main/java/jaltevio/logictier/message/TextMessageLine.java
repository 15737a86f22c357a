/*
 * Holds one plain-text line of a message as a single string, set by the constructor or built by
 * appending elements; toString returns it unchanged, so a line made with the no-argument
 * constructor and never appended to yields null.
 */
package jaltevio.logictier.message;

import java.util.Vector;

public class TextMessageLine implements IMessageLine {

    static final long serialVersionUID = 70009003L;
    private String m_message;

    //////////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////////
    public TextMessageLine(String msg) {
        m_message = msg;
    }

    public TextMessageLine() {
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
        return m_message;
    }

    @Override
    public Vector getMessageElements() {
        Vector message = new Vector();
        message.addElement(m_message);
        return message;
    }

    @Override
    public void addMessageElement(Object element) {
        String message = (String) element;
        // Appending "a" then "b" to an empty line gives "ab", not "nullab"; a non-String element
        // throws ClassCastException.
        m_message = m_message == null ? message : (m_message + message);
    }

}
