package com.norbevia.jsmcommon.tse.run.commands;

/**
 * Logs the start and end of a job and of its steps.
 */
public class LogJobCmdSpec extends CmdSpec
{
	/**
	 * Each spec kind has its own fixed id; changing it breaks reading stored specs.
	 */
	static final long serialVersionUID = 70011013L;
}
