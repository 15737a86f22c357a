package com.norbevia.monitor.impl;

/**
 * Enumeration like object for the result type of the cancel method
 * 
 */
public class EventResultType
{
    /**
     * The Cancel succeeded for the task that has this value.
     */
    public static final EventResultType CANCEL_SUCCEEDED = new EventResultType("CANCEL_SUCCEEDED");

    /**
     * The Cancel failed for the task that has this value.
     */
    public static final EventResultType CANCEL_FAILED = new EventResultType("CANCEL_FAILED");

    /**
     * The task that has this value is non local in this container instance
     */
    public static final EventResultType CANCEL_NON_LOCAL = new EventResultType("NON_LOCAL_CANCEL");

    /**
     * The task that has this value was left unchanged
     */
    public static final EventResultType CANCEL_UNCHANGED = new EventResultType("UNCHANGED_EVENTS");

    /**
     * Internal String representation of the status
     */
    private String m_type;

    /**
     * Hidden constructor for our enumeration
     * 
     * @param type
     */
    private EventResultType(String type)
    {
        // The constructor is private, so these four constants are the only instances.
        m_type = type;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o)
    {
        if( o instanceof EventResultType )
        {
            // Equality depends only on the label string. Note that CANCEL_NON_LOCAL's label is
            // "NON_LOCAL_CANCEL" and CANCEL_UNCHANGED's is "UNCHANGED_EVENTS", and toString
            // returns these labels.
            return m_type.equals(((EventResultType) o).m_type);
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return m_type.hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return m_type;
    }
}
