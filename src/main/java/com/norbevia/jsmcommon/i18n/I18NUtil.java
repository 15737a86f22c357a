package com.norbevia.jsmcommon.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the text of an I18NCode in the message bundle and fills in its {0}-style parameters.
 */
public final class I18NUtil
{
	/** Base name of the message bundle (com/norbevia/jsmcommon/i18n/messages*.properties). */
	public static final String BUNDLE_NAME = "com.norbevia.jsmcommon.i18n.messages"; //$NON-NLS-1$

	private I18NUtil()
	{
	}

	public static String getMessage(I18NCode code, Locale locale)
	{
		return getMessage(code, (Object[]) null, locale);
	}

	public static String getMessage(I18NCode code, Object param, Locale locale)
	{
		return getMessage(code, new Object[] { param }, locale);
	}

	public static String getMessage(I18NCode code, Object[] params, Locale locale)
	{
		if (locale == null)
		{
			locale = Locale.getDefault();
		}
		if (code == null)
		{
			// Without a code, the parameters are joined with ", ", e.g. "a, b".
			return join(params);
		}
		String pattern;
		try
		{
			pattern = ResourceBundle.getBundle(BUNDLE_NAME, locale).getString(code.getKey());
		}
		catch (MissingResourceException e)
		{
			// no text for this code: show the key and the parameters
			String args = join(params);
			// For example, key K with parameters 1 and 2 gives "K: 1, 2".
			return args.length() == 0 ? code.getKey() : code.getKey() + ": " + args; //$NON-NLS-1$
		}
		MessageFormat format = new MessageFormat(pattern, locale);
		// a code is logged with or without its detail parameters: leave the missing ones empty
		int wanted = format.getFormatsByArgumentIndex().length;
		// Parameters beyond what the pattern uses are kept but never appear in the text.
		Object[] args = new Object[Math.max(wanted, params == null ? 0 : params.length)];
		for (int i = 0; i < args.length; i++)
		{
			if (params == null || i >= params.length)
			{
				args[i] = ""; //$NON-NLS-1$
			}
			else if (params[i] instanceof I18NCode)
			{
				// a code as parameter (e.g. the name of a status) is replaced by its text
				args[i] = getMessage((I18NCode) params[i], (Object[]) null, locale);
			}
			else
			{
				// plain text: no number grouping of ids
				args[i] = String.valueOf(params[i]);
			}
		}
		// The trim removes the space left by empty trailing arguments.
		return format.format(args).trim();
	}

	private static String join(Object[] params)
	{
		StringBuilder sb = new StringBuilder();
		if (params != null)
		{
			for (int i = 0; i < params.length; i++)
			{
				if (i > 0)
				{
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(params[i]);
			}
		}
		return sb.toString();
	}
}
