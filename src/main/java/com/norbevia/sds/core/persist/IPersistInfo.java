/*
 * Supplies what a persist action needs: the object type and subtype, plus, taken from the context,
 * the object to store, the update to apply or the ID to delete.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

public interface IPersistInfo {
	public NCObjectType getObjectType() throws ProcessHandlerException;

	/**
	 * The add action and the feather weight lookup read the subtype; the delete action uses only
	 * the type.
	 */
	public NCObjectType getObjectSubType() throws ProcessHandlerException;

	public INCBaseObjectConsumer getObjectToStore(ProcessContext context) throws ProcessHandlerException;

	public INCObjectUpdate getObjectToUpdate(ProcessContext context) throws ProcessHandlerException;

	public NCObjectId getObjectToDelete(ProcessContext context) throws ProcessHandlerException;
}
