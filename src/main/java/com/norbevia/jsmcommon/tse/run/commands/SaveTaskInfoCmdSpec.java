package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Saves the task, its task definition and the report output it produced in a variable of a task.
 */
public class SaveTaskInfoCmdSpec extends CmdSpec
{
	/**
	 * Stored serialized with the run spec; keep this id and the field names.
	 */
	static final long serialVersionUID = 70011016L;

	/** the task that holds the variable */
	public String taskID;

	/** the variable */
	public String reportVar;
}
