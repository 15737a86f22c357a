package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Sets the parameters of the task that name a run history topic to the topic's value.
 */
public class SetHistoryParametersCmdSpec extends CmdSpec
{
	/**
	 * This id is fixed for stored specs of this kind; changing it breaks deserialization.
	 */
	static final long serialVersionUID = 70011012L;
}
