package jaltevio.datatier;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;

import jaltevio.datatier.helperoptions.HelperOption;

/**
 * This redeclares both IObjectView list methods. The added overload filters the list by an
 * NCObjectId that selects a type.
 */
public interface IObjectViewPlus extends jaltevio.datatier.IObjectView
{

    /** 
     * The GetObjectList() method - the default collection
     * 
     * @param inConnection the open database connection
     * @param inOwner the security evalutating ID
     * returns an iterator of the list of objects
     */
    public Iterator getObjectList(Connection inConnection, Principal inOwner)
        throws DTException;

    
    
    /** 
     * The GetObjectList() method - the default collection
     * 
     * @param inConnection the open database connection
     * @param inOwner the security evalutating ID
     * @param inId the filter on a type
     * @returns an iterator of the list of objects       
     */
    public Iterator getObjectList(Connection inConnection, Principal inOwner, NCObjectId inId)
        throws DTException;

    
    /** 
    * The GetObjectList method - a predetermined selection of attributes
    * of those objects that qualify
    * 
    * @param inConnection the open database connection
    * @param inOwner the security evalutating ID
    * @param inHelperOption An options to evalute on the list
    */
	public Iterator getObjectList(Connection inConnection, Principal inOwner,
	        HelperOption inHelperOption) throws DTException;
    






};
