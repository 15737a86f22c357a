package com.norbevia.jsmcommon.logging;

/**
 * Measures the time of an operation: created by SDSLogger.start, it writes one entry
 * "class marker [data] n ms" to its category when stopped.
 */
public class PerfLog implements IPerfLog
{
	private final SDSLogger m_logger;
	private final Class m_class;
	private final SDSLevel m_level;
	private final String m_marker;
	private final Object[] m_data;
	private final long m_start;
	private String m_logData;

	PerfLog(SDSLogger logger, Class cls, SDSLevel level, String marker, Object[] data)
	{
		m_logger = logger;
		m_class = cls;
		m_level = level;
		m_marker = marker;
		m_data = data;
		// Timing starts when SDSLogger.start creates the measurement, not at a later call.
		m_start = System.currentTimeMillis();
	}

	public void setLogData(String data)
	{
		// Only the last value set is written, after the data values.
		m_logData = data;
	}

	public void stop()
	{
		// The level is checked at stop, so the level in force then decides, and nothing is built
		// when disabled.
		if (!m_logger.isLoggingAt(m_level))
		{
			return;
		}
		long elapsed = System.currentTimeMillis() - m_start;
		StringBuilder sb = new StringBuilder();
		// A null class is written as "?".
		sb.append(m_class == null ? "?" : m_class.getName()).append(' ').append(m_marker); //$NON-NLS-1$
		if (m_data != null)
		{
			for (int i = 0; i < m_data.length; i++)
			{
				sb.append(' ').append(m_data[i]);
			}
		}
		if (m_logData != null)
		{
			sb.append(' ').append(m_logData);
		}
		sb.append(' ').append(elapsed).append(" ms"); //$NON-NLS-1$
		m_logger.write(m_level, sb.toString(), null, null);
	}
}
