package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskQueueStatus;
import com.norbevia.jsmcommon.tse.TaskStateRecord;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.LowPriorityCmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.norbevia.monitor.tse.TaskRunContext;
import com.norbevia.monitor.tse.TaskRunContextFactory;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Performs termination of steps
 * 
 */
public final class AbortStepsCmd extends LowPriorityCmd
{
    final TaskStateRecord state;

    TaskStatus abortStatus;
    TaskID[] steps;
    /**
     * Only meaningful once steps is loaded. When it equals steps.length, all steps are done.
     */
    int nextStep; //index of next taskID from steps to be processed
    
    public AbortStepsCmd(final TaskStateRecord state, final TaskStatus abortStatus) 
    {
        this.state = state;
        this.abortStatus = abortStatus;
        setCleanup(true);
    }
    
    /**
     * doAction from a command will process each in a separate Action and
     * requeue itself until all have been handled.  
     * 
     * @throws TSEException
     * @throws TaskPersistLayerException
     */
    public void doAction() throws TaskPersistLayerException, TSEException
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer( "AbortStepsCmd.doAction" ); 
        
        try{TSE.trace( this, "doAction" ); 
            abortSteps();
        } finally {
            zipiTimer.stop();
        }
        
    }
    
    /**
     * Abort one READY step on each invocation and requeue this command
     * while steps remain.
     * 
     */
    public void abortSteps() throws TaskPersistLayerException, TSEException
    {
        // get the list of READY steps on the first call to the routine.
        if (steps == null)
        {
            // Steps are read once, on the first call. Requeued runs reuse this snapshot, so steps
            // that become READY later are not aborted here.
            nextStep =  0;
            steps = TaskStateRecord.getSeqSteps( state.taskID, state.curSeq, TaskStatus.READY );
            TSE.trace( this, "Abort Ready " + steps.length + " rows" );
        }

        // With no READY steps the command does nothing and is not requeued.
        if (nextStep != steps.length )
        {
            TaskStateRecord.updateStatus( steps[nextStep], abortStatus, TaskStatus.READY );
            NCTaskQueueTable nqt = NCTaskQueueTable.getInstance();

            // The task run context is updated only when stampSdsInstance reports success.
            // Otherwise only the state record status has changed.
            if ( nqt.stampSdsInstance(
                    steps[nextStep], 
                    TaskQueueStatus.ALLOCATED, 
                    TaskQueueStatus.READY ) )
            {
                completeTask( steps[nextStep] );
            }
            // Advances even when the stamp fails, so each step is attempted exactly once.
            nextStep++;

            // Handling one step per run keeps each action short. The command requeues itself until
            // the snapshot is exhausted.
            if (nextStep != steps.length)
            {
                // re-queue to process the rest
                TSEStateMapProcessor.getInstance().queueCmd( this );
            }
        }

    }
    
    /**
     * Updates the task's status to the one mapped from the abort status.
     * 
     * @param taskID
     * @throws TSEException 
     */
    void completeTask( final TaskID taskID ) throws TSEException
    {
        TaskRunContext context = TaskRunContextFactory.createTaskRunContext( taskID );
        // The run context gets the status mapped from abortStatus, not abortStatus itself.
        context.updateTaskStatus( TaskStatus.mapStatus( abortStatus ), null );
        
    }
}
