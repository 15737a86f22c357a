/*
 * Finishes a completed task run by writing its final history. The static
 * WriteFinalHistoryService.useWriteFinalHistoryService flag picks the path: with it off, the run
 * context's history writer writes the history inline, the detail records for the returned task ids
 * are deleted, and a LogoffCmd (when required) and a PurgeTasksCmd are queued on the state map
 * processor. With it on, the task id and failover flag are handed to the service in a
 * WriteFinalHistoryObject. Errors on either path reach the caller as TaskPersistLayerException.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.WriteFinalHistoryObject;
import com.norbevia.monitor.tse.WriteFinalHistoryService;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public final class RunCompleteCmd extends Cmd
{
    final TaskRunContext task;
    /**
     * Set only through the two-argument constructor and read only on the service path.
     */
    boolean calledFromFailover = false;	

    public RunCompleteCmd(TaskRunContext task)
    {
        this.task = task;
    }
    
    public RunCompleteCmd(TaskRunContext task, boolean calledFromFailover)
    {
        this.task = task;
        this.calledFromFailover = calledFromFailover;
    }

    public void doAction() throws TaskPersistLayerException
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("RunCompleteCmd.doAction");
        try
        {
            this.debug(this, "doAction", this.task.getTaskId().getID(),
                    "RunCompleteCmd called");
            if  (!WriteFinalHistoryService.useWriteFinalHistoryService)
            {
                this.debug(this, "doAction", this.task.getTaskId().getID(),
                    "TSE_WFH: RunCompleteCmd : writing final history without using WriteFinalHistoryService");
                try
                {
                    String[] taskIDs = this.task.getHistoryWriter()
                            .writeFinalHistory();
                    // Detail records are deleted only after writeFinalHistory returns without
                    // throwing.
                    TaskHistoryDetailRecord.deleteAll(taskIDs);
                }
                catch (TSEException ex)
                {
                    throw new TaskPersistLayerException(ex);
                }

                if (this.task.logOffRequired())
                {
                    // Logoff and purge are queued as separate commands rather than run inside this
                    // one.
                    TSEStateMapProcessor.getInstance().queueCmd(
                            new LogoffCmd(this.task));
                }
    
                TSEStateMapProcessor.getInstance().queueCmd(
                     new PurgeTasksCmd());
            }
            else
            {
                this.debug(this, "doAction", this.task.getTaskId().getID(),
                    "TSE_WFH: RunCompleteCmd : writing final history using WriteFinalHistoryService");
                try
                {
                    WriteFinalHistoryObject wfho = new WriteFinalHistoryObject();
                    wfho.setTaskId(this.task.getTaskId());
                    wfho.setHistoryWriteAfterFailover(this.calledFromFailover);
                    WriteFinalHistoryService wfhs = WriteFinalHistoryService.getInstance();
                    // On this path no logoff or purge command is queued here.
                    wfhs.writeFinalHistory(wfho);
                }
                catch (Exception ex)
                {
                    // Any exception, not only TSEException, is logged with its message and then
                    // wrapped.
                    this.debug(this, "doAction", this.task.getTaskId().getID(),
                        "TSE_WFH: Error Occurred while Writing Final History, EXCEPTION: " + ex.getLocalizedMessage());
                    throw new TaskPersistLayerException(ex);
                }
                
            }
        }

        finally

        {
            zipiTimer.stop();
        }
    }
}
