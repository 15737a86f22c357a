/*
 * Runs one daemon worker thread that drains two command lists, runs each Cmd and wakes any caller
 * waiting on it. queueCmd adds a command and returns at once; queueCmdAndWait blocks on the Cmd's
 * own monitor until the worker has run it, except on the worker thread or inside a persistence
 * transaction, where the command runs in the calling thread. The normal list always drains before
 * the low-priority list. The idle flag reports when the worker is waiting with both lists empty,
 * which callers can poll before acting.
 */
package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.tse.TaskPersistLayer;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.util.ArrayList;

/**
 * This class is the Task Status Execution (TSE) state machine.
 *
 */
public final class TSEStateMapProcessorImpl implements ITSEStateMapProcessor
{
	/**
	 * The monitor of cmdQueue guards both lists and is the one the worker waits on, so adding to
	 * either list notifies through it.
	 */
	ArrayList           cmdQueue            = new ArrayList();
	ArrayList           cmdLowPriorityQueue = new ArrayList();
	
	/**
	 * Set by stop; once true, queueCmd neither queues nor runs new commands, and the run loop ends
	 * at its next check.
	 */
	boolean             exit;
	Thread              thread;
    boolean idle;
    
    /**
     * Read from "state.map.processor.queue.and.wait" by start; when true, processCmd goes through
     * the queue instead of running inline.
     */
    private boolean m_waitAndQueue = false;
    
	TSEStateMapProcessorImpl() {}

