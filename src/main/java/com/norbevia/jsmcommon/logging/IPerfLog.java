package com.norbevia.jsmcommon.logging;

/**
 * A running time measurement, started by SDSLogger.start and logged by stop.
 */
public interface IPerfLog
{
	/**
	 * Adds data to the entry written by stop.
	 */
	void setLogData(String data);

	/**
	 * Logs the elapsed time since the start.
	 */
	void stop();
}
