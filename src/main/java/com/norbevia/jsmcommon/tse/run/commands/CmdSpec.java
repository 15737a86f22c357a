package com.norbevia.jsmcommon.tse.run.commands;

import java.io.Serializable;

/**
 * A command run before or after a task runs; it is stored with the task's run spec.
 * The monitor service has a handler for each kind.
 */
public abstract class CmdSpec implements Serializable
{
	/**
	 * Subclasses are stored serialized with the run spec, so the ids and field names must stay as
	 * they are.
	 */
	static final long serialVersionUID = 70011010L;
}
