// Stand-in for the dispatcher SDK type com.norbevia.pogo.capacity.ServiceCapacity: only the members this back end calls.
package com.norbevia.pogo.capacity;

/**
 * Capacity news about one service (of one server group; "" for none).
 */
public abstract class ServiceCapacity {

	public final String serviceName;

	public final String serverGroup;

	protected ServiceCapacity(String serviceName, String serverGroup) {
		this.serviceName = serviceName;
		this.serverGroup = serverGroup;
	}
}
