/*
 * Exception raised for event status table failures, carrying an I18NCode with optional message
 * parameters and an optional nested LocalizableException; each constructor passes its arguments
 * unchanged to ProcessHandlerException.
 */
package com.norbevia.sds.event.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.sds.handler.ProcessHandlerException;

public class EventIdStatusTableException extends ProcessHandlerException
{
	public EventIdStatusTableException( I18NCode code )
	{
		super( code );
	}
	
	public EventIdStatusTableException( I18NCode code, LocalizableException nested )
	{
		super( code, nested );
	}
	
	public EventIdStatusTableException( I18NCode code, Object[] params )
	{
		super( code, params );
	}
		
	public EventIdStatusTableException( I18NCode code, Object[] params, LocalizableException nested )
	{
		super( code, params, nested );
	}
}
