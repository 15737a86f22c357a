// Stand-in for the dispatcher SDK type com.norbevia.pogo.capacity.ServiceCapacityChange: only the members this back end calls.
package com.norbevia.pogo.capacity;

/**
 * A change of the capacity of a service in use by others (e.g. interactive requests): +n when n more are free.
 */
public class ServiceCapacityChange extends ServiceCapacity {

	public final int capacityChange;

	public ServiceCapacityChange(String serviceName, String serverGroup, int capacityChange) {
		super(serviceName, serverGroup);
		this.capacityChange = capacityChange;
	}
}
