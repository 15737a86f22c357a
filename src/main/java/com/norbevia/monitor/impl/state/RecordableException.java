/*
 * Raised when a recordable update fails; each of the four constructors passes its message code,
 * optional message parameters and optional localizable cause unchanged to MonitorServiceException.
 */
package com.norbevia.monitor.impl.state;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.monitor.api.MonitorServiceException;

public class RecordableException extends MonitorServiceException {

    public RecordableException(I18NCode msgCode) {
        super(msgCode);

    }

    public RecordableException(I18NCode msgCode, LocalizableException e) {
        super(msgCode, e);

    }

    public RecordableException(I18NCode msgCode, Object[] messageParams) {
        super(msgCode, messageParams);

    }

    public RecordableException(I18NCode msgCode, Object[] messageParams, LocalizableException e) {
        super(msgCode, messageParams, e);
        
    }
}
