// Stand-in for the dispatcher SDK type com.norbevia.pogo.capacity.ServiceCapacityConfiguration: only the members this back end calls.
package com.norbevia.pogo.capacity;

/**
 * The configured capacity of a service: how many requests it may run at once.
 */
public class ServiceCapacityConfiguration extends ServiceCapacity {

	public final int capacity;

	public ServiceCapacityConfiguration(String serviceName, String serverGroup, int capacity) {
		super(serviceName, serverGroup);
		this.capacity = capacity;
	}
}
