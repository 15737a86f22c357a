/*
 * Signals, as a DTException, a failure to get a database connection for a guid lookup. Each
 * constructor passes its message code, optional parameters and optional nested exception straight
 * to the superclass.
 */
package jaltevio.datatier.guid;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.datatier.DTException;

/**
 * An Exception class for use specifically with the JDBCGuid object
 */
public class JDBCGuidConnectionException extends DTException
{
	/**
	 * Same value as in NoNCObjectFoundForGuid in this package.
	 */
	static final long serialVersionUID = 70009003L;


	// constructor
	public JDBCGuidConnectionException(I18NCode code)
	{
		super(code);
	}


	// constructor
	public JDBCGuidConnectionException(I18NCode code, LocalizableException nested)
	{
		super(code, nested);
	}


	// constructor
	public JDBCGuidConnectionException(I18NCode code, Object[] params)
	{
		super(code, params);
	}


	// constructor
	public JDBCGuidConnectionException(I18NCode code, Object[] params, LocalizableException nested)
	{
		super(code, params, nested);
	}
}
