package com.norbevia.jsmcommon.lock;

/**
 * A resource lock could not be taken or given free.
 */
public class ResourceLockException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * The lock code always passes the underlying SQL or interrupt exception as the cause.
	 */
	public ResourceLockException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
