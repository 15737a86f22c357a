/*
 * Moves a new task run from pending to ready and onto the queue. The run context first prepares
 * the task and names the queue columns it changed; if that fails, the run is marked FAILED with an
 * authentication or general error message and the exception is rethrown. Otherwise one transaction
 * switches the state record from PENDING to READY and writes the queue record, and only if that
 * wrote rows is the task added to the queue. The job queue receiver is notified after the
 * transaction whether or not the task was added.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;
import java.util.Date;

public final class RunNewTaskCmd extends Cmd
{
    final TaskRunContext task;

    public RunNewTaskCmd(TaskRunContext task)
    {
        this.task = task;
    }

    public void doAction() throws TSEException
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("RunNewTaskCmd.doAction");
        try
        {
            this.debug(this, "doAction", this.task.getTaskId().getID(),
                    "RunNewTaskCmd called");

            try
            {
                ArrayList updateFields = new ArrayList();
                try
                {
                    // Fills updateFields with the queue columns the run context changed; the same
                    // list later gets STATUS and SDS_INSTANCE_ID and drives the update.
                    this.task.onRunNewTaskCmd(updateFields);
                }
                catch (TSEException ex)
                {
                    Throwable cause = ex.getCause();
                    I18NMessage message = null;
                    // An EMFSecurityException cause is reported as an authentication failure; any
                    // other cause, or none, as a general execution failure.
                    if (cause != null
                            && (cause instanceof EMFSecurityException))
                    {
                        message = new I18NMessage(
                                I18NCode.MSG_USER_AUTHENTICATION_FAILED_DURING_TASK_EXECUTION,
                                new Object[] {}, SeverityEnum.error);
                    }
                    else
                    {
                        message = new I18NMessage(
                                I18NCode.MSG_TASK_EXECUTION_FAILED,
                                new Object[] {}, SeverityEnum.error);
                    }

                    TaskRecord taskRecord = NCTaskQueueTable.getInstance()
                            .find(this.task.getTaskId(), false);
                    // The execution time is stamped only if the stored record has none yet, so an
                    // earlier time is kept; the context's own record is then written with just
                    // that column.
                    if (taskRecord.getActualExecutionTime() == 0)
                    {
                        taskRecord = this.task.getTaskRecord();
                        taskRecord.setActualExecutionTime(new Date().getTime());
                        taskRecord.update(new String[] { "ACTUAL_EXECUTION_TIME" });
                    }

                    // State and run status are marked failed before the exception is rethrown to
                    // the outer catch, which passes it to TSE.throwException.
                    TaskStateRecord.setStatus(this.task.getTaskId(),
                            TaskStatus.FAILED);
                    this.task.updateTaskStatus(EventStatus.FAILED, message);
                    throw ex;
                }

                this.debug(this, "doAction", this.task.getTaskId().getID(),
                        "Enabled Task");
                NewRunSQLExecute sqlExec = new NewRunSQLExecute(updateFields);
                SQLTransactionExecuteHandler handler = new SQLTransactionExecuteHandler(
                        MonitorCategory.RUNTIME);
                // The row count written by NewRunSQLExecute, 0 when the state record was not
                // PENDING.
                int result = ((Integer) handler.execute(sqlExec)).intValue();

                // The task is queued only when the transaction wrote its record.
                if (result > 0)
                {
                    NCTaskQueueTable.getInstance().addTaskToQueue(
                            this.task.getTaskRecord());
                }

                // Notified even when result is 0.
                MonitorService.instance().getJobQueueReceiver()
                        .notifyNewQueueEntries();
            }
            catch (Exception e)
            {
                TSE.throwException(e);
            }
        }
        finally
        {
            zipiTimer.stop();
        }
    }

    /**
     * Transaction body: the queue record is written only if the conditional state update from
     * PENDING to READY changes a row.
     */
    private class NewRunSQLExecute implements SQLExecute
    {
        ArrayList updateFields;

        /**
         * Adds STATUS and SDS_INSTANCE_ID to the passed list itself, so the caller's list holds
         * them too.
         */
        public NewRunSQLExecute(ArrayList insertedFields)
        {
            this.updateFields = insertedFields;
            this.updateFields.add("STATUS");
            this.updateFields.add("SDS_INSTANCE_ID");
        }

        public Object execute() throws TaskPersistLayerException
        {

            int result = 0;
            // updateStatus gets the new status, then the expected old one; a nonzero count means
            // this call moved the state from PENDING to READY.
            if (TaskStateRecord.updateStatus(RunNewTaskCmd.this.task.getTaskId(),
                    TaskStatus.READY, TaskStatus.PENDING) != 0)
            {
                RunNewTaskCmd.this.debug(this, "execute",
                        RunNewTaskCmd.this.task.getTaskId().getID(),
                        "Update state status: pending -> ready succeeded, updating task to ready");
                TaskRecord task = RunNewTaskCmd.this.task.getTaskRecord();
                task.setStatus(TaskQueueStatus.READY);
                // Clearing the SDS instance id goes with setting READY; both columns were added to
                // the update list in the constructor.
                task.setSdsInstanceId(null);
                result = task.update((String[]) updateFields.toArray(new String[0]));
            }
            else
            {
                RunNewTaskCmd.this.debug(this, "execute",
                        RunNewTaskCmd.this.task.getTaskId().getID(),
                        "Update state status failed: pending -> ready !!!");

            }
            // 0 when the state was not PENDING, otherwise the count returned by the record update.
            return result;
        }
    }
}
