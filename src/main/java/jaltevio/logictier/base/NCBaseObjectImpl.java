package jaltevio.logictier.base;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.accesscontrol.CMVersion;

/**
 * <p>
 * This class is the base class for all JalteVio Objects. It provides the basic implementation of INCBaseObject.
 * </p>
 */
public abstract class NCBaseObjectImpl implements INCBaseObject {
    static final long serialVersionUID = 70009003L;
    /**
     * There is no default id, so this stays null until setNCObjectId is called.
     */
    private NCObjectId m_oid;
    /**
     * Name and description start empty, and their setters ignore null, so these getters never
     * return null.
     */
    private String m_name = "";
    private String m_description = "";
    private CMVersion m_cm_version = new CMVersion();

    /**
     * This method gets the object id
     */
    public NCObjectId getNCObjectId() {
        return m_oid;
    }

    /**
     * This method gets the name of the object
     */
    public String getName() {
        return m_name;
    }

    /**
     * This method gets the description of the object
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * This method sets the object id
     */
    public void setNCObjectId(NCObjectId oid) {
        m_oid = oid;
    }

    /**
     * This method sets the name of an object instance
     */
    public void setName(String name) {
        if (name != null) {
            // The name is trimmed, so "  Pump A " is stored as "Pump A".
            m_name = name.trim();
        }
    }

    /**
     * This method sets the description of an object
     */
    public void setDescription(String description) {
        if (description != null) {
            // Unlike the name, the description is stored untrimmed.
            m_description = description;
        }
    }

    /**
     * Get the CM version
     */
    public CMVersion getCMVersion() {
        return m_cm_version;
    }

    /**
     * set the CMVersion
     */
    public void setCMVersion(CMVersion version) {
        // Null is accepted here and replaces the default CMVersion.
        m_cm_version = version;
    }
}
