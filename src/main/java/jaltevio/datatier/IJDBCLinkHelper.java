package jaltevio.datatier;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;

import jaltevio.logictier.base.INCBaseObject;

/**
 * This persists and reads links from a source object to target objects. getLinks returns only the
 * linked ObjectIDs, not the objects.
 */
public interface IJDBCLinkHelper
{
    /**
     * Persists a link between objects.
     *
     * @param inConn A valid open database connection
     * @param inSourceOid The source object
     * @param inTargetOid The target object
     * @param inOwner Represents the user context of the caller
     */
    
    public void storeLink(Connection inConn, INCBaseObject inSourceOid, INCBaseObject inTargetOid, 
                          Principal inOwner ) throws DTException;

    /** 
     * The GetLinks method
     *
     * @param inConn A valid database connection
     * @param inOwner The owner of the source
     *
     * @return Returns an array containing the ObjectIDs found in links
     */
    public NCObjectId[] getLinks(Connection inConn, INCBaseObject inOwner) throws DTException;
    
    /** 
     * The RemoveLinks method
     * @param inConn A valid database connection
     * @param inOwner The owner of the source
     * @param inPrincipal Represents the user context of the caller
     */
    public void removeLinks(Connection inConn, INCBaseObject inOwner,
                            Principal inPrincipal ) throws DTException;
    
  
  
    
    
};
