package com.norbevia.monitor.capacity;

import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.nminusone.TargetServiceInfo;
import com.norbevia.jsmcommon.nminusone.TargetServiceInfoFactory;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.monitor.api.MonitorServiceException;
import com.norbevia.monitor.i18n.MonitorI18NCode;
import com.norbevia.pogo.capacity.ServiceCapacity;
import com.norbevia.pogo.capacity.ServiceCapacityConfiguration;
import com.norbevia.pogo.capacity.ServiceCapacityMediator;
import com.norbevia.pogo.capacity.ServiceCapacityObserver;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.IEventId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages capacity for a set of workers that process tasks from a queue. One
 * worker is created per service and server group.
 * 
 * When some of the capacity is already occupied by interactive requests, the
 * worker will only process tasks for up to the configured capacity. For
 * example, if OnlineReportService is configured capacity of 4 and is already at
 * capacity for an interactive request, the worker attempts to run only three
 * batch requests at a time, until the interactive request goes away.
 * 
 */
public class ResourceCapacityManager implements ServiceCapacityObserver
{

	/**
	 * Keyed by service name followed directly by server group. Iteration must hold this map's own
	 * lock, as Collections.synchronizedMap requires, because update() adds workers from the
	 * mediator's thread.
	 */
	private Map m_resourceCapacityWorkers = Collections
			.synchronizedMap(new HashMap());
	private ITaskFactory m_taskFactory;
	/**
	 * Read and written only under this manager's lock, so a worker created by update() during
	 * start() or stop() sees the final state.
	 */
	private boolean started = false;
	private static final int DEFAULT_SESSION_AFFINITY_CAPACITY = 2;

	/**
	 * @param taskFactory
	 *            a component that will create an execution context for each
	 *            queued task.
	 */
	public ResourceCapacityManager(ITaskFactory taskFactory)
	{
		m_taskFactory = taskFactory;
	}


	/**
	 * Asks the workers in map order and returns the first non-null task, or null when no worker
	 * has a running task with this id.
	 */
	public Object getTask(IEventId id) throws LocalizableException {
		Object task = null;
		synchronized (m_resourceCapacityWorkers) {
			Iterator iter = m_resourceCapacityWorkers.values().iterator();
			while (iter.hasNext() && (task == null))
			{
				ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
				.next();
				task = worker.getTask(id);
			}
		}
		return task;
	}
	
	/**
	 * Existing workers start before the observer is registered. Because update(ServiceCapacity,
	 * boolean) needs this same lock, an update arriving meanwhile waits and then starts its new
	 * worker itself.
	 */
	public synchronized void start()
	{
		if (!started)
		{
			synchronized (m_resourceCapacityWorkers)
			{
				Iterator iter = m_resourceCapacityWorkers.values().iterator();
				while (iter.hasNext())
				{
					ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
							.next();
					worker.start();
				}
			}
			ServiceCapacityMediator mediator = ServiceCapacityMediator
					.getInstance();
			mediator.addObserver(this);
			started = true;
		}
	}

	/**
	 * The observer is removed first, so no capacity update creates or starts a worker while the
	 * others stop. Workers stay in the map, so a later start() restarts them.
	 */
	public synchronized void stop(boolean immediately)
	{
		if (started)
		{
			ServiceCapacityMediator mediator = ServiceCapacityMediator
					.getInstance();
			mediator.removeObserver(this);

			synchronized (m_resourceCapacityWorkers)
			{
				Iterator iter = m_resourceCapacityWorkers.values().iterator();
				while (iter.hasNext())
				{
					ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
							.next();
					worker.stop(immediately);
				}
			}
			started = false;
		}
	}

	public void cancel() throws LocalizableException
	{
		synchronized (m_resourceCapacityWorkers)
		{
			Iterator iter = m_resourceCapacityWorkers.values().iterator();
			while (iter.hasNext())
			{
				ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
						.next();
				worker.cancel();
			}
		}
	}

	/**
	 * Stops at the first worker that reports success; the remaining workers are not asked.
	 */
	public boolean cancel(Event event, String userName)
			throws LocalizableException
	{

		boolean cancelled = false;

		synchronized (m_resourceCapacityWorkers)
		{
			Iterator iter = m_resourceCapacityWorkers.values().iterator();
			while (iter.hasNext() && !(cancelled))
			{
				ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
						.next();
				cancelled = worker.cancel(event, userName);
			}
		}

		return cancelled;

	}
	
	public boolean release(Event event, String userName)
			throws LocalizableException
	{

		boolean released = false;		

		synchronized (m_resourceCapacityWorkers)
		{
			Iterator iter = m_resourceCapacityWorkers.values().iterator();
			while (iter.hasNext() && !(released))
			{
				ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
						.next();
				released = worker.release(event, userName);
			}
		}

		return released;

	}

	public boolean suspend(Event event, String userName)
			throws LocalizableException
	{

		boolean suspended = false;
		
		synchronized (m_resourceCapacityWorkers)
		{
			Iterator iter = m_resourceCapacityWorkers.values().iterator();
			while (iter.hasNext() && !(suspended))
			{
				ResourceCapacityWorker worker = (ResourceCapacityWorker) iter
						.next();
				suspended = worker.suspend(event, userName);
			}
		}

		return suspended;

	}
	

