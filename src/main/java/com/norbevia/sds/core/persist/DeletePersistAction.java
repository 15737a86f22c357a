/*
 * Deletes the object whose ID the persist info picks from the context, using ObjectPersist with
 * the info's object type and the context's connection.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

public class DeletePersistAction implements IPersistAction {
	public void execute(ProcessContext context, IPersistInfo info) throws ObjectPersistException,
	ProcessHandlerException {
		ObjectPersist.getInstance().delete(context.getConnection(), info.getObjectToDelete(context),
				info.getObjectType());
	}
}
