package jaltevio.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * This is a version of an exception to wrap any non-user
 * exceptions associated with the store() attempt of an object.
 */
public class StoreObjectException extends LocalizableException {

/**
Bean Version
 */
  static final long serialVersionUID = 70009003L;

  /**
   * This extends LocalizableException directly, so catch blocks for PersistManagerException do not
   * see it. The connection-taking storeNew throws it.
   */
  public StoreObjectException(I18NCode code) {
    super(code);
  }

  public StoreObjectException(I18NCode code, LocalizableException e) {
    super(code, e);
  }

  public StoreObjectException(I18NCode code, Object[] params) {
    super(code, params);
  }

  public StoreObjectException(I18NCode code, Object[] params, LocalizableException e) {
    super(code, params, e);
  }    
}
