package jaltevio.logictier.message;

/**
 * This class represents a set of enums used by IMessageLine objects that indicate what type of information is
 * represented by the message line.
 */

public class MessageLineType {
    /**
     * This is a fixed set of constants: the constructor is private, so URL_TYPE, TEXT_TYPE and
     * DATA_TYPE are the only instances. The index values 0, 1 and 2 are what getType maps back
     * from.
     */
    private int m_index;
    private static final int URL_TYPE_INDEX = 0;
    private static final int TEXT_TYPE_INDEX = 1;
    private static final int DATA_TYPE_INDEX = 2;

    /** a value indicating that the message line is a URL reference */
    public static final MessageLineType URL_TYPE = new MessageLineType(URL_TYPE_INDEX);

    /** a value indicating that the message line is a text message. */
    public static final MessageLineType TEXT_TYPE = new MessageLineType(TEXT_TYPE_INDEX);

    /** a value indicating that the message line is a binary data. */
    public static final MessageLineType DATA_TYPE = new MessageLineType(DATA_TYPE_INDEX);

    // private c'tor
    private MessageLineType(int index) {
        super();
        m_index = index;
    }

    /**
     * getIndex returns the integer index associated with this MessageLineType.
     */
    public int getIndex() {
        return m_index;
    } // end getIndex

    /**
     * getType returns the MessageLineType associated with the given index, or null if there is none.
     */
    public static MessageLineType getType(int index) {
        // An index outside 0 to 2 returns null.
        MessageLineType type = null;
        if (index == URL_TYPE_INDEX) {
            type = URL_TYPE;
        } else if (index == TEXT_TYPE_INDEX) {
            type = TEXT_TYPE;
        } else if (index == DATA_TYPE_INDEX) {
            type = DATA_TYPE;
        }

        return type;
    } // end getType

    /**
     * equals returns true if the object passed in is a MessageLineType and its index is the same as this objects index.
     */
    public boolean equals(Object object) {
        // Equality depends only on the index, and hashCode returns that same index, so the two
        // stay consistent for use in hashed collections.
        boolean isEqual = false;

        if (object instanceof MessageLineType) {
            MessageLineType type = (MessageLineType) object;
            if (type.getIndex() == getIndex()) {
                isEqual = true;
            }
        }

        return isEqual;
    } // end equals

    /**
     * hashCode returns the integer index associated with this MessageLineType.
     */
    public int hashCode() {
        return getIndex();
    } // end hashCode
}
