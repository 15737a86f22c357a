package com.norbevia.monitor.tse;

import com.norbevia.jsmcommon.tse.TaskPersistLayerException;

/**
 * Runnable that runs Cmd objects inline, queued with a wait, or queued without waiting.
 */
public interface ITSEStateMapProcessor extends Runnable
{
	
	public void start( );
	public void stop( boolean runRemainingTasks ); 
	
	public boolean isIdle( );		// true if nobody is queued and waiting
	
	
	
	public void queueCmdAndWait( Cmd cmd ) throws TaskPersistLayerException; 	// will not return until process cmd returns
	public void queueCmd( Cmd cmd );									// will return immediately
	public void processCmd( Cmd cmd ) throws TaskPersistLayerException; 		// do the work inline
	
}
