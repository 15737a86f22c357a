package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Sets a parameter of the task from a variable of a task.
 */
public class SetParameterCmdSpec extends CmdSpec
{
	/**
	 * Stored serialized with the run spec, so this id and the four field names must stay
	 * unchanged.
	 */
	static final long serialVersionUID = 70011017L;

	/** the task that holds the variable */
	public String taskID;

	/** the variable */
	public String variable;

	/** the parameter set when the variable has no value */
	public String parameter;

	/** the value of the parameter when the variable has no value */
	public String defaultValue;
}
