package jaltevio.logictier.base;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.io.Serializable;

import jaltevio.accesscontrol.CMVersion;

/**
 * Read-only view of the properties every JalteVio object shares. INCBaseObject adds the setters
 * and INCFeatherWeight adds the object type. Implementations are Serializable, so their fields
 * must be serializable too.
 */
public interface INCBaseObjectConsumer extends Serializable {

    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /**
     * This method retrieves a value for the unique identifier associated with this object
     *
     * @return The NCObjectId for this object.
     */
    public NCObjectId getNCObjectId();

    /**
     * This method retrieves the string that represents this object's name.
     *
     * @return The name for this object.
     */
    public String getName();

    /**
     * This method retrieves the string that represents the description of this object.
     *
     * @return The object description.
     */
    public String getDescription();

    /**
     * This method retrieves the current version of the object.
     *
     * @return The object version.
     */
    public CMVersion getCMVersion();
}
