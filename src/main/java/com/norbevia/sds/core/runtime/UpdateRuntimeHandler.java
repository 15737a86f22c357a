/*
 * Passes each object in the context's runtime update list to the runtime manager's
 * live-environment update, using the update type fixed at construction.
 */
package com.norbevia.sds.core.runtime;

import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Iterator;
import java.util.List;

import jaltevio.runtime.RunTimeManager;

/**
 * updates all objects found in list to the defined sds/rt object type
 *
 */
public class UpdateRuntimeHandler implements ProcessHandler {

	/**
	 * Fixed per instance, so each update type needs its own handler.
	 */
	private int m_updateType;
	
	public UpdateRuntimeHandler(int updateType) {
		m_updateType = updateType;
	}

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		// The list must be non-null; an empty list updates nothing.
		List objs = context.getRuntimeUpdateList();
		Iterator itr = objs.iterator();
		
		while (itr.hasNext()) {
			RunTimeManager.getInstance().updateLiveEnvironment(itr.next(), m_updateType);
		}
	}
}
