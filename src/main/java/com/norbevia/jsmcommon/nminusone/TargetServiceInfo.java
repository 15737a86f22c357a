package com.norbevia.jsmcommon.nminusone;

/**
 * The capacity setting of a target service: its name, server group and number of threads.
 */
public class TargetServiceInfo
{
	private final String m_serviceName;
	private final String m_serverGroup;
	private final int m_numThreads;

	/**
	 * TargetServiceInfoFactory passes a non-empty service name and a non-null server group.
	 */
	TargetServiceInfo(String serviceName, String serverGroup, int numThreads)
	{
		m_serviceName = serviceName;
		m_serverGroup = serverGroup;
		m_numThreads = numThreads;
	}

	public String getServiceName()
	{
		return m_serviceName;
	}

	/**
	 * @return the server group, "" for the default group
	 */
	public String getServerGroup()
	{
		return m_serverGroup;
	}

	public int getNumThreads()
	{
		// Any parsed int, including zero or negative values.
		return m_numThreads;
	}
}
