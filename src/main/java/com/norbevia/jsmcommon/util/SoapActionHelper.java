package com.norbevia.jsmcommon.util;

/**
 * Parts of the SOAP actions of the services
 * (e.g. "http://www.ibm.com/xmlns/prod/norbevia/monitorService/VERSION/.server").
 */
public final class SoapActionHelper
{
	/** The interface version this back end speaks. */
	private static final String CURRENT_VERSION = "201101"; //$NON-NLS-1$

	private SoapActionHelper()
	{
	}

	/**
	 * Fills the VERSION part of the SOAP actions.
	 */
	public static String getCurrentVersion()
	{
		return CURRENT_VERSION;
	}
}
