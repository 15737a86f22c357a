/*
 * Signals an invalid schedule type. It carries a localizable message code and, depending on the
 * constructor, message parameters and a nested localizable cause, all passed straight to
 * LocalizableException.
 */
package jaltevio.scheduling.schedules;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ScheduleTypeException extends LocalizableException {
    
    /**
     * Serial version ID
     */
    static final long serialVersionUID = 70009003L;
    
    public ScheduleTypeException (I18NCode code)
    {
        super (code);
    }

    public ScheduleTypeException (I18NCode code, LocalizableException nested)
    {
        super (code, nested);
    }

    public ScheduleTypeException (I18NCode code, Object[] params)
    {
        super (code, params);
    }

    public ScheduleTypeException (I18NCode code, Object[] params, LocalizableException nested) 
    {
        super (code, params, nested);
    }

}
