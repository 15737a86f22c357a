package com.norbevia.sds.core.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.IPersistInfo;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.persist.INCObjectUpdate;

/**
 * This class provides specific information required by the persistence
 * infrastructure in order to do the following with feather weight objects:
 * <ul>
 * <li>Persist feather weight objects (Notification Specs & Delivery Specs)
 * <li>Delete feather weight objects (notification specs & delivery specs)
 * </ul>
 */
public class FeatherWeightPersistInfo implements IPersistInfo
	{
	/**
	 * Primary type of this Feather weight object
	 */
	private NCObjectType m_type;

	/**
	 * Subtype of this feather weight object
	 */
	private NCObjectType m_subType;

	/**
	 * NC object ID of the feather weight object (this may be used while creating
	 * a request object structure to be used in removing an existing feather
	 * weight object).
	 */
	private NCObjectId m_id;

	/**
	 * Feather weight object
	 */
	private INCFeatherWeight m_fweight;

	/**
	 * Constructor
	 * 
	 *@param type Primary object type of this feather weight object
	 *@param subType Sub-Object type of this feather weight object
	 *@param id ID of this feather weight object
	 *@param fweight Feather weight object
	 */
	public FeatherWeightPersistInfo( NCObjectType type, NCObjectType subType,
			NCObjectId id, INCFeatherWeight fweight )
		{
		// A null id leaves nothing to delete, and a null fweight leaves nothing to store.
		m_type = type;
		m_subType = subType;
		m_id = id;
		m_fweight = fweight;
		}

	/**
	 * Constructor
	 * 
	 *@param type Primary object type of this feather weight object
	 *@param subType Sub-Object type of this feather weight object
	 */
	public FeatherWeightPersistInfo( NCObjectType type, NCObjectType subType )
		{
		// Both id and object are null here, so getObjectToStore and getObjectToDelete return null
		// for an instance built this way.
		this( type, subType, null, null );
		}

	/**
	 * Get the Persisted object sub-Type
	 *@return NCObjectType sub-Object type of persisted object
	 * 
	 *@throws ProcessHandlerException if this is unable to map import objectsubtype
	 *       to export objectsubtype
	 */
	public NCObjectType getObjectSubType( ) throws ProcessHandlerException
		{
		// This returns the value given to the constructor unchanged. No mapping happens here, so
		// the declared exception is never thrown by this method.
		return m_subType;
		}

	/**
	 * Get the Persisted object Type
	 *@return NCObjectType Object type of the persisted object.
	 * 
	 *@throws ProcessHandlerException if this is unable to map the NCObjectType
	 */
	public NCObjectType getObjectType( ) throws ProcessHandlerException
		{
		return m_type;
		}

	/**
	 * Get a Feather weight object to persist
	 * 
	 *@param context ProcessContext instance
	 *@return INCBaseObjectConsumer Instance to be stored (or null if an update
	 *        object and id is obtained through other operations)
	 * 
	 *@throws ProcessHandlerException if this is unable to create the
	 *        object/construct
	 */
	public INCBaseObjectConsumer getObjectToStore( ProcessContext context )
			throws ProcessHandlerException
		{
		// The object handed to the constructor is returned as is, regardless of the context.
		return m_fweight;
		}

	/**
	 * Construct an object with fields to be updated
	 * 
	 *@param context ProcessContext instance
	 *@return INCObjectUpdate Instance used to update the object (or null if a new
	 *        object is constructed using the getObjectToStore call).
	 * 
	 *@throws ProcessHandlerException if this is unable to create the
	 *        object/construct
	 */
	public INCObjectUpdate getObjectToUpdate( ProcessContext context )
			throws ProcessHandlerException
		{
		// This class never supplies an update object. A feather weight can be stored new or
		// deleted through this class, but never updated field by field.
		return null;
		}

	/**
	 * Get the object ID to be deleted
	 * 
	 *@param context ProcessContext instance
	 *@return NCObjectId the ID of the object to be deleted (or null if no object
	 *        is to be deleted).
	 * 
	 *@throws ProcessHandlerException if this is unable to create the
	 *        object/construct
	 */
	public NCObjectId getObjectToDelete( ProcessContext context )
			throws ProcessHandlerException
		{
		// This is the id given to the constructor. It is null when the two-argument constructor
		// was used.
		return m_id;
		}

	}
