package jaltevio.datatier;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;

import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

/**
 * This is the persistence contract for entities stored as members of a parent object. Every call
 * names the parent by NCObjectId and takes the requestor's Principal. deleteByParentId returns an
 * Iterator rather than a count.
 */
public interface IJDBCEntityHelperWithParent
{
    /**
     * Adds the child entity as a collection to the parent.
     *
     * @param inConnection A valid database connection.
     * @param inUpdate the instance added as a member of the collection
     * @param inParentId The ID of the object for which the AddMember is intended
     * @param inRequestor An object representing a snapshot of the requestor for access control evaluation
     *
     * @throws DTException There has been a fatal error
     */
    public void
        store(Connection inConnection,
        	  INCObjectUpdate inUpdate,
              NCObjectId      inParentId,
              Principal       inRequestor )
      throws DTException;

    /**
     * Adds the new child entity as a collection to the parent.
     *
     * @param inConnection A valid database connection.
     * @param inObject the instance added as a member of the collection
     * @param inParentId The ID of the object for which the AddMember is intended
     * @param inRequestor An object representing a snapshot of the requestor for access control evaluation
     *
     * @throws DTException There has been a fatal error
     */
    public void
        storeNew(Connection 	inConnection,
        		 INCBaseObjectConsumer   inObject,
                 NCObjectId          inParentId,
                 Principal           inRequestor )
      throws DTException;
    
    /**
     * Removes the child entities of the parent.
     *
     * @param inConnection A valid database connection.
     * @param inParentId The ID of the object for which the RemoveMember is intended
     * @param inRequestor An object representing a snapshot of the requestor for access control evaluation
     *
     * @throws DTException There has been a fatal error
     */
    public Iterator deleteByParentId(Connection 	inConnection,  
                              		NCObjectId     inParentId, 
                               		 Principal      inRequestor )
         throws DTException;
    	/**
    	       * Returns an iterator for objects owned by the parent
    	       *
    	       * @param inConnection A valid database connection.
    	       * @param inParentId The ID of the object for which the FindByParentId is intended
    	       * @param inPrincipal An object representing a snapshot of the requestor for access control evaluation
    	       *
    	       * @throws DTException There has been a fatal error
    	       *
    	       * @return A standard iterator
    	       */
	public Iterator findByParentId(Connection inConnection,
                               		 NCObjectId     inParentId,
                               		 Principal      inPrincipal )
         throws DTException;
 
}
