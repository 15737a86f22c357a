package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.Monitorable;

/**
 * This object runs a task that has had its execution delegated, logging any failure.
 *
 */
public class DelegatedTaskRunner implements Runnable
{
    /**
     * The task to run. It is only called, once, from run().
     */
    Monitorable _monitorable;

    /**
     * Create a DelegatedTaskRunner, handing in the monitorable we want to run
     *
     * @param monitorable
     */
    public DelegatedTaskRunner(Monitorable monitorable)
    {
        _monitorable = monitorable;
    }

    /**
     * Catches every Throwable, including Errors, and only logs at debug level. A failing task
     * therefore never ends the thread with an exception.
     */
    public void run()
    {
        try
        {
            // run the task
            _monitorable.run();
        }
        catch (LocalizableException e)
        {
            try
            {
                // The inner try covers a failure while building or writing the log message, such
                // as getLocalizedMessage throwing.
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Error when execeuting delegated task: " + e.getLocalizedMessage());
            }
            catch (Exception e1)
            {
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("[LocalizableException] Error updating TSE: " + e1.getMessage());
            }
        }
        catch (Throwable t)
        {
            try
            {
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("Runtime Error when execeuting delegated task: " + t.getMessage());
            }
            catch (Exception e1)
            {
                SDSLogger.getLogger(MonitorCategory.AUDIT).debug("[Throwable] Error updating TSE: " + e1.getMessage());
            }
        }

    }
}
