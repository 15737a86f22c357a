package com.norbevia.ems.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Holder of message codes for this service. The first constructor argument is the lookup key,
 * either a numeric string or a MSG_ name. The second argument labels the code "Server" or
 * "Client". The class is never instantiated.
 */
public class EmsI18NCode
{
	// agent management
	public static final I18NCode MSG_EMS_GENERAL_ERROR = new I18NCode("MSG_EMS_GENERAL_ERROR", "Server"); //$NON-NLS-1$ //$NON-NLS-2$	
	public static final I18NCode MSG_EMS_MONITOR_SERVICE_UNAVAILABLE = new I18NCode("MSG_EMS_MONITOR_SERVICE_UNAVAILABLE", "Server"); //$NON-NLS-1$ //$NON-NLS-2$	
	/**
	 * Numeric keys such as "0507" are used as they stand. Renaming a constant is harmless, but
	 * changing its key string changes which message is looked up.
	 */
	public static final I18NCode IO_CM_COMMS_ERROR = new I18NCode("0507", "Server"); //$NON-NLS-1$ //$NON-NLS-2$

	// Schedules
	public static final I18NCode SEC_NO_PRIVILEGES = new I18NCode("3402","Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode SEC_NO_SESSSION_INFO = new I18NCode("3401","Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode OTH_CM_ERROR = new I18NCode("0505","Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode SCHDR_CREATE_ERROR = new I18NCode("3000","Client"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Constant names do not always match their keys, for example SCHDR_ constants hold MSG_EMS_
	 * keys. Go by the key string.
	 */
	public static final I18NCode SCHDR_REPAIR_CORRUPTION = new I18NCode("MSG_EMS_REPAIR_CORRUPTION", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode SCHDR_DELETE_CORRUPTION = new I18NCode("MSG_EMS_DELETE_CORRUPTION", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode SCHDR_REPAIR_CORRUPTION_ERROR = new I18NCode("MSG_EMS_CORRUPTION_REPAIR_ERROR", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode QUERY_EVENTS_MAX_DATE_RANGE_ERROR = new I18NCode("MSG_EMS_QUERY_EVENTS_MAX_DATE_RANGE_ERROR", "Client"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode SERVICE_START_ERROR = new I18NCode("MSG_ERROR_STARTING_EMS", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode CANNOT_CHANGE_PRIORITY = new I18NCode("MSG_UNABLE_TO_CHANGE_PRIORITY", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final I18NCode INVALID_CAPABILITIES = new I18NCode("MSG_EMS_INVALID_CAPABILITIES", "Server"); //$NON-NLS-1$ //$NON-NLS-2$
	
    /*
     * None of the variables should be changed
     */
    private EmsI18NCode()
    {
    	//do nothing
    }
}
