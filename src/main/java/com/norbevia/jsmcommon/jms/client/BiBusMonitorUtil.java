package com.norbevia.jsmcommon.jms.client;

import com.norbevia.developer.schemas.bibus._3.DateTimeProp;
import com.norbevia.developer.schemas.bibus._3.HistoryDetail;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SeverityEnumProp;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.TimeUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Builds run history details for the monitor service.
 */
public class BiBusMonitorUtil
{
	/**
	 * Static helpers only.
	 */
	private BiBusMonitorUtil()
	{
	}

	/**
	 * @return a history detail, of now, with the message of a code in the given locale
	 */
	public static HistoryDetail createHistoryDetails(I18NCode code, Locale locale, SeverityEnum severity)
	{
		HistoryDetail detail = new HistoryDetail();

		StringProp text = new StringProp();
		// The text is resolved now in the given locale and stored as plain text.
		text.setValue(I18NUtil.getMessage(code, locale));
		detail.setDetail(text);

		SeverityEnumProp severityProp = new SeverityEnumProp();
		severityProp.setValue(severity);
		detail.setSeverity(severityProp);

		DateTimeProp time = new DateTimeProp();
		// Stamped with the time of this call, not of the event reported.
		time.setValue(TimeUtils.dateToUTCJavaCalendar(new Date()));
		detail.setDetailTime(time);
		return detail;
	}
}
