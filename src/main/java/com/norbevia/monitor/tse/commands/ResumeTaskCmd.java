/*
 * Resumes a paused task by updating its queue entry and its state record together. The queued pair
 * of statuses is tried first, then the ready pair; the first queue update that changes exactly one
 * row decides which state status is written, and isResumed reports whether either succeeded. If
 * neither matches, the failure goes through TaskPersistLayer.throwException.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public final class ResumeTaskCmd extends Cmd
{
    /**
     * Id of the task whose queue entry and state record are updated.
     */
    final TaskID task;
    private boolean resumed;

    public ResumeTaskCmd(TaskID otid)
    {
        this.task = otid;
    }

    public void doAction() throws TaskPersistLayerException
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("ResumeTaskCmd.doAction");
        try
        {
            TSE.trace(this, "ResumeTaskCmd doAction");

            try
            {
                // An update count of exactly one is the only success; zero or any other count
                // falls through to the ready pair.
                int updateCount = NCTaskQueueTable.getInstance().updateStatus(
                        task, TaskQueueStatus.QUEUED,
                        TaskQueueStatus.PAUSED_QUEUED);

                if (updateCount == 1)
                {
                    //our job is done.
                    TaskStateRecord.setStatus(this.task, TaskStatus.PENDING);
                    resumed = true;
                }
                else
                {
                    updateCount = NCTaskQueueTable.getInstance().updateStatus(
                            task, TaskQueueStatus.READY,
                            TaskQueueStatus.PAUSED_READY);
                    if (updateCount == 1)
                    {
                        //our job is done.
                        TaskStateRecord.setStatus(this.task,
                                TaskStatus.READY);
                        resumed = true;
                    }
                    else
                    {
                        // Neither paused status matched, so this is reported as an update error;
                        // the catch below passes it on.
                        throw new MonitorServiceException(
                                I18NCode.EVENT_UPDATE_ERROR);
                    }
                }
            }
            catch (Exception ex)
            {
                // Every failure here, including the MonitorServiceException above, is handed to
                // TaskPersistLayer.throwException.
                TaskPersistLayer.throwException(ex);
            }
        }
        finally
        {
            zipiTimer.stop();
        }
    }

    public boolean isResumed()
    {
        return resumed;
    }

    /**
     * Lets a caller set or clear the flag directly; doAction only ever sets it to true.
     */
    public void setResumed(boolean resumed)
    {
        this.resumed = resumed;
    }
}
