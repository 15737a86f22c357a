// Stand-in for the dispatcher SDK type com.norbevia.pogo.capacity.ServiceCapacityObserver: only the members this back end calls.
package com.norbevia.pogo.capacity;

public interface ServiceCapacityObserver {

	void update(ServiceCapacity serviceCapacity);
}
