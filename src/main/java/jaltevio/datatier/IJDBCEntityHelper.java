package jaltevio.datatier;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;

import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

/**
 * This is the persistence contract for one entity type over JDBC. Every method works on a
 * connection supplied and owned by the caller. Lookups by object id, store and delete also receive
 * the caller's Principal, while the name and description searches do not. BaseObjectTableName
 * names the shared base object table NC_BASEOBJ.
 */
public interface IJDBCEntityHelper
{
	/**
	 * Update an existing object in the datastore
	 *
	 * @param inConn The database connection
	 * @param inObject The object being persisted
	 * @param inPrincipal Represents the user context of the caller
	 */
	public void store(Connection inConn,
					  INCObjectUpdate inObject,
					  Principal inPrincipal )
	  throws DTException;
	
	
	/**
	 * Assigns a new objectID to the caller's object, persists
	 * the object.  The caller is responsible for creating the
	 * object instance, populating all properties.
	 *
	 * @param inConn The database connection
	 * @param inObject The object being persisted
	 * @param inPrincipal Represents the user context of the caller
	 */
	
	
	 public void storeNew(Connection inConn,
			 				INCBaseObjectConsumer inObject,
			 			     Principal inPrincipal )
	  throws DTException;
	
	
	
	/**
	 * The Delete method
	 *
	 * @param inConn The database connection
	 * @param inObjectID the ObjectID of the target
	 * @param inPrincipal Represents the user context of the caller
	 */
	public void delete(Connection inConn, NCObjectId inObjectID,
	                   Principal inPrincipal ) throws DTException;
	
	
	/**
	 * The FindByObjectID method
	 *
	 * @param inConn The database connection
	 * @param inObjectID The objectid to be found
	 * @param inPrincipal Represents the user context of the caller
	 *
	 * @return The INCObjectUpdate value
	 */
	public INCObjectUpdate findByOid(Connection inConn,
	                                        NCObjectId inObjectID,
	                                        Principal inPrincipal ) throws DTException;
	
	
	
    /**
     * The Find method
     * 
     * @param inConn The database connection
     * @param inNamePattern The name to search for
     */
    public Iterator findByName(Connection inConn, String inNamePattern)
        throws DTException;

    /**
     * This searches by description text and returns an Iterator over the matches. Like findByName,
     * it takes no Principal.
     */
    public Iterator findByDescription(Connection inConn, String inDescription)
      throws DTException;
  
    /**
     * The FindCopyById method
     *
     *@param inConn The database connection
     *@param inObjectId The objectid to be found
     *@param inPrincipal Represents the user context of the caller
     *
     * @return INCBaseObjectConsumer The Base Object Copy in question
     */     
     public  INCBaseObjectConsumer findCopyByOid(Connection inConn, 
               							     NCObjectId  inObjectId,
               							     Principal inPrincipal ) 
      	throws DTException;
  
  
   /**
    * FindCopyByName
    */
    public Iterator findCopyByName(Connection inConn, String inNamePattern)
      throws DTException;
	
	
	
	/**
     * The Find method
     * 
     * @param inConn The database connection
     *
     * 
     */
    public INCObjectUpdate [] findNCObjectUpdateByHelperOption(Connection inConn, HelperOption inHelperOption)
        throws DTException;
    
    /**
     * Name of the base object table.
     */
    public static final String BaseObjectTableName = "NC_BASEOBJ";
    
    
	
};
