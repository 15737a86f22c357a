package jaltevio.logictier.message;

import java.io.Serializable;
import java.util.Vector;

/**
 * <p>
 * This interface represents the base logical lines of text and data we manage in our product. The intent is that though
 * a variety of mechanisms, the lines will be eventually be converted into a message ready to send by some mechanism.
 * </p>
 */
public interface IMessageLine extends Serializable {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /** Converts a message line to a string respresentation. */
    public String toString();

    /** Returns the vector of Message Elements that are associated with this IMessageLine. */
    public Vector getMessageElements();

    /** This method adds a message element to a line */
    public void addMessageElement(Object messageElement);

}
