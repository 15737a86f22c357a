package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.tse.BiBusRunSpec;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.MonitorableObject;
import com.norbevia.sds.event.IEventId;

import java.rmi.RemoteException;

/**
 * This is the implementation of the TaskContext for a restart of a BiBus Run in
 * the TSE. Unless asked to run, this class does not run the BiBus object, but
 * instead marks the task as a completed conversation and returns a
 * conversationComplete reply.
 */
public final class BiBusRestartContext extends BiBusRunContext {

    /**
     * When true, run() performs the full BiBus run through the parent class. When false, it only
     * records the task as restarted and complete.
     */
    private boolean run;

    BiBusRestartContext(TaskRecord tRecord, TaskID parentID, TaskStateRecord tState, boolean run) {
        super(tRecord, parentID, tState);
        this.run = run;

        TSE.trace("BiBusRestartContext " + tRecord.getTaskId().getID() + " "
                + getBiBusRunSpec().hashCode());
    }

    public IEventId getId() throws LocalizableException {
        return getEventId();
    }

    /**
     * The event id is keyed on the task's restart id rather than its own task id.
     */
    public IEventId getEventId() {
        return TSE.getInstance().getEventId(task.getRestartId());
    }

    /**
     * Uses the inherited getEventId, so this differs from getEventId in this class, which is keyed
     * on the restart id.
     */
    public String getRestartID() {
        return super.getEventId().toXMLString();
    }

    public Object run() throws LocalizableException {
        try {

            if (run) {
                return super.run();
            }
            else {
                // This task has already executed, we've been triggered to restart it.
                TSE.trace(this, "restarting an already executed container task");
                // The status goes to EXECUTING here and to SUCCEEDED only after the task record is
                // persisted below.
                updateTaskStatus(EventStatus.EXECUTING);

                BiBusRunSpec spec = (BiBusRunSpec) getBiBusRunSpec();
                // An existing monitorable is reused. Otherwise one is built from the stored run
                // spec with run set to false.
                if (monitorable == null) {
                    SearchPathSingleObject sp = new SearchPathSingleObject();
                    sp.set_value(spec.searchPath);

                    monitorable = new MonitorableObject(this, sp, spec.parameters, spec
                        .options, spec.attachments, header, run);

                }
                monitorable.addEventIDToRunContextOption(monitorable.getOptions());
                monitorable.addHistoryLocationOption();
                // set the options on the run spec so the updated ones get saved at the end.
                spec.options = monitorable.getOptions();

                // The task is persisted before the status becomes SUCCEEDED, so the stored options
                // already include the event id and history location.
                task.update(new String[] { "TASK" });

                //Update task status to mark the "conversation" as completed
                updateTaskStatus(EventStatus.SUCCEEDED);

                // Add the restartID to the returned asynchReply.
                AsynchReply reply = new AsynchReply();
                // The reply is complete at once and carries the event id detail added by the
                // monitorable.
                reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
                monitorable.addAsynchDetailEventID(reply);

                return reply;
            }
        }
        catch (TSEException tse) {
            // All three checked failures become the same general-error MonitorServiceException.
            // LocalizableExceptions from super.run() pass through unchanged.
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR, tse);
        }
        catch (TaskPersistLayerException tple) {
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR, tple);
        }
        catch (RemoteException re) {
            throw new MonitorServiceException(MonitorI18NCode.MSG_MS_GENERAL_ERROR, re);
        }
    }

}
