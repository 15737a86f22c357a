/*
 * Defines one persistence step that a handler runs against the context, using details supplied by
 * an IPersistInfo.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

public interface IPersistAction {
	public void execute(ProcessContext context, IPersistInfo info) throws ObjectPersistException,
			ProcessHandlerException;
}
