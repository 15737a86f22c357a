package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;

import java.util.Locale;

/**
 * Locales of users and of the product texts.
 */
public final class LocaleUtil
{
	private LocaleUtil()
	{
	}

	/**
	 * @param locale a locale string such as "en_US" or "en-US"
	 * @return the locale of the product texts for it: its language only
	 */
	public static Locale createProductLocale(String locale)
	{
		// Country and variant are dropped: "en-US" gives "en". An empty string gives the default
		// locale's language.
		return new Locale(getLocale(locale).getLanguage());
	}

	/**
	 * @param locale a locale string such as "en_US", "en-US" or "de_CH_x"
	 * @return the locale (language, country, variant); the default locale for an empty string
	 */
	public static Locale getLocale(String locale)
	{
		if (locale == null || locale.trim().length() == 0)
		{
			return Locale.getDefault();
		}
		// Hyphens count as underscores. The limit 3 keeps the rest in the variant, so "de_CH_x_y"
		// gives variant "x_y".
		String[] parts = locale.trim().replace('-', '_').split("_", 3); //$NON-NLS-1$
		switch (parts.length)
		{
			case 1:
				return new Locale(parts[0]);
			case 2:
				return new Locale(parts[0], parts[1]);
			default:
				return new Locale(parts[0], parts[1], parts[2]);
		}
	}

	/**
	 * @return the value of the user preference (e.g. "contentLocale") in the header, null if it has none
	 */
	public static String getUserPreference(String name, BiBusHeader header)
	{
		UserPreferenceVar[] vars = header == null ? null : header.getUserPreferenceVars();
		if (vars != null)
		{
			for (int i = 0; i < vars.length; i++)
			{
				// Null entries are skipped and the first match wins. The name must not be null
				// when the header has preferences.
				if (vars[i] != null && name.equals(vars[i].getName()))
				{
					return vars[i].getValue();
				}
			}
		}
		return null;
	}
}
