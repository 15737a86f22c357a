package com.norbevia.monitor.capacity;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.ThreadFactoryImpl;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.zipi.ZipiBridge;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.pogo.capacity.ServiceCapacity;
import com.norbevia.pogo.capacity.ServiceCapacityChange;
import com.norbevia.pogo.capacity.ServiceCapacityConfiguration;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;
import com.ibm.cognos.pogo.zipi.ZipiTimer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Managed a queue of work items related to a particular service, subject to a
 * fixed capacity (supplied in update()).
 */
public class ResourceCapacityWorker
{
	private static String m_traceString;
	private static String ALL = "all";
	private static String EMPTY_STRING = "";
	private static String UNDEFINED = "undefined";
	private int m_configuredCapacity = 0; // must be updated from outside
	private int m_interactiveCount = 0; // must be updated from outside
	private String m_serviceName;
	private String m_serverGroup;
	private TaskSource m_taskSource = null;
	private ITaskFactory m_taskRunnableFactory = null;
	private WorkRetrieverThread m_taskRetrieverThread;
	private List m_runningTasks = Collections.synchronizedList(new ArrayList());
	private boolean m_useSessionAffinity = false;


	private static ExecutorService m_threadPool =
		Executors.newCachedThreadPool(new ThreadFactoryImpl("TaskRunner:"));


	public ResourceCapacityWorker(String serviceName, String serverGroup, ITaskFactory taskFactory)
	{
		this(serviceName, serverGroup, taskFactory, false);
	}


	public ResourceCapacityWorker(String serviceName, String serverGroup, ITaskFactory taskFactory, boolean useSessionAffinity)
	{
		m_serviceName = serviceName;
		m_serverGroup = serverGroup;
		m_taskSource = taskFactory.getTaskSource();
		m_taskRunnableFactory = taskFactory;
		m_useSessionAffinity = useSessionAffinity;
		m_traceString = System.getProperty("com.norbevia.monitor.capacity.trace");
	}
	
	public Object getTask(IEventId id) throws LocalizableException {
		if (m_taskRetrieverThread == null)
		{
			return null;
		}
		Object taskObj = null;
		m_taskRetrieverThread.pauseTaskRetrieval();
		try {
			List snapShotRunningTasks = Arrays.asList(m_runningTasks.toArray());
			Iterator iter = snapShotRunningTasks.iterator();
			while (iter.hasNext() && (taskObj == null))
			{
				TaskRunner taskRunner = (TaskRunner) iter.next();
				IEventId eventId = taskRunner.getEventId();
				if(eventId.equals(id)){
					taskObj = taskRunner.getTask();
				} 
			}
		}
		finally
		{
			m_taskRetrieverThread.resumeTaskRetrieval();
		}
		
		return taskObj;
	}
	
	public boolean release(Event event, String userName)
	throws LocalizableException {

		if (m_taskRetrieverThread == null)
		{
			return false;
		}
		boolean released = false;
		m_taskRetrieverThread.pauseTaskRetrieval();
		try
		{
			List snapShotRunningTasks = Arrays.asList(m_runningTasks.toArray());
			Iterator iter = snapShotRunningTasks.iterator();
			while (iter.hasNext() && !(released))
			{
				TaskRunner taskRunner = (TaskRunner) iter.next();
				released = taskRunner.release(event, userName);
			}
		}
		finally
		{
			m_taskRetrieverThread.resumeTaskRetrieval();
		}
		return released;

	}


	public void start()
	{
		if (doTrace())
		{
			System.out.println("Starting worker for: " + getServiceName());
		}
		synchronized (ResourceCapacityWorker.class)
		{
			// a stop(true) has shut the pool down: a restart needs a new one
			if (m_threadPool.isShutdown())
			{
				m_threadPool = Executors.newCachedThreadPool(new ThreadFactoryImpl("TaskRunner:"));
			}
		}
		m_taskRetrieverThread = new WorkRetrieverThread(this);
		m_taskRetrieverThread.start();

	}


	public void stop(boolean immediately)
	{

		if (doTrace())
		{
			System.out.println("Stopping worker for: " + getServiceName());
		}
		if (m_taskRetrieverThread == null)
		{
			return;
		}
		try
		{
			// stop the retriever thread and wait for it to finish

			m_taskRetrieverThread.end();
			m_taskRetrieverThread.join();

		}
		catch (InterruptedException e)
		{
			// ignore
		}
		finally
		{
			m_taskRetrieverThread = null;
		}
		
		if (immediately)
		{
			m_threadPool.shutdownNow();
		}

	}


