/*
 * Removes the task engine's state for server instances that no longer exist. A doAction call first
 * cleans the instance recorded as recovered from a crash, if there is one. It then walks the
 * instance guids returned by the task queue table and cleans each one the instance manager no
 * longer knows. A TaskPersistLayerException in that walk is logged as a warning and the command
 * ends normally, and the timer is stopped in every case.
 */
package com.norbevia.monitor.tse.commands;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.serverinst.SDSInstanceManager;
import com.norbevia.jsmcommon.tse.NCTaskQueueTable;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.monitor.tse.Cmd;
import com.norbevia.monitor.tse.TSE;
import com.norbevia.monitor.tse.TSEException;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

public class CleanTaskTableCmd extends Cmd
{
    /**
     * Passed unchanged to each cleanupInstance call.
     */
    I18NCode message;
    
    public CleanTaskTableCmd(I18NCode message)
    {
        this.message = message;
        setCleanup( true );
    }
    
    public void doAction() throws TSEException, TaskPersistLayerException
    {
    	ZipiTimer zipiTimer = ZipiBridge.startTimer( "CleanTaskTableCmd.doAction" );
    	try
    	{
	        TSE.trace( this, "doAction" );
	        String previousId = SDSInstanceManager.getInstance().getRecoveredFromCrash();
	        
	        if( previousId != null )
	        {
	            TSE.trace( this, "Cleanup recovery" );
	            // This call sits outside the inner try, so a TaskPersistLayerException here leaves
	            // doAction instead of being logged.
	            TSE.getInstance().cleanupInstance( previousId, message );
	        }        
	        
	        String[] guids = new String[0];
	        
	        try
	        {
	        	guids = NCTaskQueueTable.getInstance().getSdsInstanceGuids();
	        	
	        	// An exception on one guid skips the remaining guids, because the catch sits
	        	// outside the loop.
	        	for( int i = 0; i < guids.length; i++ )
	        	{
	        		//
	        		//  For all SDS Instances that are gone we clean up the TSE's 
	        		//  internal model.
	        		//
	        		
	        		if( SDSInstanceManager.getInstance().getSDSInstance( guids[ i ] ) == null )
	        		{
	        			TSE.trace( this, "Cleanup instance" );
	        			TSE.getInstance().cleanupInstance( guids[ i ], message );
	        		}
	        	}	        	
	        }
	        catch( TaskPersistLayerException tple )
	        {
	        	//
	        	//  We just log this and continue.
	        	//
	            TSE.getRTLogger().log( SDSLevel.WARN, 
	            					   MonitorI18NCode.MSG_TSE_GENERAL_ERROR,     
	            					   new Object[] { tple.getMessage() } );
	        }
    	}
    	finally
    	{
    		zipiTimer.stop();
    	}
        
    }
}
