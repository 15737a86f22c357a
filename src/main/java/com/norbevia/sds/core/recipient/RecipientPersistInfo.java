/*
 * Tells the generic persistence code to use the RECIPIENT type for both type and subtype, and
 * where in the process context to find the object to act on. Store and delete read the recipient,
 * while update reads the recipient update that RecipientRetrieveHandler puts in the context.
 */
package com.norbevia.sds.core.recipient;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.IPersistInfo;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

/**
 * Provides the information necessary to describe a type and subtype of an NC
 * object which needs persisting.
 */
public class RecipientPersistInfo implements IPersistInfo {

	public NCObjectType getObjectSubType() throws ProcessHandlerException {
		return NCObjectType.RECIPIENT;
	}

	public NCObjectType getObjectType() throws ProcessHandlerException {
		return NCObjectType.RECIPIENT;
	}

	public INCBaseObjectConsumer getObjectToStore(ProcessContext context)
			throws ProcessHandlerException {
		return context.getRecipient();
	}

	public INCObjectUpdate getObjectToUpdate(ProcessContext context) throws ProcessHandlerException {
		return context.getRecipientUpdate();
	}

	public NCObjectId getObjectToDelete(ProcessContext context) throws ProcessHandlerException {
		// Requires a recipient in the context, since its object id is read directly.
		return context.getRecipient().getNCObjectId();
	}
}
