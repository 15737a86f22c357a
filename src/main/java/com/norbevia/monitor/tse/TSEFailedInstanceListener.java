package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.serverinst.InstanceFailedEvent;
import com.norbevia.jsmcommon.serverinst.SDSInstance;
import com.norbevia.jsmcommon.serverinst.SDSInstanceListener;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.impl.state.HistoryRecord;
import com.norbevia.monitor.tse.commands.RunCompleteCmd;
import com.norbevia.monitor.tse.commands.TaskRunFinishedCmd;
import com.norbevia.monitor.util.HistoryHelper;
import com.norbevia.sds.event.IEventId;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Listens for instance failed events and recovers the tasks that were running
// on the failed instance.
//
public class TSEFailedInstanceListener implements SDSInstanceListener {
    String failedSdsId;
    I18NMessage message;
    private boolean running;

    public TSEFailedInstanceListener() {
    }


    public void start() {
        SDSInstanceManager.getInstance().addInstanceListener(this);
    }

    public void stop() {
        SDSInstanceManager.getInstance().removeInstanceListener(this);
    }

    /**
     * Polls every 2 seconds until the state map processor has no queued work. An interrupt does
     * not end the wait: it is only remembered, and once the processor is idle, recovery is
     * skipped.
     */
    public void instanceFailed(InstanceFailedEvent event) {
        boolean interrupted = false;
        // wait for TSEStateMapProcessor to finish queued work, especially TaskRunStartedCmd, before updating failed
        // event status
        while (!TSEStateMapProcessor.getInstance().isIdle()) {
            try {
                Thread.sleep(2000);	// wait for 2 seconds and check again
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted) {
            return;		// don't fix instances if this thread is interrupted
        }
        doInstanceFailed(event.getFailedInstance().getGuid(), MonitorI18NCode.MSG_MS_FAIL_RECOVERED, false);
    }

    void doInstanceFailed( String sdsInst, I18NCode message, boolean immediate) {
        instanceFailed(sdsInst, message, immediate);
    }

    public void otherInstanceCountChanged(List<SDSInstance> instances) {
    }


    /**
     * Only one recovery runs at a time per listener. A call made while another is in progress
     * returns at once and does not recover its instance.
     */
    public void instanceFailed(String sdsInst, I18NCode message, boolean immediate) {
        boolean doCheck = false;

        synchronized (this) {
            if (!running) {
                running = true;
                doCheck = true;
            }
        }

        if (doCheck == false) {
            return;
        }

        try {
            // These fields are read by the helper methods, and completeTask sends this message
            // with every TaskRunFinishedCmd. They are only set while the running flag is held.
            this.message = new I18NMessage(message, null, null);
            failedSdsId = sdsInst;

            // keep track of runs/steps that have already been completed (either
            // moved to READY and restarted, or finished) while recursing down a
            // tree of run steps
            //
            Set completed = new HashSet();

            TSE.trace(this, "instanceFailed " + failedSdsId);

            // first fix inactive root task instanceIDs that has no execution context
            // (no executing descendents of that root task instance)
            //
            fixInactiveRootTaskInstanceIds();

            // now start fixing other tasks
            TaskStateTable.StepInfo[] si = TaskStateTable.getRunningTasks(failedSdsId);
            // The loop stops early when the thread's interrupt flag is set, and Thread.interrupted
            // clears that flag.
            for (int i = 0; (i != si.length) && !Thread.interrupted(); i++) {
                try {
                    TaskStatus status = si[i].getStatus();

                    // process if non ms task with parent, otherwise fix status of ms started tasks to failed if their
                    // status is not completed
                    if (!si[i].runViaMS && si[i].parentId != null) {
                        failTask(status, si[i], completed);
                    } else {
                        handleMonitorServiceParentTask(si[i]);
                    }

                    // Without immediate there is a 100 ms pause per task. For example, 50 running
                    // tasks add at least 5 seconds.
                    if (immediate == false)
                        Thread.sleep(100);
                } catch (InterruptedException ie) {
                } catch (Exception e) {
                    TSE.logException(e);
                }
            }

            // finish up incomplete histories by running the write final history cmd, this is executed after others so
            // that we still have links to child things like report outputs.
            //
            writeIncompleteHistories(si, completed);

        } catch (TaskPersistLayerException e) {
            TSE.logException(e);
        } finally {
            // Cleared in finally, so an exception does not block later recoveries.
            synchronized (this) {
                running = false;
            }
        }
    }

    // always mark these as failed to avoid potential corruption issues
    private void handleMonitorServiceParentTask(TaskStateTable.StepInfo siParent) throws TaskPersistLayerException {
        // mark the history record as failed
        BiBusRunContext.markHistoryAsFailed(siParent.taskId, MonitorI18NCode.MSG_MS_CORRUPT_EVENT);
        if (siParent.status != TaskStatus.COMPLETED.getId()) {
            TaskStateRecord.setStatus(siParent.taskId, TaskStatus.FAILED);
        }
    }

    /**
     * Each inactive task is checked and fixed in its own transaction. The check looks at the
     * running children of the inactive task's parent, then at the task's own descendants.
     */
    private TaskStateTable.StepInfo[] fixInactiveRootTaskInstanceIds() throws TaskPersistLayerException {
        TaskStateTable.StepInfo[] siInactive = TaskStateTable.getInactiveTasks(failedSdsId);
        for (int j = 0; j < siInactive.length && !Thread.interrupted(); j++) {
            final TaskStateTable.StepInfo inactiveTask = siInactive[j];

            SQLExecute sqlExecute = new SQLExecute() {
                public Object execute() throws TaskPersistLayerException {
                    // get all direct children marked running
                    TaskStateTable.StepInfo[] siInactiveChildren = TaskStateTable.getStatusChildren(
                    inactiveTask.parentId, TaskStatus.RUNNING);

                    // if at least one running child, don't change anything as this inactive task is not a root.
                    if (siInactiveChildren != null && siInactiveChildren.length > 0) {
                        return null;
                    }

                    // if at least one executing descendent, don't change anything as this inactive task is not a root.
                    if (hasExecutingDescendents(inactiveTask.taskId)) {
                        return null;
                    }

                    // we have a root task, fix up its children's (if any) task instance urls
                    TaskStateTable.setChildrensInstanceID(inactiveTask.taskId);

                    return null;
                }
            };

            SQLTransactionExecuteHandler transHandler =
                new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
            transHandler.execute(sqlExecute);
        }

        return siInactive;
    }

    // Return true if any descendent of the task specified is running.
    //
    private boolean hasExecutingDescendents( TaskID taskId) throws TaskPersistLayerException {
        boolean hasExecutingChildren = false;

        // check if taskId has running direct children
        TaskStateTable.StepInfo[] stepInfo = TaskStateTable.getStatusChildren(taskId, TaskStatus.RUNNING);
        if (stepInfo != null && stepInfo.length > 0) {
            hasExecutingChildren = true;
        } else {
            // check if taskId has descendents and recursively make sure those descendents don't have running children/descendents

            // get all children of the task
            TaskStateTable.StepInfo[] siChildren = TaskStateTable.getChildren(taskId, null);
            TaskStateTable.StepInfo siChild = null;
            if (siChildren != null) {
                for (int i = 0; i < siChildren.length; i++) {
                    siChild = siChildren[i];
                    if (siChild != null) {

                        // recursively ask each child if it has running children
                        hasExecutingChildren = hasExecutingDescendents(siChild.taskId);

                        // if one of the taskId's children has running children, there is no need to
                        // check the remaining children.
                        if (hasExecutingChildren) {
                            break;
                        }
                    }
                }
            }
        }
        return hasExecutingChildren;
    }


    // For top level tasks, complete the run if there is no history record yet,
    // otherwise record the recovery on the history record and purge the tasks.
    private void writeIncompleteHistories( TaskStateTable.StepInfo [] taskData, Set completed) {

        HistoryRecord hr = null;
        WriteFinalHistoryTask wfht = new WriteFinalHistoryTask();
        for ( int i = 0 ; i != taskData.length && !Thread.interrupted() ; i++ ) {
            try {
                if ( taskData[i].parentId == null ) {

                    if ( taskData[i].taskId != null ) {

                        TaskRunContext trc = TaskRunContextFactory.createTaskRunContext(taskData[i].taskId);
                        IEventId eid       = TSE.getInstance().getEventId( taskData[i].taskId);   
                        hr = HistoryHelper.getHistoryRecord( eid );

                        if ( hr == null ) {
                            TaskStateTable.setChildrensInstanceID( taskData[i].taskId );
                            if ( !completed.contains(taskData[i].parentId) && !completed.contains(taskData[i].taskId) ) {
                                // Waits for the processor to run the command. It is skipped when
                                // this pass already finished the task.
                                TSEStateMapProcessor.getInstance().queueCmdAndWait(new RunCompleteCmd(trc, true));                    
                            }
                        } else {
                            hr.addErrorDetail( MonitorI18NCode.MSG_MS_HISTORY_RECOVERED, new Object[0] );
                            wfht.purgeTasks( trc );
                        }    
                    }       }
            } catch ( Exception ex ) {    
                TSE.trace( "FAILOVER: TSEFailedInstanceListener : instanceFailed : Error recovering history : Exception " + ex );
            }
        }
    }

    /**
     * Acts on the status captured in the step info. Some branches re-read the stored record and
     * act on its status and parent instead.
     */
    private void failTask( TaskStatus currentStatus, TaskStateTable.StepInfo step, Set completedMap)
    throws TaskPersistLayerException, TSEException
    {
        if ( currentStatus == TaskStatus.COMPLETED ) {

            // Task completed, but the NC_TASK_QUEUE is still there although it has been allocated to a dying process.
            // Simply delete the NC_TASK_QUEUE entry, this will also set the taskLocked column to 0 so that it can
            // be reused when the TSE polls for new tasks to run.
            NCTaskQueueTable.getInstance().clearSdsInstance( step.taskId);

        } else if ( currentStatus.isTerminatingStatus() ) {

            // A run still has substeps when curSeq is below countSeq or count is positive. For
            // example, curSeq 2 and countSeq 3 means one step is left.
            if (step.curSeq < step.countSeq || step.count > 0) {
                // there are still substeps to run for this task run so we stay
                // in waiting status by aborting any READY children
                //
                abortChildSteps(step.taskId, completedMap);
            } else {
                // Task completed, but the NC_TASK_QUEUE is still there although it has been allocated to a dying process.
                // Simply delete the NC_TASK_QUEUE entry, this will also set the taskLocked column to 0 so that it can
                // be reused when the TSE polls for new tasks to run.
                BiBusRunContext.markHistoryAsFailed(step.taskId, MonitorI18NCode.MSG_MS_CORRUPT_EVENT);
                NCTaskQueueTable.getInstance().clearSdsInstance( step.taskId);
            }

        } else if ( currentStatus == TaskStatus.RUNNING || currentStatus == TaskStatus.PAUSED ||
                    currentStatus == TaskStatus.INACTIVE ) {

            // Try and abort any RUNNING or READY children (i.e. queued)
            //
            if (step.curSeq >= step.countSeq && step.count <= 0) {
                //we consider this an 'orphan' task and we'll attempt to stop it.

                TaskStateRecord state = new TaskStateRecord();

                if ( state.find(step.taskId) ) {

                    if ( state.parentID != null ) {
                        // there are still substeps to run for this task run so we stay
                        // in waiting status by aborting any READY children
                        //
                        abortChildSteps( state.parentID, completedMap );
                    }

                    if ( state.status.equals(TaskStatus.RUNNING) ) {
                        // if the task is actually running then terminate it

                        completeTask( step.taskId, TaskStatus.TERMINATED, completedMap );
                    }
                }
            } else {
                if ( abortChildSteps( step.taskId, completedMap ) == 0 ) {
                    // Nothing left to abort, task is completed if count == 0 otherwise we failed.
                    //
                    if ( step.count == 0 ) {
                        completeTask(  step.taskId, TaskStatus.TERMINATED, completedMap );
                    } else {
                        completeTask(  step.taskId, TaskStatus.FAILED, completedMap );
                    }
                }
            }
        } else if ( currentStatus == TaskStatus.READY ) {

            // Check if parent ID is NULL in which case this is a top level task.
            // If it is, simply delete the NC_TASK_QUEUE entry created when the TSE.run API
            // was called and put the task state into PURGED state.  The TSE will not pick
            // it up for polling from ready state so it will be left as failed forever.
            //
            TaskStateRecord state = new TaskStateRecord();
            if ( state.find(step.taskId) ) {

                // A child task aborts its parent's READY children instead of being purged itself.
                if ( state.parentID != null ) {
                    // there are still substeps to run for this task run so we stay
                    // in waiting status by aborting any READY children
                    //
                    abortChildSteps( state.parentID, completedMap );
                } else {
                    // The task is set to PURGED and finished only when stampSdsInstance reports
                    // success.
                    if ( NCTaskQueueTable.getInstance().stampSdsInstance( step.taskId,
                                                                          TaskQueueStatus.ALLOCATED,
                                                                          TaskQueueStatus.READY) ) {
                        TaskStateRecord.setStatus( step.taskId, TaskStatus.PURGED);
                        completeTask( step.taskId, TaskStatus.PURGED, completedMap);
                    }
                }
            }
        } else if ( currentStatus == TaskStatus.PENDING ) {

            // Really do the same as above for READY
            //
            TaskStateRecord state = new TaskStateRecord();
            if ( state.find(step.taskId) ) {
                if ( state.parentID != null ) {
                    if ( NCTaskQueueTable.getInstance().stampSdsInstance( step.taskId,
                                                                          TaskQueueStatus.ALLOCATED,
                                                                          TaskQueueStatus.QUEUED) ) {
                        TaskStateRecord.setStatus( step.taskId, TaskStatus.PURGED);
                        completeTask( step.taskId, TaskStatus.PURGED, completedMap);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a TaskID already in the set. The ID is added only after queueCmdAndWait
     * returns without throwing.
     */
    private void completeTask( TaskID taskID, TaskStatus status, Set completed )
    throws TaskPersistLayerException, TSEException {

        if ( completed.contains(taskID) ) {
            return;
        }

        TaskRunContext context = TaskRunContextFactory.createTaskRunContext(taskID);
        context.setStatus(status);

        Cmd cmd = new TaskRunFinishedCmd(context, message);

        TSEStateMapProcessor.getInstance().queueCmdAndWait(cmd);

        completed.add(taskID);
    }

    // Mark the step as failed/aborted and purge all of its ready child steps
    //
    private int abortChildSteps( TaskID taskID, Set completed ) throws TaskPersistLayerException, TSEException
    {
        if ( completed.contains(taskID) ) {
            return 0;
        }

        TaskStateRecord state = new TaskStateRecord();
        if ( state.find(taskID) ) {

            completed.add(taskID);

            TaskStateRecord.setStepFailedAbort( taskID );

            TaskStateTable.StepInfo [] children = TaskStateTable.getChildren( taskID, TaskStatus.READY );

            // Purge each ready child step and complete it.
            //
            for ( int i = 0 ; i != children.length ; i++ ) {

                // need to put the state to PURGED as well as the TSEStateMapProcessor could have already locked
                // this child
                NCTaskQueueTable.getInstance().stampSdsInstance(children[i].taskId, TaskQueueStatus.ALLOCATED, TaskQueueStatus.READY);
                TaskStateRecord.updateStatus( children[i].taskId, TaskStatus.PURGED, TaskStatus.READY);

                completeTask( children[i].taskId, TaskStatus.PURGED, completed );
            }

            return children.length;

        }

        return 0;
    }


    /**
     * Returns null both for a top-level task and when no record is found.
     */
    TaskID getParentId( TaskID taskId ) throws TaskPersistLayerException {

        TaskID id = null;

        TaskStateRecord state = new TaskStateRecord();
        if ( state.find(taskId) ) {
            id = state.parentID;
        }
        return id;
    }

    public boolean isRunning() {

        synchronized (this) {
            return running;
        }
    }

}
