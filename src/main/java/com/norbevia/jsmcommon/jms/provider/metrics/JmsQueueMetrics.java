package com.norbevia.jsmcommon.jms.provider.metrics;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

/**
 * Metrics of the JMS queue the event management service sends tasks on.
 */
public class JmsQueueMetrics
{
	/**
	 * Last configure() call wins.
	 */
	private static String s_queueName;

	private JmsQueueMetrics()
	{
	}

	/**
	 * Names the queue the metrics are of.
	 */
	public static synchronized void configure(String queueName)
	{
		s_queueName = queueName;
		SDSLogger.getLogger(JSMCommonCategory.RUNTIME).debug("JmsQueueMetrics: metrics of queue " + s_queueName); //$NON-NLS-1$
	}
}
