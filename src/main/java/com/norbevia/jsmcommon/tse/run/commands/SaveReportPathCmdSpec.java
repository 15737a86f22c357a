package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Saves the report output the task produced in a variable of a task.
 */
public class SaveReportPathCmdSpec extends CmdSpec
{
	/**
	 * Stored serialized with the run spec; keep this id and the field names.
	 */
	static final long serialVersionUID = 70011015L;

	/** the task that holds the variable */
	public String taskID;

	/** the variable */
	public String reportVar;
}
