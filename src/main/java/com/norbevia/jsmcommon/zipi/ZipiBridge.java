package com.norbevia.jsmcommon.zipi;

import com.ibm.cognos.pogo.zipi.ZipiTimer;

/**
 * Access of the services to the dispatcher's timing instrumentation (zipi).
 */
public class ZipiBridge
{
	/**
	 * Starts timing a piece of work.
	 *
	 * @param name names the work
	 * @return the running timer; the caller stops it when the work is done
	 */
	public static ZipiTimer startTimer(String name)
	{
		// Each call makes its own timer, so concurrent pieces of work are timed separately.
		return new ZipiTimer(name);
	}
}