	public boolean suspend(Event event, String userName)
			throws LocalizableException
	{

		if (m_taskRetrieverThread == null)
		{
			return false;
		}
		boolean suspended = false;
		m_taskRetrieverThread.pauseTaskRetrieval();
		try
		{
			List snapShotRunningTasks = Arrays.asList(m_runningTasks.toArray());
			Iterator iter = snapShotRunningTasks.iterator();
			while (iter.hasNext() && !(suspended))
			{
				TaskRunner taskRunner = (TaskRunner) iter.next();
				suspended = taskRunner.suspend(event, userName);
			}
		}
		finally
		{
			m_taskRetrieverThread.resumeTaskRetrieval();
		}

		return suspended;

	}


	public void cancel() throws LocalizableException
	{

		if (m_taskRetrieverThread == null)
		{
			return;
		}
		m_taskRetrieverThread.pauseTaskRetrieval();
		try
		{
			List snapShotRunningTasks = Arrays.asList(m_runningTasks.toArray());
			Iterator iter = snapShotRunningTasks.iterator();
			while (iter.hasNext())
			{
				TaskRunner taskRunner = (TaskRunner) iter.next();
				taskRunner.cancel();
			}
		}
		finally
		{
			m_taskRetrieverThread.resumeTaskRetrieval();
		}
	}


	public boolean cancel(Event event, String userName)
			throws LocalizableException
	{

		if (m_taskRetrieverThread == null)
		{
			return false;
		}
		boolean cancelled = false;
		m_taskRetrieverThread.pauseTaskRetrieval();
		try
		{
			List snapShotRunningTasks = Arrays.asList(m_runningTasks.toArray());
			Iterator iter = snapShotRunningTasks.iterator();
			while (iter.hasNext() && !(cancelled))
			{
				TaskRunner taskRunner = (TaskRunner) iter.next();
				cancelled = taskRunner.cancel(event, userName);
			}
		}
		finally
		{
			m_taskRetrieverThread.resumeTaskRetrieval();
		}
		return cancelled;
	}


	/**
	 * Part of the task retriever thread (only call from there), to determine if
	 * the worker can get another task off of the queue and run it.
	 */
	private synchronized boolean hasCapacity()
	{
		int currentUsage = m_runningTasks.size() + m_interactiveCount;
		return currentUsage < m_configuredCapacity;

	}
	
	public synchronized int getCapacity()
	{
		int capacity = m_configuredCapacity - 
			(m_runningTasks.size() + m_interactiveCount);
		return capacity;

	}

	/**
	 * Launch some work to be done.
	 * 
	 * @param work
	 *            bundle or SDSRecord or something.
	 */
	private void execute(Object work)
	{
		
		Task task = m_taskRunnableFactory.getTaskRunnable(work);
		TaskRunner taskRunner = new TaskRunner(this, task);
		m_runningTasks.add(taskRunner);
		m_threadPool.execute(taskRunner);

	}


	/**
	 * This is the callback called when each task has completed. It wakes up
	 * the work retrieval thread so that it can look for more work to do.
	 */
	private void executeComplete(TaskRunner taskRunner)
	{

		m_runningTasks.remove(taskRunner);

		// check to see if we now have capacity and that we shouldn't just wake
		// up the work retrieval thread.
		// it may have been interrupted.
		synchronized (this)
		{
			notify();
		}

	}


