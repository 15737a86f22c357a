/*
 * Defines four logging categories for the monitor service, each tied to the monitor's version
 * info. The private constructor makes these constants the only instances.
 */
package com.norbevia.monitor;

import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.version.IVersionInfo;

public class MonitorCategory extends SDSCategory
{
	public static final SDSCategory AUDIT = new MonitorCategory("Audit",  MonitorVersionInfo.instance()); //$NON-NLS-1$
	public static final SDSCategory TRACE = new MonitorCategory("Trace",  MonitorVersionInfo.instance()); //$NON-NLS-1$
	public static final SDSCategory PERF = new MonitorCategory("Perf",  MonitorVersionInfo.instance()); //$NON-NLS-1$
	/**
	 * RUNTIME is registered under the name Audit.RTUsage, not under a runtime name.
	 */
	public static final SDSCategory RUNTIME = new MonitorCategory("Audit.RTUsage",  MonitorVersionInfo.instance()); //$NON-NLS-1$
		
	private IVersionInfo m_versionInfo;
	
	private MonitorCategory(String name, IVersionInfo versionInfo)
	{
		super(name, versionInfo);
	}
}
