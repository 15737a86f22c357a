package jaltevio.logictier.base;

import jaltevio.logictier.NCObjectType;

/**
 * <p>
 * This interface class represents getting at properties of the INCBaseObject without having the complete version of the
 * object for programs that only need these features.
 * </p>
 */
public interface INCFeatherWeight extends INCBaseObjectConsumer {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /**
     * This method will return the type associated with this JalteVio object.
     *
     * @return The NCObjectType of this object.
     */
    public NCObjectType getNCObjectType();
}
