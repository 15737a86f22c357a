/*
 * Tells a generic persist handler which object type to use and where in the process context to
 * find the task schedule to store, update or delete. Each method reads the context when called, so
 * the persist step must run after the relevant object is on the context. TaskScheduleEventsHandler
 * registers it with an update persist action inside a transaction handler.
 */
package com.norbevia.sds.core.taskschedule;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.IPersistInfo;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

public class TaskSchedulePersistInfo implements IPersistInfo {

    /**
     * @see com.norbevia.sds.core.persist.IPersistInfo#getObjectSubType()
     */
    public NCObjectType getObjectSubType() throws ProcessHandlerException {
        // Both the subtype and the type report TASK_SCHEDULE.
        return NCObjectType.TASK_SCHEDULE;
    }

    /**
     * @see com.norbevia.sds.core.persist.IPersistInfo#getObjectType()
     */
    public NCObjectType getObjectType() throws ProcessHandlerException {
        return NCObjectType.TASK_SCHEDULE;
    }

    /**
     * @see com.norbevia.sds.core.persist.IPersistInfo#getObjectToStore(com.norbevia.sds.handler.ProcessContext)
     */
    public INCBaseObjectConsumer getObjectToStore(ProcessContext context) throws ProcessHandlerException {
        // Returns the schedule published by TaskScheduleUpdateHandler through setTaskSchedule.
        return context.getTaskSchedule();
    }

    /**
     * @see com.norbevia.sds.core.persist.IPersistInfo#getObjectToUpdate(com.norbevia.sds.handler.ProcessContext)
     */
    public INCObjectUpdate getObjectToUpdate(ProcessContext context) throws ProcessHandlerException {
        // Returns the update handle stored by TaskScheduleRetrieveHandler. Update actions write
        // through this handle.
        return context.getTaskScheduleUpdate();
    }

    /**
     * @see com.norbevia.sds.core.persist.IPersistInfo#getObjectToDelete(com.norbevia.sds.handler.ProcessContext)
     */
    public NCObjectId getObjectToDelete(ProcessContext context) throws ProcessHandlerException {
        // Delete uses the id of the stored schedule, so the task schedule must be set on the
        // context before a delete action runs, or this call fails.
        return context.getTaskSchedule().getNCObjectId();
    }

}
