package com.norbevia.jsmcommon.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audit data of a log entry: the operation, its target, the target's type and the status.
 */
public class AuditProperties
{
	private final String m_operation;
	private final String m_target;
	private final String m_targetType;
	private final String m_status;

	/**
	 * @param status "Success", "Warning", "Failure", ... (see AuditStatus)
	 */
	public AuditProperties(String operation, String target, String targetType, String status)
	{
		m_operation = operation;
		m_target = target;
		m_targetType = targetType;
		m_status = status;
	}

	/**
	 * @return the values keyed as they appear in the log's thread context
	 */
	public Map<String, String> getProperties()
	{
		// LinkedHashMap keeps this key order. A null field becomes an empty string, so all four
		// keys are always present with non-null values.
		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("audit.operation", m_operation == null ? "" : m_operation); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("audit.target", m_target == null ? "" : m_target); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("audit.targetType", m_targetType == null ? "" : m_targetType); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("audit.status", m_status == null ? "" : m_status); //$NON-NLS-1$ //$NON-NLS-2$
		return props;
	}
}
