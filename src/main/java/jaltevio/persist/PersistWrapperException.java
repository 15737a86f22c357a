/*
 * A persist-layer exception built from an I18N code, with optional message parameters and an
 * optional cause. Each constructor hands its arguments unchanged to the matching PersistException
 * constructor. A chained cause must be a LocalizableException.
 */
package jaltevio.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.PersistException;

/**
 * Persist exception raised by the persist wrapper.
 */
public class PersistWrapperException extends PersistException {

/**
Bean Version
 */
  static final long serialVersionUID = 70009003L;

  public PersistWrapperException(I18NCode code) {
    super(code);
  }

  public PersistWrapperException(I18NCode code, LocalizableException e) {
    super(code, e);
  }

  public PersistWrapperException(I18NCode code, Object[] params) {
    super(code, params);
  }

  public PersistWrapperException(I18NCode code, Object[] params, LocalizableException e) {
    super(code, params, e);
  }    
}
