package jaltevio.datatier.guid;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.datatier.DTException;

/**
 * An Exception class for use with the GUID data store.
 * It will be thrown if there is no match in the GUID data store
 * for a guid.
 */
public class NoNCObjectFoundForGuid extends DTException
{
	/**
	 * Thrown by getNCObjectId when no row holds the given guid, so callers can tell a missing
	 * mapping apart from an SQLRepositoryException on a failed query.
	 */
	static final long serialVersionUID = 70009003L;


	// constructor
	public NoNCObjectFoundForGuid(I18NCode code)
	{
		super(code);
	}


	// constructor
	public NoNCObjectFoundForGuid(I18NCode code, LocalizableException nested)
	{
		super(code, nested);
	}


	// constructor
	public NoNCObjectFoundForGuid(I18NCode code, Object[] params)
	{
		super(code, params);
	}


	// constructor
	public NoNCObjectFoundForGuid(I18NCode code, Object[] params, LocalizableException nested)
	{
		super(code, params, nested);
	}
}
