package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * A request a client port sent over the bus failed: the service answered with a fault, or the bus
 * could not be reached.
 */
public class SDKClientException extends SDSServiceException
{
	/**
	 * Kept the same so that serialized forms stay compatible.
	 */
	static final long serialVersionUID = 70009003L;

	private final String m_faultString;
	private final String[] m_messages;

	/**
	 * @param faultString the fault string of the answer, or the reason the request failed
	 * @param messages    the texts of the fault: its fault string and the texts of its details
	 * @param cause       the fault or the failure
	 */
	public SDKClientException(String faultString, String[] messages, Throwable cause)
	{
		// The fault string is the only argument of the message GEN_3RD_PARTY_FAULT.
		super(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { faultString }, cause);
		m_faultString = faultString;
		// Without texts, the fault string alone stands for them, so getMessages never returns
		// null. It can hold one null element if the fault string is null.
		m_messages = messages == null ? new String[] { faultString } : messages;
	}

	public String getFaultString()
	{
		return m_faultString;
	}

	/**
	 * @return the texts of the fault (e.g. the messages with the error codes of the service)
	 */
	public String[] getMessages()
	{
		return m_messages;
	}
}
