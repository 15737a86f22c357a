package com.norbevia.jsmcommon.logging;

import java.util.Locale;

/**
 * Logging settings shared by all categories.
 */
public final class LogManager
{
	private LogManager()
	{
	}

	/**
	 * @return the locale log texts are written in
	 */
	public static Locale getLocale()
	{
		// Delegates to SDSLogger so both report the same locale.
		return SDSLogger.getLocale();
	}
}
