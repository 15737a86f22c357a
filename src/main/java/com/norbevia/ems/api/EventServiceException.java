/*
 * Carries an I18N message code, optional substitution parameters and an optional cause up to
 * LocalizableException, so that event-service failures can be reported as localized messages; each
 * constructor only forwards its arguments.
 */
package com.norbevia.ems.api;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Localizable exception raised by the event service.
 */

public class EventServiceException extends LocalizableException
{

    public EventServiceException(I18NCode mesg_id)
    {
        super(mesg_id);
    }

    public EventServiceException(I18NCode mesg_id, Object[] params)
    {
        super(mesg_id, params);
    }

    public EventServiceException(I18NCode mesg_id, Throwable cause)
    {
        super(mesg_id, cause);
    }

    public EventServiceException(I18NCode mesg_id, Object[] params, Throwable cause)
    {
        super(mesg_id, params, cause);
    }

}
