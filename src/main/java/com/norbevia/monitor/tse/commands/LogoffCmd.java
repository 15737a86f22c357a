package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TaskRunContext;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Release the lock on a task state once TSE has performed a batch action(s) and
 * updated the state record.
 * 
 */
public final class LogoffCmd extends Cmd
{
    final TaskRunContext task;

    /**
     * Constructor.
     * 
     * @param task
     */
     
    public LogoffCmd(final TaskRunContext task)
    {
        this.task = task;
    }
    
    public void doAction() throws TaskPersistLayerException
    {
    	ZipiTimer zipiTimer = ZipiBridge.startTimer( "LogoffCmd.doAction" );
    	try
    	{
        	TSE.trace( this, "doAction" );
        	// Releases the task state lock after the batch actions have updated the record. The
        	// timer stops even if logOff throws.
        	task.logOff();
    	}
    	finally
    	{
    		zipiTimer.stop();
    	}
    }

}
