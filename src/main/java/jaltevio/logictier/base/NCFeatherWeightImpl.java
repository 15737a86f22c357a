/*
 * Holds an object type plus the inherited id, name, description and version, for code that needs
 * those properties without a full object. Both constructors check the type and id before storing
 * anything, then store the remaining values through the inherited setters.
 */
package jaltevio.logictier.base;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.Serializable;

import jaltevio.accesscontrol.CMVersion;
import jaltevio.exceptions.NCException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.NCObjectTypeException;

/**
 * <p>
 * This class is the base class for the JalteVio FeatherWeight Objects. It provides an implementation of
 * INCFeatherWeight.
 * </p>
 */
public class NCFeatherWeightImpl extends NCBaseObjectImpl implements INCFeatherWeight, Serializable {
    static final long serialVersionUID = 70009003L;
    private NCObjectType mNCObjectType = null;

    /**
     * A null type or id is logged at error level and rejected with NCObjectTypeException, so
     * construction never completes with either of them missing.
     */
    public NCFeatherWeightImpl(NCObjectType objectType, NCObjectId id, String name, String description)
            throws NCException {
        if (null == objectType) {
            String errMsg = new String("object type passed to NCFeatherWeight is null");
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");

            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL, ap);
            throw new NCObjectTypeException(I18NCode.MSG_OBJECT_IS_NULL);
        }

        if (null == id) {
            String errMsg = new String("id passed to NCFeatherWeight is null");
            AuditProperties ap = AuditPropUtil.doProps(this.getClass(), "Warning");

            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_OBJECT_IS_NULL, ap);
            throw new NCObjectTypeException(I18NCode.MSG_OBJECT_ID_IS_NULL);
        }

        mNCObjectType = objectType;
        setNCObjectId(id);
        // setName trims the name and ignores null, and setDescription ignores null, so null inputs
        // keep the inherited defaults.
        setName(name);
        setDescription(description);
    }

    public NCFeatherWeightImpl(NCObjectType objectType, NCObjectId id, String name, String description,
            CMVersion version) throws NCException {
        // Chaining runs the null checks first; the version is then stored as given, including
        // null, and replaces the default.
        this(objectType, id, name, description);
        setCMVersion(version);
    }

    /**
     * The type is set only by the constructor and is never null.
     */
    public NCObjectType getNCObjectType() {
        return mNCObjectType;
    }
}
