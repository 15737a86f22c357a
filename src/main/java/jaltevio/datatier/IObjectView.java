package jaltevio.datatier;

import java.security.Principal;
import java.sql.Connection;
import java.util.Iterator;

import jaltevio.datatier.helperoptions.HelperOption;

/**
 * This lists objects visible to the given Principal. The overload taking a HelperOption narrows or
 * shapes that list.
 */
public interface IObjectView
{

     /** 
     * The GetObjectList method
     * 
     * @param inConnection the open database connection
     * @param inOwner the security evalutating ID
     * returns an iterator of the list of objects
     */
    Iterator  getObjectList(Connection inConnection, Principal inOwner )
         throws DTException;

	
	/**
	 * The GetObjectList method
	 * 
	 * @param inConnection The open database connection
	 * @param inOwner The security evalutating ID
	 * @param inHelperOption An options to evalute on the list
	 */
	Iterator  getObjectList(Connection inConnection, Principal inOwner, HelperOption inHelperOption )
		throws DTException;


};
