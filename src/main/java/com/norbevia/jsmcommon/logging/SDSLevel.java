/*
 * Six fixed levels, each wrapping one log4j Level. The constructor is private, so these constants
 * are the only instances. SDSLogger unwraps them through getLevel to test and write entries.
 */
package com.norbevia.jsmcommon.logging;

import org.apache.logging.log4j.Level;

/**
 * The levels of SDSLogger, each backed by a log4j level.
 */
public final class SDSLevel
{
	public static final SDSLevel ALL = new SDSLevel(Level.ALL);
	public static final SDSLevel DEBUG = new SDSLevel(Level.DEBUG);
	public static final SDSLevel INFO = new SDSLevel(Level.INFO);
	public static final SDSLevel WARN = new SDSLevel(Level.WARN);
	public static final SDSLevel ERROR = new SDSLevel(Level.ERROR);
	public static final SDSLevel FATAL = new SDSLevel(Level.FATAL);

	private final Level m_level;

	private SDSLevel(Level level)
	{
		m_level = level;
	}

	Level getLevel()
	{
		return m_level;
	}

	public String toString()
	{
		// Gives the log4j level name.
		return m_level.name();
	}
}
