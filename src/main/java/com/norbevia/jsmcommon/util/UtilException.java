/*
 * Reports failures of the shared utilities with a localizable message code, its parameters and the
 * underlying cause, all passed on to LocalizableException.
 */
package com.norbevia.jsmcommon.util;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * A failure of a shared utility.
 */
public class UtilException extends LocalizableException
{
	static final long serialVersionUID = 70009003L;

	public UtilException(I18NCode code, Object[] params, Throwable nested)
	{
		super(code, params, nested);
	}
}
