package jaltevio.services;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.NCException;

/**
 * Service-layer exception carrying an I18N code. It may also carry message parameters and a nested
 * localizable cause. Every constructor passes straight to NCException.
 */
public class ServiceException extends NCException
{
	/**
	 * Used for <code>Serializable</code>.
	 */
	static final long serialVersionUID = 70009003L;
	
	
	/**
	 * Constructor
	 * @param code
	 */
	public ServiceException(final I18NCode code)
	{	
		super(code);
	}
	
	
	/**
	 * Constructor
	 * @param code
	 * @param nested
	 */
	public ServiceException(final I18NCode code, final LocalizableException nested)
	{
		super(code, nested);
	}
	
	
	/**
	 * Constructor
	 * @param code
	 * @param params
	 */
	public ServiceException(final I18NCode code, final Object[] params)
	{		
		// params go with code to the localized message of this exception.
		super(code, params);
	}
	
	/**
	 * Constructor
	 * @param code
	 * @param params
	 * @param nested
	 */
	public ServiceException(final I18NCode code, final Object[] params, final LocalizableException nested)
	{
		super(code, params, nested);
	}
}
