/*
 * Holds an object id and its object type as one value. The constructor stores both exactly as
 * given and does not check for null.
 */
package jaltevio.persist;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.NCObjectType;

/**
 * This class wraps NCObjectId and NCObjectType
 * for a delete operation
 */
public class ObjectIdAndTypeWrapper {

  /**
   * These fields are package-private and not final, so code in this package can still change them
   * after construction.
   */
  NCObjectId m_objectId;
  NCObjectType m_objType;

  public ObjectIdAndTypeWrapper(NCObjectId objectId, NCObjectType objType) {
    m_objectId = objectId;
    m_objType = objType;
  }

  public NCObjectId getObjectId() {
    return m_objectId;
  }

  public NCObjectType getObjectType() {
    return m_objType;
  }
}
