/*
 * Applies the context's schedule adapter to the task schedule update object that was retrieved
 * earlier. A TaskScheduleConverter, built from the task id and the context's NC schedule, does the
 * work. After conversion, the schedule wrapped by the update is published on the context as the
 * task schedule. Nothing is persisted here.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.task.TaskScheduleConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.persist.INCObjectUpdate;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;

public class TaskScheduleUpdateHandler implements ProcessHandler {

    private static final TaskScheduleUpdateHandler instance = new TaskScheduleUpdateHandler();

    // private constructor to prevent instantiation
    private TaskScheduleUpdateHandler() {
    }

    public static TaskScheduleUpdateHandler getInstance() {
        return instance;
    }

    /**
     * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
     */
    public void invoke(ProcessContext context) throws ProcessHandlerException {
        // The adapter, the task schedule update, the task id and the NC schedule update must all
        // be on the context before this runs. The task schedule update is normally set by
        // TaskScheduleRetrieveHandler.
        Object adapter = context.getScheduleAdapter();
        INCObjectUpdate updateObject = context.getTaskScheduleUpdate();
        NCObjectId taskId = context.getTaskId();

        // update taskSchedule from context
        INCObjectUpdate ncSchduleUpdate = context.getNcScheduleUpdate();
        // The NC schedule update must wrap an NcScheduleWrapper. Any other object raises a
        // ClassCastException, not a ProcessHandlerException.
        NcScheduleWrapper ncSchduleWrapper = (NcScheduleWrapper) ncSchduleUpdate.getObject();
        // The converter takes an array of schedules, so the single wrapper becomes a one-element
        // array.
        NcScheduleWrapper[] ncSchedules = { ncSchduleWrapper };

        try {
            // Update TaskSchedule
            IConverter converter = new TaskScheduleConverter(taskId, ncSchedules);
            // The converter writes the adapter's values into updateObject in place. When it fails,
            // the exception is logged and rethrown under the update error code.
            converter.updateNCObject(adapter, updateObject);
        } catch (ConverterException ex) {
            // Log with supporting detail
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.DEBUG, I18NCode.SCHDR_UPDATE_ERROR);

            // Throw with supporting detail
            throw new ProcessHandlerException(I18NCode.SCHDR_UPDATE_ERROR, ex);
        }
        // Set the update object on the context
        context.setTaskSchedule((ITaskSchedule) context.getTaskScheduleUpdate().getObject());
    }

}
