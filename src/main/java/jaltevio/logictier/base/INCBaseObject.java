package jaltevio.logictier.base;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.accesscontrol.CMVersion;

/**
 * <p>
 * This interface is the base type for all JalteVio Objects. It adds the mutators for the properties exposed by
 * INCBaseObjectConsumer.
 * </p>
 */
public interface INCBaseObject extends INCBaseObjectConsumer {
    /** The Serial Version ID for this object. */
    public static final long serialVersionUID = 70009003L;

    /**
     * This method set the Object ID for this object.
     *
     * @param oid
     *            The NCObjectId to be used by this method.
     */
    public void setNCObjectId(NCObjectId oid);

    /**
     * This method sets the string representing this object's name.
     *
     * @param name
     *            The name to be used by this method.
     */
    public void setName(String name);

    /**
     * This method sets the string representing the description of this object.
     *
     * @param description
     *            The object description to be used by this method.
     */
    public void setDescription(String description);

    /**
     * This method sets the current version of the object.
     *
     * @param version
     *            The object version to be used by this method.
     */
    public void setCMVersion(CMVersion version);

}
