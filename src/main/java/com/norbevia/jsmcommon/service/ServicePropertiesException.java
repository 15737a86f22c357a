package com.norbevia.jsmcommon.service;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * The configuration of a service handler is not valid.
 */
public class ServicePropertiesException extends LocalizableException
{
	/**
	 * The same serialization id as the other serializable classes of these packages.
	 */
	static final long serialVersionUID = 70009003L;

	public ServicePropertiesException(I18NCode code, Object[] params)
	{
		super(code, params);
	}
}
