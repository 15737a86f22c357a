package com.norbevia.jsmcommon.api;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Several failures of one request (e.g. one per event of an update), reported together.
 */
public class ChainedServiceException extends SDSServiceException
{
	static final long serialVersionUID = 70009003L;

	private final List<Exception> m_exceptions;

	/**
	 * @param exceptions the failures, in order
	 */
	public ChainedServiceException(List exceptions)
	{
		super(I18NCode.GEN_MULTIPLE_ERRORS);
		// The list is copied, so later changes to the caller's list do not alter the report. Every
		// element must be an Exception.
		m_exceptions = new ArrayList<Exception>(exceptions);
	}

	/**
	 * @return the general text followed by the text of each failure
	 */
	public String getMessage(Locale locale)
	{
		StringBuilder sb = new StringBuilder(super.getMessage(locale));
		for (Exception e : m_exceptions)
		{
			// Localizable failures use the requested locale; the others fall back to their own
			// localized message.
			String text = e instanceof LocalizableException ? ((LocalizableException) e).getMessage(locale) : e.getLocalizedMessage();
			sb.append(' ').append(text);
		}
		return sb.toString();
	}
}
