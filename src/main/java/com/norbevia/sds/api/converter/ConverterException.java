/*
 * Carries a converter failure as an I18N message code, with optional message parameters and an
 * optional cause, each passed unchanged to the parent constructor.
 */
package com.norbevia.sds.api.converter;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ConverterException extends LocalizableException {

    public ConverterException(I18NCode messageCode) {
        super(messageCode);
    }

    /**
     * The cause must itself be a LocalizableException, so no other exception type can be chained
     * through these constructors.
     */
    public ConverterException(I18NCode messageCode,
            LocalizableException cause) {
        super(messageCode, cause);
    }

    public ConverterException(I18NCode messageCode,
            Object[] messageParameters) {
        super(messageCode, messageParameters);
    }

    public ConverterException(I18NCode messageCode,
            Object[] messageParameters, LocalizableException cause) {
        super(messageCode, messageParameters, cause);
    }
}
