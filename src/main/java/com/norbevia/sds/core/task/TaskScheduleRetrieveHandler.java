/*
 * Loads the one task schedule record that belongs to the context's task and stores its update
 * handle back on the context for later handlers. The lookup goes through the object persistence
 * layer, using a helper option that filters task schedules by task id. A failed lookup, a null
 * result, or any count other than exactly one is handled the same way: the handler logs, asks the
 * data-tier recovery to repair the task and its schedule, then throws a ProcessHandlerException.
 * Callers therefore never carry on with a missing or ambiguous schedule.
 */
package com.norbevia.sds.core.task;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.DatatierRecovery;
import com.norbevia.sds.core.persist.ObjectPersist;
import com.norbevia.sds.core.persist.ObjectPersistException;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.datatier.helperoptions.HelperOption;
import jaltevio.datatier.helperoptions.HelperOptionImpl;
import jaltevio.datatier.helperoptions.HelperOptionWithParam;
import jaltevio.logictier.NCObjectType;
import jaltevio.persist.INCObjectUpdate;

public class TaskScheduleRetrieveHandler implements ProcessHandler {

    /**
     * The one shared instance is created eagerly and reachable both here and through getInstance.
     * The handler has no fields, so every caller can reuse it.
     */
    public static final TaskScheduleRetrieveHandler instance = new TaskScheduleRetrieveHandler();

    // private constructor to prevent instantiation
    private TaskScheduleRetrieveHandler() {
    }

    public static TaskScheduleRetrieveHandler getInstance() {
        return instance;
    }

    /**
     * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
     */
    public void invoke(ProcessContext context) throws ProcessHandlerException {
        // The context must already hold a task id, because toString is called on it below without
        // a null check.
        NCObjectId taskId = context.getTaskId();

        // The task id's string form is the only parameter given to the TASKSCHEDULE_FROM_TASK_ID
        // filter.
        HelperOption helperOption = new HelperOptionWithParam(HelperOptionImpl.TASKSCHEDULE_FROM_TASK_ID, new String[] { taskId.toString() });
        INCObjectUpdate[] objUps = null;
        try {
            objUps = ObjectPersist.getInstance().getNCObjectUpdates(NCObjectType.TASK_SCHEDULE, helperOption);
        } catch (ObjectPersistException ex) {
            // Log with supporting detail
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
            // Repair runs before the throw, so the data tier is corrected even though this request
            // fails. The persistence exception is kept as the cause.
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_DESCRIBE_ERROR);

            // Repair the task and its task schedule
            DatatierRecovery.instance().repairTaskAndTaskSchedule(taskId);

            // Throw with supporting detail
            throw new ProcessHandlerException(I18NCode.SCHDR_DESCRIBE_ERROR, ex);
        }
        if (objUps == null) {
            // Log detailed message
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_OBJECT_NOT_FOUND, new String[] { taskId.toString() });

            // Repair the task and its task schedule
            DatatierRecovery.instance().repairTaskAndTaskSchedule(taskId);

            // Throw detailed exception
            ProcessHandlerException phe = new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND, new Object[] { taskId.toString() });
            // The not-found exception, which carries the task id, is nested under the generic
            // describe error. Callers see one outer code, and the detail stays in the cause.
            throw new ProcessHandlerException(I18NCode.SCHDR_DESCRIBE_ERROR, phe);
        }
        // Zero records and several records (for example two schedules for one task) are both
        // treated as not found, with the same repair and error.
        if (objUps.length != 1) {
            // Log detailed message
            SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_OBJECT_NOT_FOUND, new String[] { taskId.toString() });

            // Repair the task and its task schedule
            DatatierRecovery.instance().repairTaskAndTaskSchedule(taskId);

            // Throw detailed exception
            ProcessHandlerException phe = new ProcessHandlerException(I18NCode.SCHDR_OBJECT_NOT_FOUND, new Object[] { taskId.toString() });
            throw new ProcessHandlerException(I18NCode.SCHDR_DESCRIBE_ERROR, phe);
        }
        // This line runs only with exactly one record. TaskScheduleUpdateHandler and
        // TaskSchedulePersistInfo later read it through getTaskScheduleUpdate.
        context.setTaskScheduleUpdate(objUps[0]);
    }

}