	/**
	 * Receive a capacity update for a service and update the workers
	 * configuration.
	 * 
	 * @param serviceCapacity - the new capacity for the service
	 */
	public void update(ServiceCapacity serviceCapacity)
	{
		// The exception is wrapped in a RuntimeException because this method declares no checked
		// exceptions.
		if(null!=serviceCapacity.serviceName){
			update(serviceCapacity, false);
		} else {
			debug("ResourceCapacityManager.update received blank serviceName update, probably a service is incorrectly configured.");
			throw new RuntimeException(new MonitorServiceException(MonitorI18NCode.MSG_MS_BAD_SERVICE_NAME));
		}
	}


	private void debug(String msg) {
		SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(this, msg);
	}

	/**
	 * A worker is created on the first update for its key. useSessionAffinity applies only then;
	 * later updates never change an existing worker's flag.
	 */
	public synchronized void update(ServiceCapacity serviceCapacity,
			boolean useSessionAffinity)
	{
		String serviceName = serviceCapacity.serviceName;
		String serverGroup = serviceCapacity.serverGroup;

		// For example, "reportService" with server group "g1" gives "reportServiceg1"; with an
		// empty group the key is the service name alone.
		String key = serviceName + serverGroup;
		ResourceCapacityWorker resourceCapacityWorker = (ResourceCapacityWorker) m_resourceCapacityWorkers
				.get(key);
		if (resourceCapacityWorker == null)
		{
			resourceCapacityWorker = new ResourceCapacityWorker(serviceName,
					serverGroup, m_taskFactory, useSessionAffinity);
			m_resourceCapacityWorkers.put(key, resourceCapacityWorker);
			// A worker created before start() is started later by start().
			if (started)
			{
				resourceCapacityWorker.start();
			}
		}
		// update it
		resourceCapacityWorker.update(serviceCapacity);
	}

	/**
	 * To configure Session Affinity Workers. If enable.session.affinity is set
	 * to something other than "true", Session Affinity is disabled and any
	 * previously defined Session Affinity workers are stopped and removed.
	 * Otherwise the services from session.affinity.services (or a built-in
	 * default when it is not set) are merged with the default session affinity
	 * services, and the corresponding worker for each service is updated with
	 * its thread count.
	 */
	public void configure()
	{
		try {
			String enableSessionAffinity = CRNProperties.getInstance().getProperty("enable.session.affinity");
			// An unset property counts as enabled; only an explicit value other than "true"
			// (case-insensitive) disables session affinity.
			if ((enableSessionAffinity == null)
					|| (enableSessionAffinity.equalsIgnoreCase("true")))
			{
				// Entries are removed from this list below, so it must support remove().
				List<String> defaultSessionAffinityServices = Client.instance().getSessionAffinityServices();
				String targetServiceInfo = CRNProperties.getInstance().getProperty(
						"session.affinity.services");
				debug("ResourceCapacityManager User setting session.affinity.services="
						+ targetServiceInfo);
				if(targetServiceInfo == null){
					// Entries are separated by ';' and fields within an entry by ','.
					targetServiceInfo = "serviceName=powerPlayService,numThreads=10;serviceName=dataIntegrationService,numThreads=10";
					debug("ResourceCapacityManager TargetService not set so using default override for powerplay service and dataIntegrationService as session.affinity.services="
						+ targetServiceInfo);
				}
				if (targetServiceInfo != null)
				{
					TargetServiceInfo[] serviceInfos = 
						TargetServiceInfoFactory.getTargetServiceInfo(targetServiceInfo);
					if (serviceInfos != null && serviceInfos.length > 0)
					{
						for (int i = 0; i < serviceInfos.length; i++)
						{
							String serviceName = serviceInfos[i].getServiceName();
							String serverGroup = serviceInfos[i].getServerGroup();
							int numThreads = serviceInfos[i].getNumThreads();

							ServiceCapacity capacity = 
								new ServiceCapacityConfiguration(serviceName,
										serverGroup, numThreads);
							update(capacity, true);
							// Removing the service here keeps the loop below from overwriting its
							// explicit thread count with the default of 2.
							defaultSessionAffinityServices.remove(serviceName);
						}

					}
				}
				// Services left in the defaults get capacity 2 and an empty server group.
				Iterator<String> iter = defaultSessionAffinityServices.iterator();
				while (iter.hasNext()) {
					String serviceName = iter.next();
					ServiceCapacity capacity =
						new ServiceCapacityConfiguration(serviceName, "", 
								DEFAULT_SESSION_AFFINITY_CAPACITY);
					update(capacity, true);
				}
				
			}else
			{
				// stop(false) leaves tasks already in the shared pool running. iter.remove() is
				// allowed here because the map lock is held.
				synchronized (m_resourceCapacityWorkers) {
					Iterator iter = m_resourceCapacityWorkers.values().iterator();
					while(iter.hasNext())
					{
						ResourceCapacityWorker worker =(ResourceCapacityWorker) iter.next();
						if(worker.isSessionAffinity())
						{
							worker.stop(false);
							iter.remove();
						}
					}
				}
			}
		}catch (PropertiesException e){
		}
	}
	
	/**
	 * This returns the live map, so callers must synchronize on it while iterating.
	 */
	Map getResourceCapacityWorkers() {
		return m_resourceCapacityWorkers;
	}

}
