package com.ibm.cognos.jsmcommon.dbschemavalidator;

import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;

import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

/**
 * Runs the {@link DBSchemaValidator} of a component now and then again at an interval
 * (setting <code>dbschema.validation.interval</code>, seconds, default 3600), so a schema changed
 * under the running services is reported.
 */
public class DBSchemaValidatorAtIntervals
{
	private static final String INTERVAL = "dbschema.validation.interval";
	private static final int DEFAULT_INTERVAL_SECONDS = 3600;

	private static final DBSchemaValidatorAtIntervals s_instance = new DBSchemaValidatorAtIntervals();

	private final Set<DBSchemaValidator.ComponentName> m_started = new HashSet<DBSchemaValidator.ComponentName>();

	public static DBSchemaValidatorAtIntervals getInstance()
	{
		return s_instance;
	}

	/**
	 * Starts the checks of a component; a component already being checked is left as it is.
	 */
	public synchronized void startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName component)
	{
		// add returns false for a component already present, so repeated starts schedule nothing
		// more.
		if (m_started.add(component))
		{
			schedule(component, 0);
		}
	}

	private void schedule(final DBSchemaValidator.ComponentName component, long delay)
	{
		CommonTimerTasks.getInstance().schedule(new TimerTask()
		{
			public void run()
			{
				DBSchemaValidator.validate(component);
				// The next run is scheduled only after this check returns, so checks never
				// overlap. The interval is read each time, so a changed setting applies from the
				// next run; 3600 s gives 3,600,000 ms.
				schedule(component, CRNProperties.getProperty(INTERVAL, DEFAULT_INTERVAL_SECONDS) * 1000L);
			}
		}, delay);
	}
}
