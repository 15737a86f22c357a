package jaltevio.persist;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.datatier.IJDBCEntityHelper;
import jaltevio.datatier.accesscontrol.IJDBCDhObjectCat;
import jaltevio.datatier.base.ObjectTypeHelper;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;

/**
 * This interface outlines a points of access for a Persist subsystem
 * that we can warp out components to.
 * <br>
 * The PersistManager is the  Manager of the Datatier, and therefore
 * has as a datatier factory for entity and helper objects.
 * <p>
 * store is now use for both new and updates of object
 */
public interface IPersistManager {
  /**
   * @param oev notice wrapper being stored - this gets an update count.
   * <br>
   * @throws PersistManagerException.
   * @return boolean - returns true if an update or false if a new store...
   */  
  boolean store(java.sql.Connection aConn, INCObjectUpdate oev, Principal p, boolean force) throws PersistManagerException;

  /**
   * @param oev notice wrapper being stored - this gets an update count.
   * <br>
   * @throws PersistManagerException.
   * @return boolean - returns true if an update or false if a new store...
   */  
  boolean store(java.sql.Connection aConn, INCObjectUpdate oev, Principal p) throws PersistManagerException;
  
  /**
   * @param oev notice wrapper being stored - this gets an update count.
   * <br>
   * @throws PersistManagerException.
   */
  void store(INCObjectUpdate oev, Principal p) throws PersistManagerException;

  /**
   * Unlike the other storeNew overloads, this one runs on the caller's connection and throws
   * StoreObjectException. That exception extends LocalizableException directly, not
   * PersistManagerException, so a handler written for the deprecated overloads will not catch its
   * failures.
   */
  void storeNew(INCBaseObjectConsumer ai, jaltevio.logictier.NCObjectType objType, jaltevio.logictier.NCObjectType subType,
                java.sql.Connection con, Principal principal) throws StoreObjectException;

  /** @deprecated */ 
  void storeNew(INCBaseObjectConsumer ai, jaltevio.logictier.NCObjectType objType, jaltevio.logictier.NCObjectType subType,
                Principal principal) throws PersistManagerException;

  /** @deprecated */
  void storeNew(INCBaseObjectConsumer ai, jaltevio.logictier.NCObjectType objType, Principal principal) throws PersistManagerException;
  /**
   * Call is gated by Portal security checks, contacts persist
   * layer directly to perform action. Object is linked to its
   * derivitive.
   */
  void delete(NCObjectId objectId, jaltevio.logictier.NCObjectType objType, Principal priv) throws PersistManagerException;

  /**
   * This is the same delete as above, but on the caller's connection, so it can share that
   * connection with other work. Failures still surface as PersistManagerException.
   */
  void delete(NCObjectId objectId, jaltevio.logictier.NCObjectType objType,
              Principal principal, java.sql.Connection multiOpConnection) throws PersistManagerException;


  /**
   * @param objType NCObjectype
   * <br>
   * @return IJDBCEntityHelper - specific for that type of object.
   */ 
  IJDBCEntityHelper getDataHelper(jaltevio.logictier.NCObjectType objType) throws PersistManagerException;

  /**
   * Rietrives a objecttypehelper so that actual logictier objects
   * can construct themselves.
   */
  ObjectTypeHelper getObjectTypeHelper();


  /**
   * Causes a specific and complete retrival of an object, which is handed back in the
   * form of a INCObjectUpdate. Logictier objects will directly store INCBaseObjectConsumers,
   * which are the specific Entity Beans, where sets and getters may be called.
   */
  INCObjectUpdate findNCObjectUpdateByOid(NCObjectId objID, jaltevio.logictier.NCObjectType objType,Principal principal) throws PersistManagerException;

  /**
   * Rietrives a list which can be transversed using the next() method.
   */ 
  java.util.Iterator getObjectList(jaltevio.logictier.NCObjectType objType,Principal principal) throws PersistManagerException;

  /**
   * Rietrives a list which can be transversed using the next() method, and limited by the HelperOption
   */ 
  java.util.Iterator getObjectList(jaltevio.logictier.NCObjectType objType,Principal principal, HelperOption option) throws PersistManagerException;

  /**
   * find NC Object Consumer Copy - this is direct viewing of data (no access control checked)
   * via a ReadOnly Entity Bean which can supply information for a datastate viewer. Read Only.
   */ 
  INCBaseObjectConsumer findNCObjectConsumerCopyByOid(NCObjectId oid, jaltevio.logictier.NCObjectType objType) throws PersistManagerException;

  /**
   * Retrieves ALL FeatherWeights in the given category.
   */ 
  INCFeatherWeight[] getFeatherWeightList(jaltevio.logictier.NCObjectType objType) throws PersistManagerException;

  /**
   * Rietrives a list of FeatherWeights, limited by the HelperOption
   */ 
  INCFeatherWeight[] getFeatherWeightList(jaltevio.logictier.NCObjectType objType, HelperOption option) throws PersistManagerException;

  /**
   * Rietrives a single FeatherWeight
   */ 
  INCFeatherWeight getFeatherWeight(NCObjectId objId) throws PersistManagerException;

  /**
   * Retrieves the object updates of the given type matching the HelperOption.
   */
  INCObjectUpdate[] findNCObjectUpdateByHelperOption(jaltevio.logictier.NCObjectType objType, HelperOption hOpt) throws PersistManagerException;

  /**
   * Rietrives a list of FeatherWeights, further limited by the String - limited in scale of the ObjectHelper...
   */ 
  INCFeatherWeight[] getObjectList(jaltevio.logictier.NCObjectType objType, String z) throws PersistWrapperException;

  /**
   * Removes the links between the given recipient and its agents.
   */
  void unlinkRecipientFromAgents(Connection connection,
                                 jaltevio.logictier.NCObjectType m_objType,
                                 NCObjectId nm_objId) throws PersistManagerException, DTException;

  ////////
  // Section to handle special properties.
  //////

  /**
   * Looks through table for a property,
   * <br>
   * @param propName the property name
   * @return String property value
   */  
  public String getProperty(String propName) throws PersistManagerException;

  /**
   * Updates or inserts a property, dependant
   * on whether the property name exists. Property is
   * stored jaltevio_admin_stuff.
   * <br>
   * @param propName String property name
   * @param oldValue String original value
   * @param newValue String new value
   */
  public boolean updateProperty(String propName, String oldValue, String newValue) throws PersistManagerException; 

  /**
   * Returns the JDBC ObjectCat Helper so we can rietrieve a count of
   * each type of object in datastate...
   */
  public IJDBCDhObjectCat getObjectCatHelper();

}
