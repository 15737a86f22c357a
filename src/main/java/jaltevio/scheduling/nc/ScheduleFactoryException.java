/*
 * Signals a schedule factory failure under one fixed message code, optionally wrapping a
 * localizable cause; every IScheduleFactory method that throws declares it.
 */
package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.SchedulingException;

  public class ScheduleFactoryException extends SchedulingException {
    final static long serialVersionUID = 70009003L;

    public ScheduleFactoryException() {
      super(I18NCode.MSG_SCHEDULE_FACTORY_EXCEPTION);
    }

    public ScheduleFactoryException(LocalizableException exp) {
      super(I18NCode.MSG_SCHEDULE_FACTORY_EXCEPTION, exp);
    }
  }
