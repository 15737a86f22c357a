/*
 * Declares the catalog object handler's operations, each run over a JDBC connection that the
 * caller passes in: storing updates or new objects, deleting, finding a copy by object id, listing
 * objects by type, and reading or incrementing a per-object stamp.
 */
package jaltevio.datatier.accesscontrol;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;

import jaltevio.datatier.DTException;
import jaltevio.datatier.NCObjectNotFoundException;
import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.persist.INCObjectUpdate;

/**
 * This interface provides methods to the catalog object handler
 */

public interface IJDBCDhObjectCat 
{

   /**
    * Applies an update set on behalf of the given principal and returns an int count or status.
    */
   public abstract int store(java.sql.Connection con, INCObjectUpdate oblUpdates, java.security.Principal oUser) throws DTException;

   /**
    * Lists objects of one type, narrowed by helper options, as a raw Iterator.
    */
   public abstract Iterator getObjectList(java.sql.Connection con, NCObjectType iObjectType, HelperOption oRequest) throws DTException;

   public abstract void storeNew(java.sql.Connection con, INCBaseObjectConsumer oblObject, jaltevio.logictier.NCObjectType oOrganizer, jaltevio.logictier.NCObjectType oObjectType, java.security.Principal oUser) throws DTException;

   public abstract void delete(java.sql.Connection con, NCObjectId oblObjectId, java.security.Principal oUser) throws DTException;

   public abstract INCBaseObjectConsumer findCopyByOid(java.sql.Connection con, NCObjectId oblObjectId) throws DTException;

   /**
    * Unlike most methods here, it reports a missing object with NCObjectNotFoundException instead
    * of DTException.
    */
   public abstract int findNorbeviaStampByOid(java.sql.Connection con, NCObjectId oblSender) throws NCObjectNotFoundException;

   /**
    * Takes the caller's current stamp value alongside the object id.
    */
   public abstract int incrementNorbeviaStampByOid(java.sql.Connection con, NCObjectId oblSender, int iNorbeviaStamp) throws NCObjectNotFoundException;

   /**
    * Overload that narrows by a parent id string and returns featherweight objects in an array.
    */
   public abstract INCFeatherWeight[] getObjectList(java.sql.Connection con, NCObjectType oObjectType, String sParentOID) throws DTException;
}
