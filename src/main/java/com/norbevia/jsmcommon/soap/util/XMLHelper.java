package com.norbevia.jsmcommon.soap.util;

import com.norbevia.pogo.pdk.BIBusEnvelope;

import org.dom4j.QName;

/**
 * Names used when building SOAP-encoded XML of the bus.
 */
public final class XMLHelper
{
	/** xsi:type */
	public static final QName XSI_TYPE = new QName("type", BIBusEnvelope.NS_XSI); //$NON-NLS-1$

	/**
	 * Holds constants only; no instances.
	 */
	private XMLHelper()
	{
	}
}
