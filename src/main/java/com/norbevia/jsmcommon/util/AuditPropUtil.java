package com.norbevia.jsmcommon.util;

/**
 * Builds the audit properties of an entry logged by a class.
 */
public final class AuditPropUtil
{
	private AuditPropUtil()
	{
	}

	/**
	 * @param source the class that logs: its name is the operation
	 * @param status "Success", "Warning", "Failure" or AuditStatus.BLANK
	 */
	public static AuditProperties doProps(Class source, String status)
	{
		// A null source gives an empty operation. Target and target type are always empty here.
		return new AuditProperties(source == null ? "" : source.getName(), "", "", status); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
