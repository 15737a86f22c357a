/*
 * Runs scheduled jobs on one background thread from a single shared queue ordered by due date.
 * Callers add or remove ISchedulable jobs, matched by their id. The run thread executes each entry
 * whose date has passed and reinserts it at its next execution date, if it has one. It then sleeps
 * on runLock until the earliest remaining date, the queue's poll interval, or a wake-up from an
 * insert. Nothing runs until startScheduler is called; stopScheduler clears the running flag and
 * interrupts the thread to end it.
 */
package jaltevio.scheduling.core;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;

import jaltevio.debug.Debug;

public final class Scheduler
    implements Runnable
{
    /**
     * Counts startScheduler calls that got past the already-running check, including ones that
     * kept a live thread; it only feeds the log message.
     */
    private static int startCount = 0;

    private ISchedulerQueue m_SchedulerQueue;
    private Thread m_schedulerThread;
    /**
     * Volatile because it is written under this object's monitor but read by the run thread
     * without it; clearing it is what ends the run loop.
     */
    private volatile boolean m_schedulerRunning = false;
    private boolean m_logging = false;
    private static Scheduler m_scheduler = new Scheduler();
    /**
     * Read from the queue only once, in the constructor; null means no upper bound on how long run
     * sleeps.
     */
    private Long m_pollInterval;
    /**
     * Monitor for sleeping and waking between run and the threads that change the queue, kept
     * apart from the queue's own monitor so run can sleep without blocking add.
     */
    private Object runLock = new Object();
    /**
     * Guarded by runLock and set when addToQueue returns true, so a notify that arrives while run
     * is busy in runTasks is not lost: run then skips its next wait.
     */
    private boolean m_queueChanged = false;

    private Scheduler()
    {
        // Create the queue
        m_SchedulerQueue = QueueFactory.instance().createQueue();
        m_pollInterval = m_SchedulerQueue.getPollInterval();
    }

    public static Scheduler getInstance()
    {
        return m_scheduler;
    }


    public synchronized void startScheduler()
    {

        if (m_schedulerRunning)
        {
            return;
        }
        m_schedulerRunning = true;
        // A thread still alive from an earlier start, for example one that outlived stopScheduler,
        // is kept rather than joined by a second thread.
        if (m_schedulerThread == null || !m_schedulerThread.isAlive()) //todo move check for aliveness to its own method.
        {
            m_schedulerThread = new Thread(this, "EMS.Scheduler");
            m_schedulerThread.start();
        }
        String msg = "Scheduler.startScheduler() called [count: " + ++startCount + "]";
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, null, new String[] { msg });

    }


    public synchronized void stopScheduler()
    {
		String msg;
		m_schedulerRunning = false;
		// Up to 7 rounds, each interrupting the thread and then waiting up to 2 seconds on this
		// object's monitor, which is released meanwhile; the loop ends early once the thread is
		// found dead and the field is nulled, so the worst case is about 14 seconds.
		for (int counter = 7; m_schedulerThread != null && counter > 0; counter--)
		{
			msg = "Scheduler.stopScheduler(): the scheduler thread has not died yet";

			// The interrupt breaks run out of runLock.wait so it rechecks the now-false running
			// flag at once instead of sleeping until its next due date.
			if (!m_schedulerThread.isInterrupted())
			{
				m_schedulerThread.interrupt();
			}
			try
			{
				wait(2000);
			}
			catch (InterruptedException ex)
			{
				// wait has been interrupted, but we know that the stopScheduler
				// is in the process of being stopped, hence there's no harm to
				// continue and attempt to stop the scheduler again.
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex);
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, I18NCode.GEN_THROWABLE_ERROR, new String[] { msg });
			}

			// waiting until the scheduler is actually dead. if it has died
			// terminate the stopScheduler() method.
			if (m_schedulerThread.isAlive() == false)
			{
				m_schedulerThread = null;
			}
		}
		// Non-null here means the thread was still alive after every round.
		if (m_schedulerThread == null)
		{
			msg = "SCHEDULER_STOPPED";
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, null, new String[] { msg });
		}
		// inconsistent state, scheduler has not been stopped but flagged as
		// stopped.
		else
		{
			msg = "Failed to stop the scheduler, although it is flagged as stopped.";
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN, null, new String[] { msg });
		}
    }


    public void add(ISchedulable schedulable, Date date)
    {
		String msg = "Scheduler - adding job to queue [ID:" + schedulable.getId() + "]";
		SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(msg);
		// Holding the queue monitor makes the remove-then-insert pair atomic with respect to
		// runTasks, which holds the same monitor, so runTasks never sees a job between its removal
		// and reinsertion.
		synchronized (m_SchedulerQueue)
		{
			try
			{
				m_SchedulerQueue.beginTransaction();
				// If we're already in the queue remove.
				remove(schedulable);
				// instantiate the queue entry
				IQueueEntry entry = QueueFactory.instance().createQueueEntry(schedulable, date);
				// insert
				insertIntoSchedulerQueue(entry);
			}
			catch (SchedulerQueueException e)
			{
				// Queue failures are only logged at debug level and not passed to the caller, so
				// the job may be absent from the queue afterwards.
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
			}
			finally
			{
				try
				{
					m_SchedulerQueue.endTransaction();
				}
				catch (SchedulerQueueException e)
				{
					SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
				}
			}
		}
    }

    private void insertIntoSchedulerQueue(IQueueEntry entry)
    {
        // A true result means run may be sleeping toward a later date; the flag and notify make it
        // recompute its delay now. With the in-memory queue, true means the entry became the
        // earliest one.
        if (m_SchedulerQueue.addToQueue(entry))
        {
            synchronized (runLock)
            {
                m_queueChanged = true;
                runLock.notify();
            }
        }
    }


    public boolean remove(ISchedulable schedulable)
    {
		String msg = "Scheduler - removing job from queue [ID:" + schedulable.getId() + "]";
		SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(msg);
		// A probe entry without a date is enough because removal matches on the schedulable's id,
		// as the in-memory queue does through its id map.
		IQueueEntry entry = QueueFactory.instance().createQueueEntry(schedulable, null);
		boolean removed = m_SchedulerQueue.remove(entry);
		// Notifies only on a true result and without setting m_queueChanged, so a notify sent
		// while run is not waiting has no effect and run keeps its computed delay.
		if (removed)
		{
			synchronized (runLock)
			{
				runLock.notify();
			}
		}
		return removed;
    }


    public boolean removeAll()
    {
		String msg = "Scheduler - removing all jobs from queue";
		SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(msg);
		// Neither notifies run nor sets m_queueChanged; run finds the empty queue when its current
		// wait ends.
		return m_SchedulerQueue.removeAll();
    }


    @Override
    public void run()
    {
        while (m_schedulerRunning)
        {
            long waitTime = runTasks();

            // The queue is empty.  We want to wait a long time anyways because
            // in the future we could add items to the queue and then
            // inserting will notify this thread.
            if (waitTime == Long.MAX_VALUE)
            {
                // wait(0) has no timeout, so an empty queue without a poll interval sleeps until
                // runLock is notified or stopScheduler interrupts.
                waitTime = 0;
            }
		    try
		    {
		        synchronized (runLock)
		        {
		            // Skipping the wait when the flag is set covers an insert that notified while
		            // runTasks was running; clearing it afterwards consumes that signal.
		            if (!m_queueChanged)
		            {
		                runLock.wait(waitTime);
		            }
		            m_queueChanged = false;
		        }
		    }
		    catch (InterruptedException e)
		    {
		        if (Debug.debug) System.out.println(e);
				// After logging, the loop rechecks m_schedulerRunning, which is how an interrupt
				// from stopScheduler ends the thread.
				String msg = "INTERRUPTED_EXCEPTION IN SCHEDULER RUN";
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, I18NCode.GEN_THROWABLE_ERROR, new String[] { msg });
		    }
        }
    }

    /**
     * @return The wait time until the next task.
     */
    private long runTasks()
    {
        ZipiTimer zipiTimer = ZipiBridge.startTimer("Scheduler.runTasks");
        try
        {
            long delay = Long.MAX_VALUE;
            do
            {
                try
                {
					synchronized (m_SchedulerQueue)
					{
						// look at the first entry of the queue
						IQueueEntry entry = m_SchedulerQueue.getFirstEntry();
						delay = Long.MAX_VALUE;
						if (entry != null)
						{
							// Example: an entry due at 12:00:00.000 checked at 12:00:00.250 gives
							// -250 and runs now; checked at 11:59:59.000 it gives 1000 and run
							// sleeps one second.
							delay = entry.getDate().getTime() - new Date().getTime();
						}

						// The queue monitor stays held while the task runs, so add blocks until it
						// finishes.
						if (delay != Long.MAX_VALUE && delay <= 0)
						{
							m_SchedulerQueue.beginTransaction();
							try
							{
								if (m_SchedulerQueue.remove(entry))
								{
									ISchedulable schedulable = entry.getSchedulable();
									if (schedulable != null)
									{
										try
										{
											// Any Throwable from the task is logged with its stack
											// trace and swallowed, so one failing job does not
											// stop the loop and is still rescheduled below.
											schedulable.runTask();
										}
										catch (Throwable e)
										{
											StringWriter sw = new StringWriter();
											PrintWriter pw = new PrintWriter(sw);
											pw.write("Scheduler - error calling runTask: " + e.getLocalizedMessage());
											e.printStackTrace(pw);
											pw.flush();
											SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, null, new String[] { sw.toString() });
											pw.close();
										}
										// A null next date drops the job; otherwise the same entry
										// is reinserted with its new date, which may set
										// m_queueChanged and make run skip its next wait once.
										Date newDate = schedulable.getNextExecution();
										if (newDate != null)
										{
											entry.setDate(newDate);
											insertIntoSchedulerQueue(entry);
										}
									}
								}
							}
							finally
							{
								m_SchedulerQueue.endTransaction();
							}
						}

					}
                }
                catch (SchedulerQueueException sqe)
                {
                    // A queue failure abandons this round and retries after 15 seconds.
                    return 15000;
                }
            }
            while (delay != Long.MAX_VALUE && delay <= 0 ); // loop immediately if it is time to execute the task

            // The poll interval caps the sleep: with 5000 ms, a 60000 ms delay becomes 5000, and
            // an empty queue (Long.MAX_VALUE) also becomes 5000 instead of an unbounded wait.
            if (m_pollInterval != null && (delay == Long.MAX_VALUE || m_pollInterval < delay))
            {
                delay = m_pollInterval;
            }
            return delay;
        }
		catch (Throwable e)
		{
		    if (Debug.debug) System.out.println(e);
		    SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
		    SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ERROR, e);
		    // Any other failure is logged and retried after 30 seconds, keeping the run thread
		    // alive.
		    return 30000;
		}
        finally
        {
            // Stops the timer on every exit path, including the early returns.
            zipiTimer.stopAndClear();
        }
    }

    private void logSchedulingEvent(IQueueEntry entry, Date earliest, Date nextDate)
    {
        StringBuffer buff = new StringBuffer();

        buff.append("ISchedulableId: ");
        buff.append(entry.getSchedulableId());
        buff.append(" Earliest Date: ");
        buff.append("m_formatter.format(earliest)");
        buff.append(" Current Date: ");
        buff.append("m_formatter.format(new Date())");
        if (nextDate != null)
        {
            buff.append(" Next Date: ");
            buff.append("m_formatter.format(nextDate)");
        }

        String msg = buff.toString();
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, null, new String[] { msg });
    }


    public void setlogging(boolean status)
    {
        m_logging = status;
    }


    public boolean getLogging()
    {
        return m_logging;
    }


    public Collection schedulerQueueContents() throws SchedulerQueueException
    {
        // The in-memory queue returns a cloned set here, and its tenant-aware variant ignores
        // tenantIDs.
        return (m_SchedulerQueue.schedulerQueueContents());
    }

    public Collection schedulerQueueContents(Date endDate) throws SchedulerQueueException
    {
        return (m_SchedulerQueue.schedulerQueueContents(endDate));
    }

    public Collection schedulerQueueContents(String tenantIDs[], Date endDate) throws SchedulerQueueException
    {
        return (m_SchedulerQueue.schedulerQueueContents(tenantIDs, endDate));
    }

    public boolean initialiseQueueOnRestart()
    {
        // Delegates to the queue factory rather than to this scheduler's queue; the in-memory
        // factory returns true.
        return QueueFactory.instance().initializeOnRestart();
    }

    /**
     * Returns a boolean to show if the Scheduler thread is active or not.
     * @return true if the Scheduler thread is active, else false
     */
    public synchronized boolean isSchedulerThreadActive()
    {
        boolean result = false;

        // if the m_schedulerThread is not null and it is alive return true.
        if (m_schedulerThread != null && m_schedulerThread.isAlive())
        {
            result = true;
        }

        return result;
    }

}
