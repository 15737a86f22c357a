package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * A failure of a service operation, reported to the caller as a SOAP fault.
 */
public class SDSServiceException extends LocalizableException
{
	static final long serialVersionUID = 70009003L;

	/**
	 * Each constructor passes its arguments on unchanged. With a null code, the message is that of
	 * the nested exception.
	 */
	public SDSServiceException(I18NCode code)
	{
		super(code);
	}

	public SDSServiceException(I18NCode code, Object[] params)
	{
		super(code, params);
	}

	public SDSServiceException(I18NCode code, Throwable nested)
	{
		super(code, nested);
	}

	public SDSServiceException(I18NCode code, Object[] params, Throwable nested)
	{
		super(code, params, nested);
	}
}