	/**
	 * Receive a service capacity update for the service.
	 * 
	 * @param serviceCapacity - the capacity object describing the new or changed
	 * service capacity
	 */
	public synchronized void update(ServiceCapacity serviceCapacity)
	{
		final String serviceName = serviceCapacity.serviceName;
		final String serverGroup = serviceCapacity.serverGroup;

		if (!serviceName.equals(m_serviceName))
		{
			debug("ResourceCapacityManager.update received wrong serviceName update");
			return;
		}
		if (serverGroup != null && !serverGroup.equals(m_serverGroup))
		{
			debug("ResourceCapacityManager.update received wrong serverGroup update");
			return;
		}

		String serviceCapacityType = "Service Capacity Type Unknown ";
		String capacityStr = "Unknown";
		if (serviceCapacity instanceof ServiceCapacityConfiguration)
		{
			int oldCapacity = m_configuredCapacity;
			m_configuredCapacity = ((ServiceCapacityConfiguration) serviceCapacity).capacity;
			serviceCapacityType = "ServiceCapacityConfiguration";
			capacityStr = "capacity: " + m_configuredCapacity;

			if ((oldCapacity > 0) && (m_configuredCapacity == 0) &&
					m_taskRetrieverThread != null)
			{
				// the retriever thread is sleeping waiting for capacity with the monitor.
				// if the capacity is now 0 (used to be > 0), we want to to stop waiting 
				// for capacity, so that it can stop looking for work, otherwise, we won't
				// stop the retriever thread until we get some new work and then get some capacity again.
				m_taskRetrieverThread.interrupt();
			}

		}
		else if ((Object) serviceCapacity instanceof ServiceCapacityChange)
		{
			int capacityChange = ((ServiceCapacityChange) (Object) serviceCapacity).capacityChange;
			m_interactiveCount -= capacityChange;
			serviceCapacityType = "ServiceCapacityChange";
			capacityStr = "capacityChange: " + capacityChange;
		}

		if (doTrace())
		{
			DateFormat df = new SimpleDateFormat(
					"dd MMM yyyy 'at' HH:mm:ss z");
			String dateStr = df.format(new Date());
			String serverGroupDebugStr = (serverGroup == null || serverGroup.equals(EMPTY_STRING)) ?
					UNDEFINED : serverGroup;
			System.out.println(serviceCapacityType + " [" + dateStr + "] " +
					"\n\tname: " + serviceName
					+ ", serverGroup: " + serverGroupDebugStr + ", "
					+ capacityStr
					+ "\n\tConfigured runs: " + m_configuredCapacity
					+ " InteractiveRuns: " + m_interactiveCount
					+ " MS runs: " + m_runningTasks.size());
		}

		notify();
	}


	public String getServiceName()
	{
		return m_serviceName;
	}


	public String getServerGroup()
	{
		return m_serverGroup;
	}


	private void debug(String msg) {
		SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(this, msg);
	}


	private boolean doTrace()
	{

		boolean doTrace = false;

	    if (  ( m_traceString != null) &&
	          (m_traceString.equals(ALL) ||
	               m_traceString.equals(m_serviceName))
	        )
		  {
	    	doTrace = true;
		  }

		return doTrace;

	}

	/**
	 * A separate thread from the ServiceCapacityComponent control thread.
	 * Collects work from the task source and starts the work run in the worker
	 * thread pool.
	 */
	private class WorkRetrieverThread extends Thread
	{
		private ResourceCapacityWorker m_rcm;
		private volatile int pausedCount;
		private volatile boolean m_end;
		private volatile boolean paused;
		private Object pauseObject = new Object();
		private Thread pausingThread;


		public WorkRetrieverThread(ResourceCapacityWorker rcm)
		{
			super("WorkRetrieverThread [" + rcm.getServiceName() + " " + rcm.getServerGroup() + "]");
			setDaemon(true);
			m_rcm = rcm;
		}


		public void run()
		{
			while (!m_end)
			{
				ZipiTimer zipiTimer = ZipiBridge.startTimer("WorkRetrieverThread.Run");
				try
				{

					synchronized (pauseObject)
					{
						if (paused)
						{
							if (pausingThread != null)
							{
								pausingThread.interrupt();
							}

							// reset interrupt flag otherwise object.wait() will
							// throw interrupted exception.
							interrupted();
							try
							{
								pauseObject.wait();
							}
							catch (InterruptedException e)
							{
								// ignore
							}
						}
					}

					if (m_end || paused)
					{
						continue;
					}

					Object task = null;
					try
					{

						boolean hadCapacity = hasCapacity();
						if (hadCapacity)
						{
							task = m_taskSource.getTask(m_serviceName, m_serverGroup);
						}

						if (m_end || paused)
						{
							continue;
						}

						if (task != null)
						{
							// we have capacity, run this entry.
							execute(task);
							m_taskSource.releaseTask(task);
						}
						else
						{				
							
							synchronized (pauseObject)
							{
								if (paused)
								{
									// could end up with some false
									// starts but that's okay.
									continue;
								}
							}

							// wait until something wakes us up.
							ZipiTimer capacityWaitTimer = ZipiBridge.startTimer("WorkRetrieverThread.capacityReachedWait");
							try {
								synchronized (m_rcm) {
									if (hadCapacity || !hasCapacity())
										m_rcm.wait();
								}
							} finally {
								capacityWaitTimer.stop();
							}
						}

					}

					catch (InterruptedException e)
					{
						// okay, try again
					}

				}
				catch (Throwable t)
				{
					SDSLogger.getLogger(MonitorCategory.RUNTIME).log(
							SDSLevel.ERROR,
							I18NCode.GEN_3RD_PARTY_FAULT,
							new String[]{ "ResourceCapacityWorker error [" + 
						    m_serviceName + "].  Error is: " + 
						    t.getLocalizedMessage() });
					SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(t);
				}
				finally
				{
					zipiTimer.stopAndClear();
				}
			}

		}


