/*
 * Holds the SDSInstance that SDSInstanceManager removed and hands to each listener's
 * instanceFailed; only code in this package creates one.
 */
package com.norbevia.jsmcommon.serverinst;

/**
 * Reports a server instance that failed.
 */
public class InstanceFailedEvent
{
	private final SDSInstance m_failedInstance;

	InstanceFailedEvent(SDSInstance failedInstance)
	{
		m_failedInstance = failedInstance;
	}

	public SDSInstance getFailedInstance()
	{
		return m_failedInstance;
	}
}
