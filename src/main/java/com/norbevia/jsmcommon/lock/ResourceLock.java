package com.norbevia.jsmcommon.lock;

/**
 * An exclusive lock on a named resource, shared by all server instances.
 */
public interface ResourceLock
{
	/**
	 * Waits until the resource is locked by this lock.
	 */
	public void lock() throws ResourceLockException;

	/**
	 * Gives the resource free; nothing happens if this lock does not hold it.
	 */
	public void unlock() throws ResourceLockException;

	/**
	 * @return whether this lock holds the resource
	 */
	public boolean isLocked();
}
