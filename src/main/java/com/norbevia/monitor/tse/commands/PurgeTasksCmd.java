/*
 * Purges tasks from the task table in batches. Each doAction call fetches one batch and, for each
 * task, detaches that task's children and deletes its records inside its own transaction. It then
 * requeues this same command if the batch held anything, so purging continues until a call finds
 * no tasks. Any exception is passed to TSE.throwException, and the timer is always stopped.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.sql.util.SQLExecute;
import com.norbevia.jsmcommon.sql.util.SQLTransactionExecuteHandler;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.tse.TaskStateTable;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.LowPriorityCmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.norbevia.monitor.tse.TSEStateMapProcessor;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Deletes tasks from the task table.
 * 
 */
public final class PurgeTasksCmd extends LowPriorityCmd
{
	public PurgeTasksCmd()
	{
		setCleanup( true );
	}
	
    public void doAction() throws TSEException, TaskPersistLayerException
    {
    	ZipiTimer zipiTimer = ZipiBridge.startTimer( "PurgeTasksCmd.doAction" );
    	try
    	{
	        TSE.trace( this, "doAction" );
	        
	        // get a batch of tasks to purge
	        TaskStateTable.StepInfo[] tasks = TaskStateTable.getTasksForPurge( null, 100 );
	        // Set true once any task is seen, so it ends up equal to tasks.length > 0; for
	        // example, a batch of 100 requeues the command, while an empty batch ends the cycle.
	        boolean moreToPurge = false;
	        
	        try
	        {
	            for( int i = 0; i != tasks.length; i++ )
	            {
	                final TaskStateTable.StepInfo task = tasks[ i ];
	                moreToPurge = true;
	                
	                // need to execute this in a transaction 
	                SQLExecute sqlExecute = new SQLExecute()
	                {
	                    public Object execute() throws TaskPersistLayerException
	                    {
	                        // Inside the anonymous SQLExecute, this refers to that SQLExecute
	                        // object, not the command.
	                        TSE.trace( this, "Purging " + task.taskId.toString() + ", status: " + task.getStatus() );
	                        
	                        if( task.hasChildren() )
	                        {
	                            // Detaches the children by clearing their parent link, passing
	                            // TERMINATED, before the parent's records are deleted in the same
	                            // transaction.
	                            int rows = TaskStateTable.setParentToNullOnChildren( task.taskId, TaskStatus.TERMINATED );
	            
	                            TSE.trace( this, "Purged " + rows + " rows" );  
	                        }
	            
	                        TaskPersistLayer.getInstance().deleteRecords( task.taskId );
	                        return null;
	                    }     
	                };
	                
	                // A new handler for each task gives each task its own transaction.
	                SQLTransactionExecuteHandler transHandler = new SQLTransactionExecuteHandler(JSMCommonCategory.RUNTIME);
	                try
	                {
	                    transHandler.execute( sqlExecute );
	                }
	                catch( Exception ex )
	                {
	                    // If this raises, the loop stops and the command is not requeued.
	                    TSE.throwException(ex);
	                }
	            }
	            
	            if( moreToPurge )
	            {
	                TSEStateMapProcessor.getInstance().queueCmd( this );
	            }
	        }
	        catch( Exception ex )
	        {
	            TSE.throwException( ex );
	        }
	        
    	}
    	finally
    	{
    		zipiTimer.stop();
    	}
    }
}
