/*
 * Starts a run of each triggered task listed in the process context, using the context's trigger
 * options. A null array runs nothing and null ids are skipped. A NullPointerException from one run
 * is printed, so the later tasks still start.
 */
package com.norbevia.sds.core.runtime;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.RunTimeManager;

public class RuntimeTriggerHandler implements ProcessHandler {

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		NCObjectId[] ids = context.getTriggeredTasks();
		IRunTimeManager runtime = RunTimeManager.getInstance();
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i] != null) {
				try {
					runtime.runTask(ids[i], null, context.getTriggerOptions());
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
