/*
 * Exception type declared by the monitor service and Monitorable methods. It carries an I18NCode,
 * optional message parameters and an optional nested cause, and each constructor only forwards its
 * arguments to SDSServiceException.
 */
package com.norbevia.monitor.api;

import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;

public 
class MonitorServiceException extends SDSServiceException {

    public MonitorServiceException(I18NCode i18nCode) {
        super(i18nCode);
    }

    public MonitorServiceException(I18NCode i18nCode, Object[] params) {
        super(i18nCode, params);
    }

    public MonitorServiceException(I18NCode i18nCode, Throwable nestedException) {
        super(i18nCode, nestedException);
    }

    public MonitorServiceException(I18NCode i18nCode, Object[] params, Throwable nestedException) {
        super(i18nCode, params, nestedException);
    }

}
