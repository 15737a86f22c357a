package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Adds the run history topics to the parameters of the task.
 */
public class AddHistoryParametersCmdSpec extends CmdSpec
{
	/**
	 * This id is fixed for specs already stored with run specs; changing it makes them unreadable.
	 */
	static final long serialVersionUID = 70011011L;
}