		public void pauseTaskRetrieval()
		{

			synchronized (pauseObject)
			{
				pausedCount++;
				// a retriever thread that is ending hands over no more: do not wait
				if (paused || m_end)
				{
					return;
				}
				paused = true;

				// in the case of a cancel, we need to interrupt the run thread,
				// otherwise it no operations might ever occur on the subservice.

				pausingThread = Thread.currentThread();
				interrupt();
				try
				{
					pauseObject.wait();

				}
				catch (InterruptedException e)
				{
					// keep going
				}
				pausingThread = null;
			}

		}


		public void resumeTaskRetrieval()
		{

			synchronized (pauseObject)
			{
				pausedCount--;
				if (pausedCount <= 0)
				{
					paused = false;
					pauseObject.notifyAll();
				}
			}
		}


		public void end()
		{
			m_end = true;
			// wake the retriever thread if it is paused.
			synchronized (pauseObject)
			{
				pauseObject.notifyAll();
			}

			synchronized (this)
			{
				interrupt();
			}
		}

	}

	public boolean isSessionAffinity()
	{
		return m_useSessionAffinity;
	}

	/**
	 * Runner thread that runs from the m_threadPool thread.
	 */
	public class TaskRunner implements Runnable
	{

		private ResourceCapacityWorker m_rcmForTaskRunner;
		private Task m_task;


		public TaskRunner(ResourceCapacityWorker rcm, Task task)
		{

			m_rcmForTaskRunner = rcm;
			m_task = task;
		}


		public void run()
		{
			// zipi timer observes the latency of this method, which corresponds to total
			// time spent execution in this component.  (because there is no communication
			// with this thread besides entry and exit).
			ZipiTimer zipiTimer = ZipiBridge.startTimer("TaskRunner.run");
			try {
				ResourceCapacityWorker.this.debug("TaskRunner on thread: " + 
						Thread.currentThread().getName());
				ThreadProperties.setProperty("componentID", "MS");
				ThreadProperties.setProperty("requestOperation", "Run Task");
				m_task.useSessionAffinity(m_useSessionAffinity);
				m_task.run();
			}
			catch (Throwable e)
			{
				String taskName = (m_task != null) ? m_task.toString() : "null";
				SDSLogger.getLogger(MonitorCategory.RUNTIME).log(SDSLevel.WARN,
						I18NCode.GEN_3RD_PARTY_FAULT,
						new String[]{ "Failed to run task [" + taskName 
						+ "].  Error is: " + e.getLocalizedMessage() });
				SDSLogger.getLogger(MonitorCategory.TRACE).debug(e);
			}
			finally
			{
				m_rcmForTaskRunner.executeComplete(this);
				zipiTimer.stopAndClear();
			}
		}


		public boolean cancel() throws LocalizableException
		{
			return m_task.cancel();
		}


		public boolean cancel(Object obj, String userName)
				throws LocalizableException
		{
			return m_task.cancel(obj, userName);
		}

		public IEventId getEventId() throws LocalizableException
		{
			return m_task.getId();
		}
		
		public Object getTask() throws LocalizableException {
			return m_task.getTask();
		}
		
		
		public boolean release(Object obj, String userName)
		throws LocalizableException {
			return m_task.release(obj, userName);
			
		}
		
		public boolean suspend(Object obj, String userName)
				throws LocalizableException
		{
			return m_task.suspend(obj, userName);
		}

	}


}
