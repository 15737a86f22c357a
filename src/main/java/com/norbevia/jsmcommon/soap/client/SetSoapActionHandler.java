package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.util.SoapActionHelper;

/**
 * The SOAP actions of the requests of the client ports, by which the dispatcher routes them:
 * "http://www.ibm.com/xmlns/prod/norbevia/SERVICE/VERSION/AFFINITY", e.g.
 * "http://www.ibm.com/xmlns/prod/norbevia/monitorService/201101/.server".
 */
public final class SetSoapActionHandler
{
	/** Affinity of a request that must reach the server (dispatcher) named in the conversation context. */
	public static final String SERVER_AFFINITY = ".server"; //$NON-NLS-1$
	/** Affinity of a request that must reach the process of the session. */
	public static final String SESSION_AFFINITY = ".session"; //$NON-NLS-1$

	private static final String PREFIX = "http://www.ibm.com/xmlns/prod/norbevia/"; //$NON-NLS-1$

	/**
	 * Only constants and a static method, so it is never instantiated.
	 */
	private SetSoapActionHandler()
	{
	}

	/**
	 * @param affinity the affinity of the request, null for none
	 * @return the SOAP action of a request to the service
	 */
	public static String getSoapAction(String serviceName, String affinity)
	{
		// The version is read on each call. With no affinity the action ends in a slash, e.g.
		// "monitorService" and null give ".../monitorService/VERSION/".
		return PREFIX + serviceName + "/" + SoapActionHelper.getCurrentVersion() + "/" + (affinity == null ? "" : affinity); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
