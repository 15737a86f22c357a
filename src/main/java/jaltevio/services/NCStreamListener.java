/*
 * Runnable that polls standard input every two seconds and passes each line read to doCommand,
 * where the exact text stop calls NCRepositoryServer.stopRepository. The loop has no exit, so the
 * thread runs for the life of the process.
 */
package jaltevio.services;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Watches standard input for commands; "stop" stops the repository server.
 */
public class NCStreamListener
    implements Runnable
{
	public void run ()
	{
		String next_line = null;
		
		BufferedReader reader =
        new BufferedReader (new InputStreamReader (System.in));

        while (true)
        {
            try
            {
                // Input is read only when ready() reports data; otherwise the thread sleeps two
                // seconds and checks again.
                if (reader.ready ())
                {
                    next_line = reader.readLine ();
                    doCommand (next_line);
                }
                else
                {
                    try
                    {
                        Thread.sleep (2000);
                    }
                    catch (InterruptedException e)
                    {
                        // do nothing
                    }
                }
            }
            catch (IOException io_exception)
            {
                // Read errors are logged and the loop continues, so one failure does not end the
                // listener.
                String s = "Exception in the stream listener " + io_exception.getMessage();
                AuditProperties ap = AuditPropUtil.doProps(getClass(), "Failure");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR, new String[]{s}, ap);
            }
        }
	}
	
	private void doCommand( String command)
	{
		// Matching is exact and case-sensitive with no trimming; any other line is ignored.
		if ( command.equals("stop") )
		    NCRepositoryServer.stopRepository ();
	}
}
