package com.norbevia.jsmcommon.nminusone;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads target service settings such as
 * "serviceName=powerPlayService,numThreads=10;serviceName=dataIntegrationService,serverGroup=g1,numThreads=5":
 * entries separated by ';', each a ','-separated list of key=value (serviceName required,
 * serverGroup default "", numThreads default 1).
 */
public final class TargetServiceInfoFactory
{
	private static final int DEFAULT_THREADS = 1;

	private TargetServiceInfoFactory()
	{
	}

	/**
	 * @return the entries that name a service, in order
	 */
	public static TargetServiceInfo[] getTargetServiceInfo(String setting)
	{
		List<TargetServiceInfo> infos = new ArrayList<TargetServiceInfo>();
		// A null setting gives an empty array.
		if (setting == null)
		{
			return new TargetServiceInfo[0];
		}
		// Empty entries, e.g. from ";;" or a trailing ';', name no service and are dropped.
		String[] entries = setting.split(";"); //$NON-NLS-1$
		for (int i = 0; i < entries.length; i++)
		{
			String serviceName = null;
			String serverGroup = ""; //$NON-NLS-1$
			int numThreads = DEFAULT_THREADS;
			String[] pairs = entries[i].split(","); //$NON-NLS-1$
			for (int j = 0; j < pairs.length; j++)
			{
				// A pair without '=' is ignored; the split is at the first '=', so a value may
				// contain '='.
				int eq = pairs[j].indexOf('=');
				if (eq < 0)
				{
					continue;
				}
				String key = pairs[j].substring(0, eq).trim();
				String value = pairs[j].substring(eq + 1).trim();
				// Keys are case-sensitive; a repeated key overrides the earlier value.
				if ("serviceName".equals(key)) //$NON-NLS-1$
				{
					serviceName = value;
				}
				else if ("serverGroup".equals(key)) //$NON-NLS-1$
				{
					serverGroup = value;
				}
				else if ("numThreads".equals(key)) //$NON-NLS-1$
				{
					try
					{
						// Trimmed above, so " 10" gives 10; "x" keeps the value so far, which may
						// be an earlier valid one.
						numThreads = Integer.parseInt(value);
					}
					catch (NumberFormatException e)
					{
						// keep the default
					}
				}
			}
			// E.g. "serverGroup=g1,numThreads=5" alone yields no entry.
			if (serviceName != null && serviceName.length() > 0)
			{
				infos.add(new TargetServiceInfo(serviceName, serverGroup, numThreads));
			}
		}
		return infos.toArray(new TargetServiceInfo[infos.size()]);
	}
}
