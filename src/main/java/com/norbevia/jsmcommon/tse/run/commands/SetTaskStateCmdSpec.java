package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Passes the states of the related tasks to the task as the taskStatus parameter.
 */
public class SetTaskStateCmdSpec extends CmdSpec
{
	/**
	 * Stored serialized with the run spec; keep this id and the field name.
	 */
	static final long serialVersionUID = 70011014L;

	/** the task whose earlier children are reported */
	public String taskID;
}
