/*
 * Names the context's task by its agent subtype. Notification agents get a name built from the
 * adapter's task id, and job service agents get one built from the adapter's start date. A null
 * task or any other subtype is logged and rejected. Unlike the other handlers here, it has no
 * shared instance, so callers construct it.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;

public class UpdateTaskNameHandler implements ProcessHandler {

    /**
     * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
     */
    public void invoke(ProcessContext context) throws ProcessHandlerException {

        ITask task = context.getTask();
        // guid stays null when the context has no adapter. String concatenation then gives a
        // notification task a name ending in "null".
        String guid = null;
        ScheduleAdapter adapter = context.getScheduleAdapter();
        if (adapter != null) {
            guid = adapter.getTaskID();
        }

        // The null test comes first so getAgentSubType is never called on a null task.
        if ((task != null) && (task.getAgentSubType().equals(NCObjectType.NOTIFICATION_AGENT))) {
            // DSR task
            task.setName("Schedulable Agent- " + guid);

        } else if ((task != null) && (task.getAgentSubType().equals(NCObjectType.JOB_SERVICE_AGENT))) {
            // Transient Job task
            task.setName("Transient SubmitAt(" + adapter.getStartDate().toString() + ")");
        } else {
            // This branch covers a null task as well as any subtype other than notification or job
            // service agents.
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.AGENT_INVALID_TYPE_ERROR);
            throw new ProcessHandlerException(I18NCode.AGENT_INVALID_TYPE_ERROR);
        }
    }

}
