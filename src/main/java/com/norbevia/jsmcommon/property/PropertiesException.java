/*
 * Carries a message code and optional parameters for a settings failure, handing both to
 * LocalizableException.
 */
package com.norbevia.jsmcommon.property;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Settings could not be read or written.
 */
public class PropertiesException extends LocalizableException
{
	static final long serialVersionUID = 70009003L;

	public PropertiesException(I18NCode code)
	{
		super(code);
	}

	public PropertiesException(I18NCode code, Object[] params)
	{
		super(code, params);
	}
}
