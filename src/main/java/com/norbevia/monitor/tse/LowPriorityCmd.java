/*
 * Abstract subtype of Cmd that adds no members of its own.
 */
package com.norbevia.monitor.tse;

public abstract class LowPriorityCmd extends Cmd
{
}
