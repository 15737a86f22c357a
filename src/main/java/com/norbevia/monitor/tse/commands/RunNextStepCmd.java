/*
 * Moves a task on to its next step sequence once the current one finishes. doAction runs
 * enableNextStep, which executes RunNextStepSqlExecute through an SQL transaction handler. That
 * inner class advances the shared state record's curSeq until a sequence yields steps, marks them
 * with a status, stores the new position and queues any ready steps. After the handler returns,
 * the step count and chosen status decide the outcome: no steps completes the whole task, a
 * terminating status queues a TerminateSequenceCmd, and otherwise the job queue receiver is told
 * about new entries. The inner class reads and writes the outer fields state and task directly.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskRecord;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Checkpoints a completing task step and enables the next one to run.
 */
public final class RunNextStepCmd extends Cmd
{
    final TaskStateRecord state;
    final TaskRunContext task;
    final I18NMessage message;

    public RunNextStepCmd( TaskRunContext task, TaskStateRecord state, I18NMessage message )
    {
        super();
        this.state = state;
        this.task = task;
        this.message = message;
        setCleanup( true );
    }

    public void doAction() throws TSEException
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("RunNextStepCmd.doAction");
        try
        {
            if( state.curSeq >= state.countSeq )
            ;

            try
            {
                enableNextStep();
            }
            catch( Exception e )
            {
                // Any failure from the transaction, whether persist layer, SQL or TSE, is handed
                // to TSE.throwException.
                TSE.throwException( e );
            }
        }
        finally
        {
            // Stopped in finally so the timer is closed when enableNextStep fails as well.
            zipiTimer.stop();
        }
    }

    void enableNextStep() throws TaskPersistLayerException, SQLException, TSEException
    {
        SQLTransactionExecuteHandler handler = new SQLTransactionExecuteHandler( MonitorCategory.RUNTIME );
        RunNextStepSqlExecute sqlExecute = new RunNextStepSqlExecute();

        handler.execute( sqlExecute );

        // Both values are read only after the handler has run execute, so they describe the last
        // sequence the loop tried.
        int count = sqlExecute.getCount();
        TaskStatus newStatus = sqlExecute.getTaskStatus();

        debug(this, "enableNextStep", task.getTaskId().getID(), "Next Step: " + state.curSeq + " Child steps: " + count );

        // Zero means every remaining sequence held no steps, so the task itself is completed with
        // this command's message.
        if( count == 0 )
        {
            completeTask( state.taskID );

        }
        else if( newStatus.isTerminatingStatus() )
        {
            // Reached when the loop marked steps CANCELLED or PURGED; those steps are not queued
            // but passed on for termination.
            terminateSteps( newStatus );

        }
        else
        {
            // tell the job queue receiver that new steps have been queued.

            MonitorService.instance().getJobQueueReceiver().notifyNewQueueEntries();
        }
    }

    void completeTask( TaskID taskID ) throws TSEException
    {
        debug( this,"completeTask",task.getTaskId().getID(), "completing Task");
        TaskRunContext context = TaskRunContextFactory.createTaskRunContext( taskID );
        // A fresh run context is built for the given ID rather than reusing the task field, and is
        // set to the mapped COMPLETED status.
        context.updateTaskStatus( TaskStatus.mapStatus(TaskStatus.COMPLETED), message );
    }

    void terminateSteps( TaskStatus newStatus )
    {
        debug( this, "terminateSteps", task.getTaskId().getID(), "terminate steps");
        // Termination runs later: a TerminateSequenceCmd with the same state, status and message
        // is queued on the state map processor.
        TSEStateMapProcessor.getInstance().queueCmd( new TerminateSequenceCmd( state, newStatus, message ) );
    }

    /**
     * Advances the sequence and readies the steps of the next sequence number
     * within one transaction.
     */
    private class RunNextStepSqlExecute implements SQLExecute
    {
        private int count = 0;
        TaskStatus newStatus = TaskStatus.READY;
        /**
         * Captured once at construction so that execute can restore it.
         */
        short cachedCurSeq = state.curSeq;

        public Object execute() throws TaskPersistLayerException
        {
            // Resetting counts, status and curSeq makes each call of execute start from the same
            // position, even if it is called more than once.
            this.count = 0;
            this.newStatus = TaskStatus.READY;
            state.curSeq = cachedCurSeq;

            // search for a next step that can be run
            int loopCount = 0;
            // Keeps advancing while the current sequence marked no steps and nextSeq still moves;
            // with countSeq 2 and curSeq 2, an empty 30200 leads on to 30300, and an empty 30300
            // ends the loop with count 0.
            while( this.count == 0 && nextSeq() )
            {
                loopCount++;
                debug( this,"RunNextStepSqlExecute.execute()",task.getTaskId().getID(), "setting task state steps - loopCount="+loopCount+" " + "state.status=" +state.status.toString()+" state.curSeq="+state.curSeq);
                // After a failure, ordinary sequences up to countSeq get a terminating status,
                // while 30100 and 30300 exceed countSeq and fall through to READY.
                if(state.status == TaskStatus.CANCELLED )
                    // don't run any more steps if the task runner got cancelled
                    newStatus = TaskStatus.CANCELLED;
                else if( state.stepFailed == 1 && state.curSeq <= state.countSeq )
                {
                    // always run cleanup, if any, despite a failure but not success steps.
                    if( state.writeAllHistories )
                    {
                        // when writing all histories report the remaining steps as purged.
                        newStatus = TaskStatus.PURGED;
                    }
                    else
                    {
                        // report a sequential failure as cancelled.
                        newStatus = TaskStatus.CANCELLED;
                    }
                }
                else
                {
                    newStatus = TaskStatus.READY;
                }
                // Stores newStatus on the steps of curSeq and returns how many it changed; any
                // nonzero count ends the loop.
                count = TaskStateRecord.setStepsAsReady( state.taskID, state.curSeq, newStatus );
                debug( this,"RunNextStepSqlExecute.execute()",task.getTaskId().getID(), "setting task state steps to ready (: setStepsAsReady) ["+count+"], state.curSeq="+state.curSeq+" newStatus="+newStatus.toString());
            }
            // Persists the final curSeq and count for the task, also when count is 0.
            int updated = TaskStateRecord.nextStep( state.taskID, state.curSeq, count );
            debug( this,"RunNextStepSqlExecute.execute()",task.getTaskId().getID(), "setting task state curSeq and count (: nextStep) ["+count+"], state.curSeq="+state.curSeq+" newStatus="+newStatus.toString()+ " count=" + count + " updated="+updated);

            // Only a nonempty sequence with a non-terminating status is pushed to the queue.
            if(count != 0 && ! newStatus.isTerminatingStatus() )
            {
                TaskID[] steps =
                    TaskStateRecord.getSeqSteps( state.taskID, state.curSeq, newStatus );
                debug( this,"RunNextStepSqlExecute.execute()",task.getTaskId().getID(), "setting task steps to ready (: getSeqSteps) ["+steps.length+"], state.curSeq="+state.curSeq+" newStatus="+newStatus.toString());
                ArrayList<String> stepTaskIDList = new ArrayList<String>();
                for( int i = 0; i != steps.length ; i++)
                {
                    // Each step's queue entry is made ready with the parent task's priority; only
                    // steps whose update changed a row are collected.
                    int result = NCTaskQueueTable.getInstance().setReady( steps[i], task.getTaskRecord().getPriority());
                    if (result >  0)
                    {
                        stepTaskIDList.add(steps[i].getID());
                    }
                }
                if (!stepTaskIDList.isEmpty())
                {
                    String[] stepTaskIDs = (String[])stepTaskIDList.toArray(new String[stepTaskIDList.size()]);
                    // Collected steps are read back in one lookup and each record is added to the
                    // queue; a null result adds nothing.
                    TaskRecord[] taskRecords = NCTaskQueueTable.getInstance().findTasks(stepTaskIDs);
                    if (taskRecords != null)
                    {
                        for( int i = 0; i < taskRecords.length; i++)
                            NCTaskQueueTable.getInstance().addTaskToQueue(taskRecords[i]);
                    }
                }
            }
            else
                debug( this,"RunNextStepSqlExecute.execute()",task.getTaskId().getID(), "skip setting task steps to ready count="+count+" newStatus="+newStatus.toString());


            // Results are read through getCount and getTaskStatus, not from this return value.
            return null;
        }

        // advance the sequence number for sequential tasks to a sequential step
        boolean nextSeq()
        {
            // Normal steps use 1 to countSeq, then 30200 for success or 30100 for failure steps,
            // then 30300 for cleanup; from 30300 no case applies and curSeq stays unchanged.
            short curSeq = state.curSeq;

            if( curSeq < state.countSeq ) // hasn't reached last step; advance
                curSeq++;
            else
            if( curSeq == state.countSeq ) // hit last step in sequence
            {
                if( state.stepFailed == 0 )
                    curSeq = 30200; // run success steps (if any)
                else
                    curSeq = 30100; // run failure steps (if any)
            }
            else
            if( curSeq == 30100 || curSeq == 30200 ) // just finished failure or success steps
                curSeq = 30300; // run cleanup steps (if any)
            // Returns true only when curSeq moved, which is what lets the loop in execute stop.
            if( curSeq != state.curSeq )
            {
                state.curSeq = curSeq;
                return( true );
            }
            return( false );
        }

        public int getCount()
        {
            return this.count;
        }

        public TaskStatus getTaskStatus()
        {
            return this.newStatus;
        }
    }
}
