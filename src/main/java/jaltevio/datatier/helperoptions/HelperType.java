package jaltevio.datatier.helperoptions;

import java.io.Serializable;

/**
 * This Class indicates the level at which the extractor should download data
 * from the entity described by this command.
 */

public class HelperType implements Serializable {
    /** Serial version UID. */
    static final long serialVersionUID = 70009003L;
    /** get name. */
    private String m_name;

    /** Standard Flyweight extraction level. */
    public static final HelperType FLYWEIGHT = new HelperType("flyweight"); //$NON-NLS-1$
    /** ensure FULL treated as a FULL. */
    public static final HelperType FULL = new HelperType("full"); //$NON-NLS-1$

    /**
     * Standard equals method implementation. This implementation checks if the
     * other object is a HelperType and if it is, it compares their names.
     * 
     * @param to_be_compared
     *            an object that will be compared to this object.
     * @return true if equal.
     */
    @Override
    public boolean equals(final Object to_be_compared) {
        // By default the two objects are not equal.
        // If both object are of the same type and have the same name, then these
        // objects are equal.
        boolean equal = false;
        // make sure that the object is HelperType and that the name is the same.
        if (to_be_compared instanceof HelperType && ((HelperType) to_be_compared).getName().equals(m_name)) {
            // Equality is by name, so separate instances with the same name are equal, for example
            // a deserialized FULL and the static FULL.
            equal = true;
        }
        return equal;
    }

    /**
     * Constructor.
     * 
     * @param name
     *            a string for the name of the type.
     */
    private HelperType(final String name) {
        // The constructor is private, so FLYWEIGHT and FULL are the only values created in this
        // class.
        m_name = name;
    }

    /**
     * Getter.
     * 
     * @return String value.
     */
    private String getName() {
        return m_name;
    }
}
