package com.norbevia.jsmcommon.lock.database;

import com.norbevia.jsmcommon.lock.ResourceLock;
import com.norbevia.jsmcommon.lock.ResourceLockException;

/**
 * Makes resource locks kept in the content store (table NC_RESOURCE_LOCK), so they hold across the
 * server instances. A lock owned by an instance that is no longer alive
 * ({@link com.norbevia.jsmcommon.serverinst.SDSInstanceManager}) is taken over.
 */
public class SdsInstanceAwareResourceLockManager
{
	/**
	 * Stateless; every lock is a new object.
	 */
	private static final SdsInstanceAwareResourceLockManager s_instance = new SdsInstanceAwareResourceLockManager();

	public static SdsInstanceAwareResourceLockManager instance()
	{
		return s_instance;
	}

	/**
	 * @param resource the name of the resource
	 * @return a lock on the resource, not yet locked
	 */
	public ResourceLock getResourceLock(String resource) throws ResourceLockException
	{
		// A new object per call. Two locks on one name in the same instance exclude each other,
		// because the owner is alive.
		return new DatabaseResourceLock(resource);
	}
}
