package com.norbevia.jsmcommon.tse;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Failure of the task persistence layer; either a message code or the nested exception
 * tells what went wrong.
 */
public class TaskPersistLayerException extends LocalizableException
{
	static final long serialVersionUID = 70011002L;

	public TaskPersistLayerException(Throwable nested)
	{
		// No message code here; only the nested exception tells what went wrong.
		super(null, nested);
	}

	public TaskPersistLayerException(I18NCode code)
	{
		super(code);
	}

	public TaskPersistLayerException(I18NCode code, Object[] params)
	{
		super(code, params);
	}
}
