/*
 * Stores a new object, built by the persist info from the context, through ObjectPersist on the
 * context's connection with the info's type and subtype.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

public class AddPersistAction implements IPersistAction {
	public void execute(ProcessContext context, IPersistInfo info) throws ObjectPersistException,
			ProcessHandlerException {
		ObjectPersist.getInstance().storeNew(context.getConnection(), info.getObjectToStore(context),
				info.getObjectType(), info.getObjectSubType());
	}
}
