/*
 * Adds a monitor-service-specific subtype of PagingException, so callers can catch paging failures
 * from this service on their own; every constructor passes its arguments unchanged to the matching
 * PagingException constructor.
 */
package com.norbevia.monitor.paging;

import com.norbevia.jsmcommon.i18n.I18NCode;

public class MonitorServicePagingException extends PagingException {
    public MonitorServicePagingException(I18NCode errorCode, Object[] arguments,
            Throwable originalException) {
        super(errorCode, arguments, originalException);
    }

    public MonitorServicePagingException(I18NCode errorCode, Object[] arguments) {
        super(errorCode, arguments);
    }

    public MonitorServicePagingException(I18NCode errorCode, Exception anException) {
        super(errorCode, anException);
    }

    /**
     * With only a cause given, the error code defaults to GEN_MULTIPLE_ERRORS.
     */
    public MonitorServicePagingException(Exception anException) {
        super(I18NCode.GEN_MULTIPLE_ERRORS, anException);
    }

    public MonitorServicePagingException(I18NCode errorCode) {
        super(errorCode);
    }

}
