// Stand-in for the product library type com.norbevia.xts.ext.XTSExt: only the members this back end calls.
package com.norbevia.xts.ext;

import java.text.DateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class XTSExt {

	/**
	 * Formats an ISO date-time for display.
	 *
	 * @param isoDate    e.g. 2024-05-01T13:45:00.000000000, taken as UTC unless it names an offset
	 * @param dateStyle  a java.text.DateFormat style (FULL 0, LONG 1, MEDIUM 2, SHORT 3)
	 * @param timeStyle  a java.text.DateFormat style
	 * @param timeZoneId the time zone to show the date in (UTC when null)
	 * @param locale     the locale to show the date for, e.g. en-us (the default locale when null)
	 */
	public static String formatDateFromUTC(String isoDate, int dateStyle, int timeStyle, String timeZoneId,
			String locale) {
		TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(isoDate, ZonedDateTime::from,
			LocalDateTime::from);
		Instant instant = parsed instanceof ZonedDateTime ? ((ZonedDateTime) parsed).toInstant()
			: ((LocalDateTime) parsed).toInstant(ZoneOffset.UTC);

		Locale displayLocale = locale != null ? Locale.forLanguageTag(locale.replace('_', '-')) : Locale.getDefault();
		DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, displayLocale);
		format.setTimeZone(TimeZone.getTimeZone(timeZoneId != null ? timeZoneId : "UTC"));
		return format.format(Date.from(instant));
	}
}
