package jaltevio.datatier.guid;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.sql.Connection;

import jaltevio.datatier.DTException;
import jaltevio.logictier.NCObjectType;

/**
 * An interface for the GUID data store.
 */
public interface IJDBCGuid
{

	/**
	 * Map a guid to a cafe object id.
	 * A guid is a string which conforms to the globally unique identifier standard.
	 * This method looks up the guid and returns NCObjectId of the InfoView object
	 * which the guid represents.
	 * Use the guid as the key to get an entry from the guid data store.  If one is found,
	 * return the NCObjectId from the entry.  An invalid guid would not be found in the data store.
	 *
	 * @param  connection the connection to use
	 * @param  guid       the guid of the infoview object
	 * @return A NCObjectId - id of the InfoView object matching the specified guid
	 * @throws DTException if an object is not found for the given guid provided
	 */
	public NCObjectId getNCObjectId(Connection connection, String guid)
		throws DTException;


	/**
	 * Map a guid to a cafe object id
	 * @param guid an infoview NCObject's guid
	 * @return a NCObjectId matching the NCObject represented by the guid
	 * @throws DTException if there is no InfoView object matching the guid
	 */
	public NCObjectId getNCObjectId(String guid)
		throws DTException;


	/**
	 * Get the guid for a given InfoView object (object id).
	 * Since there is only one guid allowed for a cafe object id we only
	 * need to look up the NCObjectId in the data store.  If one is found,
	 * return the guid from the entry.
	 *
	 * @param  connection the connection to use
	 * @param  ncId       the NCObjectId of an InfoView object
	 * @return A String - the guid for the specified InfoView object ID
	 * @throws DTException if the data store can not be read
	 */
	public String getGuid(Connection connection, NCObjectId ncId)
		throws DTException;


	/**
	 * Get the guid for a given InfoView object (object id).
	 * This method should retrieve the supplied object type as well to increase the efficency of
	 * the data store retrieve.  Since there is only one guid allowed for a cafe object id we only
	 * need to look up the NCObjectId in the data store.  If one is found,
	 * return the guid from the entry.
	 *
	 * @param  connection the connection to use
	 * @param  objId      the NCObjectId of an InfoView object
	 * @param  objectType an object type of the object identified by objId
	 * @return A String - the guid for the specified InfoView object ID
	 * @throws DTException if the data store can not be read
	 */
	public String getGuid(Connection connection, NCObjectId objId, NCObjectType objectType)
		throws DTException;


	/**
	 * Get the guid for a given InfoView object (object id).
	 * Since there is only one guid allowed for a cafe object id we only
	 * need to look up the NCObjectId in the data store.  If one is found,
	 * return the guid from the entry.
	 * @param ncId the NCObjectId of the infoview object of which a guid is to be returned
	 * @return returns an existing GUID for the NCObjectId supplied
	 * @throws DTException if the data store can not be read
	 */
	public String getGuid(NCObjectId ncId)
		throws DTException;


	/**
	 * Get the guid for a given InfoView object (object id).
	 * Since there is only one guid allowed for a cafe object id we only
	 * need to look up the NCObjectId in the data store.  If one is found,
	 * return the guid from the entry.
	 * @param objId  the NCObjectId of the infoview object of which a guid is to be returned
	 * @param objectType  an object type of the object to be identified by objId
	 * @return returns an existing GUID for the NCObjectId supplied
	 * @throws DTException if the data store can not be read
	 */
	public String getGuid(NCObjectId objId, NCObjectType objectType)
		throws DTException;


	/**
	 * Load the GUID into the GUID data store.
	 * @param connection the connection to use
	 * @param guid       the guid to be associated with objectId
	 * @param objectId   the id of the InfoView object to store in the data store
	 * @param objectType an object type of the object to be identified by objectId
	 */
	public void storeNew(Connection connection, String guid, NCObjectId objectId, NCObjectType objectType)
		throws DTException;


	/**
	 * Delete the specified guid from the data store.
	 * @param connection the connection to use
	 * @param guid       the guid associated with an object
	 */
	public void deleteGuid(Connection connection, String guid)
		throws DTException;


	/**
	 * Map an array of guids to their corresponding cafe object ids.
	 * A guid is a string which conforms to the globally unique identifier standard.
	 * This method looks up the entire list of guids, building a list of the corresponding
	 * ids and returns this list. This list has the same number of entries as
	 * the given list of guids. If any of the guids are not found in the data store,
	 * their entries will be set to null.
	 * @param connection the connection to use
	 * @param guids a list of guids
	 * @return an NCObjectId list
	 * @throws DTException if the data store can not be read
	 */
	public NCObjectId[] getNCObjectIds(Connection connection, String[] guids)
		throws DTException;
}
