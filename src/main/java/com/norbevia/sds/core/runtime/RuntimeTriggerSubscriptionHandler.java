/*
 * Starts a run of each triggered task in the process context. It also acts as the details updater
 * for those runs, stamping each run's details with the context's document version id.
 */
package com.norbevia.sds.core.runtime;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.runtime.IDetailsUpdater;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.RunTimeManager;
import jaltevio.runtime.task.ITaskRunDetails;

public class RuntimeTriggerSubscriptionHandler implements ProcessHandler,
		IDetailsUpdater {
	
	/**
	 * Written by invoke and read back in updateTaskRunDetails, so it holds the value from the
	 * latest invoke on this instance.
	 */
	private String m_documentVersionID;
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		m_documentVersionID = context.getDocumentVersionID();
		NCObjectId[] ids = context.getTriggeredTasks();
		IRunTimeManager runtime = RunTimeManager.getInstance();

		for (int i = 0; ids != null && i < ids.length; i++) {
			runtime.runTask(ids[i], this);
		}
	}

	public void updateTaskRunDetails(ITaskRunDetails details) {
		details.setDocumentVersionID(m_documentVersionID);
	}
}
