/*
 * Turns job and step events into single audit lines sent through the typed logger. Each public
 * method has start build the common prefix, then appends either the parameter and option counts or
 * the status and error. log adds the build date and emits one LogAuditAccessIndication. Null
 * inputs are written as the text null or as zero counts rather than failing.
 */
package com.norbevia.jsmcommon.logging;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogTypedLogger;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.version.IVersionInfo;

/**
 * Writes the usage audit of jobs and steps as audit access indications, one line per event:
 * "JobSubmit|JobEnd|StepStart|StepEnd eventID=... [parentEventID=...] path=... user=... ...".
 */
public class JobServiceLogUtil implements IJobLogger
{
	private final LogTypedLogger<LogAuditAccessIndication> m_logger;
	private final IVersionInfo m_versionInfo;

	public JobServiceLogUtil(LogTypedLogger<LogAuditAccessIndication> logger, IVersionInfo versionInfo)
	{
		m_logger = logger;
		m_versionInfo = versionInfo;
	}

	public void logJobSubmit(TaskID taskId, String searchPath, BiBusHeader header, ParameterValue[] parameters, Option[] options)
	{
		log(start("JobSubmit", taskId, null, searchPath, header).append(counts(parameters, options))); //$NON-NLS-1$
	}

	public void logJobEnd(TaskID taskId, String searchPath, BiBusHeader header, TaskStatus status, String error)
	{
		log(start("JobEnd", taskId, null, searchPath, header).append(end(status, error))); //$NON-NLS-1$
	}

	public void logStepStart(TaskID taskId, TaskID parentTaskId, String searchPath, BiBusHeader header,
		ParameterValue[] parameters, Option[] options)
	{
		log(start("StepStart", taskId, parentTaskId, searchPath, header).append(counts(parameters, options))); //$NON-NLS-1$
	}

	public void logStepEnd(TaskID taskId, TaskID parentTaskId, String searchPath, BiBusHeader header, TaskStatus status,
		String error)
	{
		log(start("StepEnd", taskId, parentTaskId, searchPath, header).append(end(status, error))); //$NON-NLS-1$
	}

	private StringBuilder start(String event, TaskID taskId, TaskID parentTaskId, String searchPath, BiBusHeader header)
	{
		StringBuilder sb = new StringBuilder(event);
		// A null task id prints as "eventID=null", since appending a null reference writes the
		// text null.
		sb.append(" eventID=").append(taskId == null ? null : taskId.toEventId()); //$NON-NLS-1$
		// Job events always pass null here, so their lines have no parentEventID field.
		if (parentTaskId != null)
		{
			sb.append(" parentEventID=").append(parentTaskId.toEventId()); //$NON-NLS-1$
		}
		sb.append(" path=").append(searchPath); //$NON-NLS-1$
		// Walks header, CAM and passport, stopping at the first null, so any missing link logs
		// "passport=null".
		String passport = header == null || header.getCAM() == null || header.getCAM().getCAMPassport() == null ? null
			: header.getCAM().getCAMPassport().getId();
		sb.append(" passport=").append(passport); //$NON-NLS-1$
		return sb;
	}

	private static String counts(ParameterValue[] parameters, Option[] options)
	{
		// Example: two parameters and null options give " parameters=2 options=0".
		return " parameters=" + (parameters == null ? 0 : parameters.length) //$NON-NLS-1$
			+ " options=" + (options == null ? 0 : options.length); //$NON-NLS-1$
	}

	private static String end(TaskStatus status, String error)
	{
		// Example: a null error adds nothing after the status, and an error "timeout" adds "
		// error=timeout".
		return " status=" + status + (error == null ? "" : " error=" + error); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void log(StringBuilder line)
	{
		// The build field is added only when version info is present and reports a build date.
		String build = m_versionInfo == null ? null : m_versionInfo.getBuildDate();
		if (build != null)
		{
			line.append(" build=").append(build); //$NON-NLS-1$
		}
		// One indication per event, carrying the whole line as its text.
		m_logger.log(new LogAuditAccessIndication(line.toString()));
	}
}
