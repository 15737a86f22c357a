package com.norbevia.jsmcommon.i18n;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.util.Locale;

/**
 * Base of the exceptions whose text comes from the message bundle: an I18NCode,
 * the substitution parameters of its text and, optionally, the nested cause.
 */
public abstract class LocalizableException extends Exception
{
	static final long serialVersionUID = 70009003L;

	private final I18NCode m_code;
	private final Object[] m_params;

	public LocalizableException(I18NCode code)
	{
		this(code, null, null);
	}

	public LocalizableException(I18NCode code, Object[] params)
	{
		this(code, params, null);
	}

	public LocalizableException(I18NCode code, Throwable nested)
	{
		this(code, null, nested);
	}

	public LocalizableException(I18NCode code, Object[] params, Throwable nested)
	{
		// The nested exception becomes the cause, which getNested returns.
		super(nested);
		m_code = code;
		m_params = params;
	}

	public I18NCode getI18NCode()
	{
		return m_code;
	}

	public Object[] getParams()
	{
		return m_params;
	}

	public Throwable getNested()
	{
		return getCause();
	}

	/**
	 * Severity reported for this exception in history details and faults.
	 */
	public SeverityEnum getSeverity()
	{
		// Error by default; subclasses may override it.
		return SeverityEnum.error;
	}

	/**
	 * The text of the code in the given locale; without a code, the text of the nested exception.
	 */
	public String getMessage(Locale locale)
	{
		if (m_code == null)
		{
			Throwable nested = getCause();
			// With neither a code nor a cause, the message is null.
			return nested == null ? null : nested.getLocalizedMessage();
		}
		return I18NUtil.getMessage(m_code, m_params, locale);
	}

	public String getMessage()
	{
		// Throwable's getMessage, and so toString and logging, give the bundle text in the
		// logger's locale.
		return getMessage(SDSLogger.getLocale());
	}
}
