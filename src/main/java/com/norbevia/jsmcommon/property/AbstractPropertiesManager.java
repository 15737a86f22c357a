package com.norbevia.jsmcommon.property;

import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

/**
 * Base of the settings stores read from files.
 */
public abstract class AbstractPropertiesManager implements IBaseConfig
{
	/**
	 * Logs a failure to read or write settings.
	 *
	 * @param ex      the cause, or null
	 * @param message what failed
	 */
	protected void logException(Throwable ex, String message)
	{
		// Always logged in the Trace category.
		SDSLogger logger = SDSLogger.getLogger(JSMCommonCategory.TRACE);
		// The message is logged at ERROR; the cause's text and stack trace follow only when a
		// cause is given.
		logger.error(message);
		if (ex != null)
		{
			logger.log(SDSLevel.ERROR, ex);
		}
	}
}
