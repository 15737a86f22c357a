// Stand-in for the dispatcher SDK type com.norbevia.pogo.capacity.ServiceCapacityMediator: only the members this back end calls.
package com.norbevia.pogo.capacity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the capacities of the services on to the observers: an observer gets the configured capacity of every
 * service once it is added (from another thread), and then each capacity configured or changed.
 */
public class ServiceCapacityMediator {

	private static final ServiceCapacityMediator s_instance = new ServiceCapacityMediator();

	private final List<ServiceCapacityObserver> m_observers = new ArrayList<ServiceCapacityObserver>();

	/** configured capacities by service name + server group */
	private final Map<String, ServiceCapacityConfiguration> m_configured =
		new LinkedHashMap<String, ServiceCapacityConfiguration>();

	private ServiceCapacityMediator() {
	}

	public static ServiceCapacityMediator getInstance() {
		return s_instance;
	}

	public void addObserver(final ServiceCapacityObserver observer) {
		final List<ServiceCapacityConfiguration> configured;
		synchronized (this) {
			m_observers.add(observer);
			configured = new ArrayList<ServiceCapacityConfiguration>(m_configured.values());
		}
		// as the dispatcher publishes capacities: from a thread of its own, not in the observer's call
		Thread publisher = new Thread("ServiceCapacityMediator") {
			public void run() {
				for (ServiceCapacityConfiguration capacity : configured) {
					observer.update(capacity);
				}
			}
		};
		publisher.setDaemon(true);
		publisher.start();
	}

	public synchronized void removeObserver(ServiceCapacityObserver observer) {
		m_observers.remove(observer);
	}

	/**
	 * Records a configured capacity, or passes on a change, to every observer.
	 */
	public void update(ServiceCapacity capacity) {
		List<ServiceCapacityObserver> observers;
		synchronized (this) {
			if (capacity instanceof ServiceCapacityConfiguration) {
				m_configured.put(capacity.serviceName + capacity.serverGroup, (ServiceCapacityConfiguration) capacity);
			}
			observers = new ArrayList<ServiceCapacityObserver>(m_observers);
		}
		for (ServiceCapacityObserver observer : observers) {
			observer.update(capacity);
		}
	}
}
