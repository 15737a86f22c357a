package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Carries the failure of a service operation (its cause) to the SOAP layer, which turns it into a fault.
 */
public class APIException extends Exception
{
	static final long serialVersionUID = 70009003L;

	public APIException(LocalizableException exception)
	{
		// A null exception gives an APIException with neither message nor cause.
		super(exception == null ? null : exception.getMessage(), exception);
	}
}
