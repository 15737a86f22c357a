/*
 * Wraps one task parameter value as two strings, one for use and one for display. Both start as
 * the object's toString, or stay empty when the object is null; a Date instead gets a
 * fixed-pattern use value and a display value built from a UTC string, the header's "timeZoneID"
 * and "contentLocale" form fields, and XTSExt.
 */
package com.norbevia.monitor.tse;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.xts.ext.XTSExt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TSEParameter {
    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSS";
    private String m_displayValue = "";   
    private String m_useValue = "";
    
    public TSEParameter(Object obj, BiBusHeader header) {
        if (obj != null) {
            m_displayValue = obj.toString();
            m_useValue = obj.toString();
        }
        if (obj instanceof Date) {
            DateFormat df = new SimpleDateFormat(DATE_FORMAT_PATTERN);
            m_useValue = df.format((Date)obj); //format date using ISO format
            String timeZoneId = BiBusUtilities.getFormFieldVar(header, "timeZoneID");
            String locale = BiBusUtilities.getFormFieldVar(header, "contentLocale");
            try {
                // The zone is set only after the use value is formatted, so m_useValue is in the
                // JVM default zone while XTSExt receives UTC text. If XTSExt throws, the display
                // value stays the toString.
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                m_displayValue = XTSExt.formatDateFromUTC(df.format((Date)obj), 2, 3, timeZoneId, locale);
            } catch (Exception e) {
                TSE.logException(e);
            }
        }
    }
    public String getDisplayValue() {
        return m_displayValue;
    }
    public String getUseValue() {
        return m_useValue;
    }
}
