package com.norbevia.jsmcommon.security;

/**
 * The security of the bus refused a request: no valid passport, logon failed, or the account may not
 * do what was asked.
 */
public class EMFSecurityException extends Exception
{
	/**
	 * The same serialization id as the other serializable classes of these packages. Change it
	 * only when the serialized form changes.
	 */
	static final long serialVersionUID = 70009003L;

	/**
	 * Fault code (local part, in the SOAP envelope namespace) of the faults that report a refusal of
	 * the security; a client reading a fault with this code throws an EMFSecurityException.
	 */
	public static final String FAULT_CODE = "Client.security"; //$NON-NLS-1$

	public EMFSecurityException(String message)
	{
		super(message);
	}

	public EMFSecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
