/*
 * Carries an I18NCode, optional message parameters and an optional nested localizable cause,
 * passing each combination straight to SDSServiceException.
 */
package com.norbevia.sds.handler;

import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Localizable exception thrown by process handlers.
 */
public class ProcessHandlerException extends SDSServiceException {
    public ProcessHandlerException(I18NCode code) {
        super(code);
    }

    public ProcessHandlerException(I18NCode code, LocalizableException nested) {
        super(code, nested);
    }

    /**
     * ProcessContext getters use this form, with the missing object's class name as the only
     * parameter.
     */
    public ProcessHandlerException(I18NCode code, Object[] params) {
        super(code, params);
    }

    public ProcessHandlerException(I18NCode code, Object[] params, LocalizableException nested) {
        super(code, params, nested);
    }
}
