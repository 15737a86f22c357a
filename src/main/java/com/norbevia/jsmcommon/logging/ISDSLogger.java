package com.norbevia.jsmcommon.logging;

/**
 * The logger as handed to classes that only trace.
 */
public interface ISDSLogger
{
	/**
	 * Only debug tracing is offered here.
	 */
	void debug(String message);
}
