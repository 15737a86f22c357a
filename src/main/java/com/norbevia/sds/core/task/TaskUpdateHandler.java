/*
 * Updates the task object from the schedule adapter, then hands the same context to
 * TaskScheduleUpdateHandler so the task schedule is updated in the same call. The converter is
 * chosen by task type and built from the recipient held on the context. If the task conversion
 * fails, the error is logged and thrown with the adapter's task id, and the schedule update is
 * skipped.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.task.JobServiceTaskConverter;
import com.norbevia.sds.api.converter.task.NotificationTaskConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.recipient.IRecipient;

public class TaskUpdateHandler implements ProcessHandler {

    public static final TaskUpdateHandler instance = new TaskUpdateHandler();

    // private constructor to prevent instantiation
    private TaskUpdateHandler() {
    }

    public static TaskUpdateHandler getInstance() {
        return instance;
    }

    /**
     * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
     */
    public void invoke(ProcessContext context) throws ProcessHandlerException {
        Object adapter = context.getScheduleAdapter();
        // The task id is read before the try so the error message can use it. The adapter must be
        // non-null here.
        String guid = context.getScheduleAdapter().getTaskID();

        try {
            // Update Task
            // create the appropriate converter based on contents of the context
            IConverter converter;
            // Only NOTIFICATION_AGENT gets the notification converter. Every other task type falls
            // through to the job service converter without a check. getTaskType must not return
            // null.
            if (context.getTaskType().equals(NCObjectType.NOTIFICATION_AGENT)) {
                // DSR task
                converter = new NotificationTaskConverter((IRecipient) context.getRecipientUpdate().getObject());
            } else {
                // Transient Job task
                converter = new JobServiceTaskConverter((IRecipient) context.getRecipientUpdate().getObject());
            }

            // Update the Task object
            converter.updateNCObject(adapter, context.getTaskUpdate());

        } catch (ConverterException ex) {
            // Log with supporting detail
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.AGENT_UPDATE_ERROR_GUID, new String[] { guid });

            // Throw with supporting detail
            throw new ProcessHandlerException(I18NCode.AGENT_UPDATE_ERROR_GUID, new Object[] { guid }, ex);
        }

        // This line is reached only after the task conversion succeeds. Exceptions from the
        // schedule update propagate unchanged.
        TaskScheduleUpdateHandler.getInstance().invoke(context);
    }

}
