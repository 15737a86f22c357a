package com.norbevia.sds.core.task;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.IPersistInfo;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

/**
 * This class provides specific information required by the persistence
 * infrastructure in order to do the following with task schedules:
 * <ul>
 * <li>Persist task schedules
 * <li>Delete task schedules
 * </ul>
 */
public class TaskSchedulePersistInfo implements IPersistInfo
	{
	
	/**
	 * Constructor.
	 */
	public TaskSchedulePersistInfo()
		{
		}

	/**
	 * Get the Persisted object sub-Type
	 *@return NCObjectType sub-Object type of persisted object
	 * 
	 *@throws ProcessHandlerException if this is unable to map import objectsubtype
	 *       to export objectsubtype
	 */
	public NCObjectType getObjectSubType() throws ProcessHandlerException
		{
		// The sub-type and the type are both TASK_SCHEDULE. No other sub-type is ever reported.
		return NCObjectType.TASK_SCHEDULE;
		}

	/**
	 * Get the Persisted object Type
	 *@return NCObjectType Object type of the persisted object.
	 * 
	 *@throws ProcessHandlerException if this is unable to map the NCObjectType
	 */
	public NCObjectType getObjectType() throws ProcessHandlerException
		{
		return NCObjectType.TASK_SCHEDULE;
		}

	/**
	 * Get a task schedule object to persist
	 * 
	 *@param context ProcessContext instance
	 *@return INCBaseObjectConsumer Instance to be stored (or null if an update
	 *        object and id is obtained through other operations)
	 * 
	 *@throws ProcessHandlerException if this is unable to create the
	 *        object/construct
	 */
	public INCBaseObjectConsumer getObjectToStore(ProcessContext context)
			throws ProcessHandlerException
		{
		// The task schedule is read from the context at call time. It is null until
		// TaskScheduleBuildHandler or another step sets it.
		return context.getTaskSchedule();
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
	public INCObjectUpdate getObjectToUpdate(ProcessContext context)
			throws ProcessHandlerException
		{
		// This returns null when the context holds no task schedule update. The persistence layer
		// then has only the object to store.
		return context.getTaskScheduleUpdate();
		}

	/**
	 * Get the object ID to be deleted
	 * 
	 *@param context ProcessContext instance (if you have access to the object you
	 *       really don't need to return the ID)
	 *@return NCObjectId the ID of the object to be deleted (or null if no object
	 *        is to be deleted).
	 * 
	 *@throws ProcessHandlerException if this is unable to create the
	 *        object/construct
	 */
	public NCObjectId getObjectToDelete(ProcessContext context)
			throws ProcessHandlerException
		{
		// This requires a task schedule object in the context. An update object alone is not
		// enough to delete.
		return context.getTaskSchedule().getNCObjectId();
		}

	}
