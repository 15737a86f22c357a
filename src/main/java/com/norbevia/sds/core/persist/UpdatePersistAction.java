/*
 * Asks the info for the object to update and hands it, with the context's connection, to the
 * shared ObjectPersist update.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

public class UpdatePersistAction implements IPersistAction
{

	public void execute(ProcessContext context, IPersistInfo info) throws ObjectPersistException, ProcessHandlerException
	{
		ObjectPersist.getInstance().update(context.getConnection(),info.getObjectToUpdate(context));
	}

}
