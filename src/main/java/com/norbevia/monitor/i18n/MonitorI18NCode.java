/*
 * Defines the monitor's message codes as constants. Each one is an I18NCode whose key is exactly
 * the field's own name and whose second argument is either "Server" or "Client". The fields are
 * public, static and final, and the private constructor keeps the class from being instantiated,
 * so the codes are used only through the class.
 */
package com.norbevia.monitor.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

public class MonitorI18NCode
{
	/**
	 * The fields are in alphabetical order of name. A new code belongs in its sorted place, with a
	 * key string identical to the field name, as every entry here has.
	 */
	public static final I18NCode MSG_MS_BAD_SERVICE_NAME = new I18NCode("MSG_MS_BAD_SERVICE_NAME", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_CANCELLED_BY_USER_X = new I18NCode("MSG_MS_CANCELLED_BY_USER_X", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_CHILD_HISTORY_WRITE_DISABLED = new I18NCode("MSG_MS_CHILD_HISTORY_WRITE_DISABLED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_CHILD_HISTORY_WRITE_DURING_FAILOVER_DISABLED = new I18NCode("MSG_MS_CHILD_HISTORY_WRITE_DURING_FAILOVER_DISABLED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_COMPLETED_RESTART_HISTORY = new I18NCode("MSG_MS_COMPLETED_RESTART_HISTORY", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_CORRUPT_EVENT = new I18NCode("MSG_MS_CORRUPT_EVENT", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_ERROR_TARGET_SERVICE = new I18NCode("MSG_MS_ERROR_TARGET_SERVICE", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * One of the codes built with "Client"; the codes on either side use "Server".
	 */
	public static final I18NCode MSG_MS_EVENT_ID_INVALID = new I18NCode("MSG_MS_EVENT_ID_INVALID", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_FAIL_RECOVERED = new I18NCode("MSG_MS_FAIL_RECOVERED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_GENERAL_ERROR = new I18NCode("MSG_MS_GENERAL_ERROR", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_GENERAL_ERROR_WRAPPER = new I18NCode("MSG_MS_GENERAL_ERROR_WRAPPER", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED = new I18NCode("MSG_MS_HISTORY_CONSISTENCY_CHECK_FAILED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_HISTORY_RECOVERED = new I18NCode("MSG_MS_HISTORY_RECOVERED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * These three codes, for an invalid request, missing history details and a missing query event
	 * spec, all use "Client".
	 */
	public static final I18NCode MSG_MS_INVALID_REQUEST = new I18NCode("MSG_MS_INVALID_REQUEST", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_NO_HISTORY_DETAILS = new I18NCode("MSG_MS_NO_HISTORY_DETAILS", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_NO_QUERYEVENT_SPEC = new I18NCode("MSG_MS_NO_QUERYEVENT_SPEC", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_PAGING_ERROR = new I18NCode("MSG_MS_PAGING_ERROR", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_PURGED = new I18NCode("MSG_MS_PURGED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * All four unmarshalling and validation codes for the query event spec and state use "Client".
	 */
	public static final I18NCode MSG_MS_QUERYEVENT_SPEC_UNMARSHALL_ERROR = new I18NCode("MSG_MS_QUERYEVENT_SPEC_UNMARSHALL_ERROR", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_QUERYEVENT_SPEC_VALIDATION_ERROR = new I18NCode("MSG_MS_QUERYEVENT_SPEC_VALIDATION_ERROR", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_QUERYEVENT_STATE_UNMARSHALL_ERROR = new I18NCode("MSG_MS_QUERYEVENT_STATE_UNMARSHALL_ERROR", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_QUERYEVENT_STATE_VALIDATION_ERROR = new I18NCode("MSG_MS_QUERYEVENT_STATE_VALIDATION_ERROR", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RELEASED_BY_USER_Y = new I18NCode("MSG_MS_RELEASED_BY_USER_Y", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RERUN_NOT_POSSIBLE = new I18NCode("MSG_MS_RERUN_NOT_POSSIBLE", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RESTART_TASK_FAILED = new I18NCode("MSG_MS_RESTART_TASK_FAILED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The restart-task failures for a bad status, no history, no record, a missing credential and
	 * permission use "Client", while the plain MSG_MS_RESTART_TASK_FAILED above uses "Server".
	 */
	public static final I18NCode MSG_MS_RESTART_TASK_FAILED_BAD_STATUS = new I18NCode("MSG_MS_RESTART_TASK_FAILED_BAD_STATUS", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RESTART_TASK_FAILED_NO_HISTORY = new I18NCode("MSG_MS_RESTART_TASK_FAILED_NO_HISTORY", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RESTART_TASK_FAILED_NO_RECORD = new I18NCode("MSG_MS_RESTART_TASK_FAILED_NO_RECORD", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RESTART_TASK_MISSING_CREDENTIAL = new I18NCode("MSG_MS_RESTART_TASK_MISSING_CREDENTIAL", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_RESTART_TASK_PERMISSION = new I18NCode("MSG_MS_RESTART_TASK_PERMISSION", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_SCHEDULE_PRIORITY_CAPABILITY_MISSING = new I18NCode("MSG_MS_SCHEDULE_PRIORITY_CAPABILITY_MISSING", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_SKIPPED_HISTORY = new I18NCode("MSG_MS_SKIPPED_HISTORY", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_SKIPPED_HISTORY_FAIL = new I18NCode("MSG_MS_SKIPPED_HISTORY_FAIL", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_SKIPPED_HISTORY_SUCCESS = new I18NCode("MSG_MS_SKIPPED_HISTORY_SUCCESS", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_SUSPENDED_BY_USER_Y = new I18NCode("MSG_MS_SUSPENDED_BY_USER_Y", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * MSG_MS_TASK_BAD_STATUS uses "Client", while the other two task codes after it use "Server".
	 */
	public static final I18NCode MSG_MS_TASK_BAD_STATUS = new I18NCode("MSG_MS_TASK_BAD_STATUS", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_TASK_CONSISTENCY_CHECK_FAILED = new I18NCode("MSG_MS_TASK_CONSISTENCY_CHECK_FAILED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_TASK_SKIPPED = new I18NCode("MSG_MS_TASK_SKIPPED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_UNABLE_CANCEL_DEPENDENT = new I18NCode("MSG_MS_UNABLE_CANCEL_DEPENDENT", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode MSG_MS_WRITE_COMPLETE_HISTORY_OPTION_DISABLED = new I18NCode("MSG_MS_WRITE_COMPLETE_HISTORY_OPTION_DISABLED", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The only code with the MSG_TSE_ prefix rather than MSG_MS_, so in alphabetical order it
	 * comes last. Its key still matches the field name.
	 */
	public static final I18NCode MSG_TSE_GENERAL_ERROR = new I18NCode("MSG_TSE_GENERAL_ERROR", "Server"); //$NON-NLS-1$ //$NON-NLS-2$

    /*
     * None of the variables should be changed
     */
    private MonitorI18NCode()
    {
    	//do nothing
    }
}