	public synchronized void start()
	{
        try {            
            String queueAndWait = CRNProperties.getInstance().getProperty( "state.map.processor.queue.and.wait" );
            if (queueAndWait != null) {
                m_waitAndQueue = Boolean.valueOf(queueAndWait);
            }
        } catch (PropertiesException ex) {
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.WARN, ex );
        } catch (Throwable ex) {
            SDSLogger.getLogger( JSMCommonCategory.TRACE ).log( SDSLevel.WARN, ex);
        }
    	// The worker is created only once, so a second start only rereads the property.
    	if ( thread == null )
           {
				exit = false;
				thread = new Thread( this, "StateMapProcessor");
				thread.setDaemon(true);
				thread.start();
           }
            TSE.trace( "tse state map processor start called");
	}

	public synchronized void stop(boolean immediately)
	{
        exit = true;
        // Without immediately only exit is set; queued commands and waiting callers are left as
        // they are.
        if ( thread!= null && immediately ) {

            // The interrupt breaks the worker out of cmdQueue.wait; run catches it, sets exit and
            // returns, which lets join finish.
            thread.interrupt();
            try { thread.join(); } catch ( InterruptedException ex ) {}
            thread = null;
                synchronized ( cmdQueue ) {
                    // Waiters are woken before the lists are cleared, so no caller stays blocked
                    // on a command that will never run.
                    releaseWaiters( cmdQueue );
                    releaseWaiters( cmdLowPriorityQueue );
                    cmdQueue.clear();
                    cmdLowPriorityQueue.clear();
                }
        }
        TSE.trace( "tse state map processor stop called");
	}

	private void releaseWaiters( ArrayList queue )
	{
		for ( int i = 0; i < queue.size(); i++ ) {
			Cmd cmd = (Cmd) queue.get( i );
			synchronized ( cmd ) {
				// Clearing doNotify under the cmd monitor also covers a caller that has not yet
				// reached wait: it sees false and skips waiting.
				if ( cmd.getDoNotify() ) {
					cmd.setDoNotify( false );
					cmd.notify();
				}
			}
		}
	}
    
    public boolean isIdle()
    {
        synchronized( this ) {
            return idle;
        }
    }

	public void queueCmdAndWait( Cmd cmd ) throws TaskPersistLayerException
	{
		queueCmd( cmd, true );
        // Surfaces an exception stored on the cmd by doAction in the thread that queued it.
        cmd.rethrowCaughtException();
	}

	public void queueCmd( Cmd cmd )
	{
		queueCmd( cmd, false );
	}

	void queueCmd( Cmd cmd, boolean wait )
	{
		if ( thread == null || exit )
        {
            return;
        }

		if ( wait == false )
        {
			synchronized ( cmdQueue ) {
                if (cmd instanceof LowPriorityCmd)
			        cmdLowPriorityQueue.add( cmd );
			    else
                    cmdQueue.add( cmd );
                cmdQueue.notify();
            }
        }
		else 
		if ( thread == Thread.currentThread() || TaskPersistLayer.inTransaction() )
		{
			doActionAndNotify( cmd );
        }
		else
        {
			try
            {
				// If not the execution thread and not in a transaction
				// then queue the request and wait for the results
				// to come back.
				cmd.setDoNotify(true);
				queueCmd( cmd, false );

				ZipiTimer  zipiTimer = ZipiBridge.startTimer( "TSEStateMapProcessorImpl.queueCmd.WaitToComplete");
                try {
                    synchronized( cmd )
                    {
                        // If the worker finished before this thread took the cmd lock, the flag is
                        // already false and the notify has passed; waiting then would block
                        // forever.
                        if ( cmd.getDoNotify() ) {
                            cmd.wait();
                        }
                    }
                } finally {
                    zipiTimer.stop();
                }
            }
			catch( InterruptedException ex )
			{
				TSE.logException( ex );
			}
		}
	}

	public void run()
	{
		Cmd cmd = null;

		exit = false;

		while ( !exit )
		{
			try
			{
				synchronized ( cmdQueue )
				{
                    // Idle waiting has two stages: a 5-second timed wait, then an untimed wait
                    // only if both lists are still empty.
                    if ( cmdQueue.size() == 0 && cmdLowPriorityQueue.size() == 0 ) {
                        ZipiTimer idleTimer = ZipiBridge.startTimer( "TSEStateMapProcessorImpl.IdleAndWaitNothingInQueue");
                        try {
                            idle = true;
                            // If nothing in the queue then wait a while to see
                            // if anything comes along.
                            //
                            cmdQueue.wait( 5000 );

                            // If still nothing in the queue then wait until
                            // a command is added to it.
                            //
                            if ( cmdQueue.size() == 0 && cmdLowPriorityQueue.size() == 0 ) {
                                cmdQueue.wait();
                            }
                        }  finally {
                            idleTimer.stopAndClear();
                        }
                    }
                        // With entries in both lists, the normal one is taken; the low-priority
                        // list is used only when the normal list is empty.
                        cmd = cmdQueue.size()!=0 ? (Cmd) cmdQueue.remove(0) : null;

                        if ( cmd == null && cmdLowPriorityQueue.size() != 0)
                        {
                            cmd = (Cmd) cmdLowPriorityQueue.remove(0);
                        }
                        
                        // idle becomes false only once a command is actually taken, so a wakeup
                        // with nothing queued leaves it true.
                        if (cmd != null) {
                            idle = false;
                        }
                    }
				

				if ( cmd != null )
				{
                    ZipiTimer  zipiTimer = ZipiBridge.startTimer( "TSEStateMapProcessorImpl.run.doAction");
                    try {
					    doActionAndNotify( cmd );
                        cmd = null;
                    } finally {
                        zipiTimer.stopAndClear();
                    }
				}
            }
			catch( InterruptedException ex )
			{
				exit = true;
                idle = true;
				TSE.logException( ex );
			}
			catch( Throwable ex )
			{
                // Any other failure is logged and the loop goes on, keeping the worker alive for
                // later commands.
                idle = true;
				// At this point we should notify the user of the error that
				// occurred but in order to not terminate the state machine
				// we do not rethrow the exception.
				//
				TSE.logException( ex );
			}
		}

		TSE.trace( "tse state map processor has stopped" );
	}

	private void doAction( Cmd cmd )
	{
		// TSEException is wrapped without logging and other exceptions are logged and wrapped;
		// either way the cmd holds a TaskPersistLayerException for rethrowCaughtException.
		try
		{
			cmd.doAction();
		}
		catch ( TSEException e )
		{
			cmd.setException( new TaskPersistLayerException( e ) );
		}
		catch ( Exception ex )
		{
			TSE.logException( ex );
			cmd.setException( new TaskPersistLayerException( ex ) );
		}
	}
    
    public void processCmd(Cmd cmd) throws TaskPersistLayerException
    {
        // By default the command runs in the caller's thread and its stored exception is rethrown
        // at once.
        if (m_waitAndQueue) {
            queueCmdAndWait(cmd);
        } else {
            doAction(cmd);
            cmd.rethrowCaughtException();
        }
    }

	private void doActionAndNotify( Cmd cmd )
	{
		doAction( cmd );

		if ( cmd.getDoNotify() )
		{
			ZipiTimer  zipiTimer = ZipiBridge.startTimer( "TSEStateMapProcessorImpl.WakeUpThreadIn.queueCmd.WaitToComplete");
            try {
			    // Notifying and clearing the flag under the same monitor the waiter holds keeps
			    // the check-then-wait in queueCmd consistent.
			    synchronized(cmd)
			    {
				    cmd.notify();

				    cmd.setDoNotify( false );
			    }
            } finally {
                zipiTimer.stop();
            }
		}
	}
}
