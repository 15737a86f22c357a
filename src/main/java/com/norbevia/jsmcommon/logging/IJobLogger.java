package com.norbevia.jsmcommon.logging;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskStatus;

/**
 * Writes the usage audit of jobs and their steps.
 */
public interface IJobLogger
{
	/**
	 * Parameters and options may be null; JobServiceLogUtil counts them as 0.
	 */
	void logJobSubmit(TaskID taskId, String searchPath, BiBusHeader header, ParameterValue[] parameters, Option[] options);

	/**
	 * @param error the error text of a failed job, else null
	 */
	void logJobEnd(TaskID taskId, String searchPath, BiBusHeader header, TaskStatus status, String error);

	/**
	 * The parent may be null; the line then has no parentEventID.
	 */
	void logStepStart(TaskID taskId, TaskID parentTaskId, String searchPath, BiBusHeader header, ParameterValue[] parameters,
		Option[] options);

	/**
	 * @param error the error text of a failed step, else null
	 */
	void logStepEnd(TaskID taskId, TaskID parentTaskId, String searchPath, BiBusHeader header, TaskStatus status, String error);
}
