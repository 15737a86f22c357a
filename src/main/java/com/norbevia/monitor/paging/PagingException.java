/*
 * Base paging exception that carries an I18NCode error code, optional message arguments and an
 * optional cause, handing all of them to LocalizableException.
 */
package com.norbevia.monitor.paging;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class PagingException extends LocalizableException {
    public PagingException(I18NCode errorCode, Object[] arguments,
            Throwable originalException) {
        super(errorCode, arguments, originalException);
    }

    public PagingException(I18NCode errorCode, Object[] arguments) {
        super(errorCode, arguments);
    }

    public PagingException(I18NCode errorCode, Exception anException) {
        super(errorCode, anException);
    }

    /**
     * When no code is supplied, the cause is wrapped under GEN_MULTIPLE_ERRORS.
     */
    public PagingException(Exception anException) {
        super(I18NCode.GEN_MULTIPLE_ERRORS, anException);
    }

    public PagingException(I18NCode errorCode) {
        super(errorCode);
    }
}
