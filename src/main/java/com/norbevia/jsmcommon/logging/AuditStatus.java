package com.norbevia.jsmcommon.logging;

/**
 * Status values of audit entries (see AuditPropUtil.doProps).
 */
public final class AuditStatus
{
	/** No status. */
	public static final String BLANK = ""; //$NON-NLS-1$

	/**
	 * Constants only.
	 */
	private AuditStatus()
	{
	}
}
