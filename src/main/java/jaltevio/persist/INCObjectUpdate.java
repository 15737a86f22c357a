package jaltevio.persist;

import java.rmi.Remote;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObject;

/**
 * Wraps a logictier object together with its update stamp and type.
 */
public interface INCObjectUpdate extends Remote {
  /**
   * Sets our wrapped object.
   */ 
  void setObject(INCBaseObject object);
  /**
   * Returns our wrapped object.
   */ 
  INCBaseObject getObject(); 
  /**
   * Returns the count of updates associated with this object.
   */
  int getStamp();

  /**
   * Returns the type of the underlying object wrapper
   */
  NCObjectType getObjectType();
}
