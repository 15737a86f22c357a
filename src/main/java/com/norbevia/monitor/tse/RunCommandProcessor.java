/*
 * Sends each CmdSpec in a task's run spec to the RunCommand registered for that spec's exact
 * class, at three points: before the run, after the conversation reply, and after the run. The
 * single shared instance builds the class-to-command map once from RunCommand.getCommands(). Each
 * phase walks the specs in array order and passes any exception to TSE.throwException.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.util.Validate;
import com.norbevia.monitor.tse.run.commands.RunCommand;

import java.util.HashMap;

public class RunCommandProcessor
{
	static RunCommandProcessor singleton = new RunCommandProcessor();
	
	public static RunCommandProcessor getInstance()
	{
		return singleton;
	}

	HashMap<Class<? extends CmdSpec>, RunCommand> runCommands;

	RunCommandProcessor( )
	{
		RunCommand[] runCommands = RunCommand.getCommands();
		
		this.runCommands = new HashMap<Class<? extends CmdSpec>, RunCommand> ();
		// Commands are keyed by getType(), so if two commands report the same type, the later one
		// in the array replaces the earlier.
		for( int i=0 ; i!=runCommands.length ; i++ )
			this.runCommands.put(runCommands[i].getType(), runCommands[i] );
	}

	
	RunCommand commandForType( Class<? extends CmdSpec> type )
	{
		// The lookup matches the exact class only, so a subclass of a registered spec type finds
		// no command and gets null.
		return runCommands.get( type );
	}
	
	
	public void preRun( TaskRunContext context ) throws TSEException
	{				
		CmdSpec[] runSpecs = context.getTaskRecord().getRunSpec().runCommands;
		// A run spec with a null command array makes this phase do nothing.
		if( runSpecs == null )
			return;
		
		try
		{
			for( int i=0 ; i != runSpecs.length ; i++ )
			{
				RunCommand cmd = commandForType( runSpecs[ i ].getClass() );
				// An unregistered spec class fails here, and that exception ends the loop, so the
				// specs after it are not run in this phase.
				Validate.notNull( cmd );
				cmd.preRun(context, runSpecs[i]);
			}
		}
		catch( Exception e )
		{
			TSE.throwException(e);
		}
	}
	

	public void postConversation( TaskRunContext context, AsynchReply reply ) throws TSEException
	{
		CmdSpec[] runSpecs = context.getTaskRecord().getRunSpec().runCommands;
		if( runSpecs == null )
			return;
		
		try
		{
			for( int i=0 ; i != runSpecs.length ; i++ )
			{
				RunCommand cmd = commandForType( runSpecs[ i ].getClass() );
				Validate.notNull( cmd );
				cmd.postConversation(context, runSpecs[i], reply);
			}
		}
		catch( Exception e )
		{
			TSE.throwException(e);
		}

	}

	
	public void postRun( TaskRunContext context ) throws TSEException
	{
		CmdSpec[] runSpecs = context.getTaskRecord().getRunSpec().runCommands;
		if( runSpecs == null )
			return;
		
		try
		{
			for( int i=0 ; i != runSpecs.length ; i++ )
			{
				RunCommand cmd = commandForType( runSpecs[ i ].getClass() );
				Validate.notNull( cmd );
				cmd.postRun(context, runSpecs[i]);
			}
		}
		catch( Exception e )
		{
			TSE.throwException(e);
		}
	}
}
