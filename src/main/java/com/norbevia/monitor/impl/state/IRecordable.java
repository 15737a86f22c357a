/*
 * Declares an object whose recorded state can be updated with a localized message, status and
 * severity, or with a status alone.
 */
package com.norbevia.monitor.impl.state;

import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;

import java.io.Serializable;

public interface IRecordable extends Serializable {
    public void update(I18NCode msgCode, Object[] messageParams, EventStatus status, SeverityEnum severity) throws RecordableException;

    public void update(EventStatus status) throws RecordableException;
}
