package com.norbevia.jsmcommon.tasks.thread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One timer thread shared by the periodic background tasks of the services.
 */
public class CommonTimerTasks
{
	private static final CommonTimerTasks s_instance = new CommonTimerTasks();

	/**
	 * Daemon thread, so it does not keep the JVM running; tasks run one at a time, so a slow task
	 * delays the others.
	 */
	private final Timer m_timer = new Timer("CommonTimerTasks", true);

	public static CommonTimerTasks getInstance()
	{
		return s_instance;
	}

	/**
	 * Runs a task once after a delay.
	 *
	 * @param task  the task
	 * @param delay the delay in milliseconds
	 */
	public void schedule(TimerTask task, long delay)
	{
		// java.util.Timer rejects a task that is already scheduled or cancelled, so each call
		// needs a new TimerTask.
		m_timer.schedule(task, delay);
	}
}
