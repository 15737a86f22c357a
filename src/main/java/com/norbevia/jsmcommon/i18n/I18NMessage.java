package com.norbevia.jsmcommon.i18n;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;

import java.io.Serializable;
import java.util.Locale;

/**
 * A message code with its parameters, kept until it is written (e.g. as a history detail, whose
 * severity the history writer decides from the task's status).
 */
public class I18NMessage implements Serializable
{
	static final long serialVersionUID = 70009003L;

	private final I18NCode m_code;
	private final Object[] m_params;

	/**
	 * @param severity the severity the message was raised with (the history writer decides the
	 *                 severity of the detail it writes)
	 */
	public I18NMessage(I18NCode code, Object[] params, SeverityEnum severity)
	{
		m_code = code;
		m_params = params;
	}

	public I18NCode getCode()
	{
		return m_code;
	}

	public Object[] getParams()
	{
		return m_params;
	}

	/**
	 * Parameters that are I18NCodes are replaced by their own text in the same locale.
	 */
	public String getMessage(Locale locale)
	{
		// A null locale uses the default locale.
		return I18NUtil.getMessage(m_code, m_params, locale);
	}
}
