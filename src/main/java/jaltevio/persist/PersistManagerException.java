/*
 * A localizable exception raised by the persist manager. Each constructor passes an I18N code,
 * optional message parameters and an optional cause unchanged to the LocalizableException
 * constructor of the same shape.
 */
package jaltevio.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Localizable exception raised by the persist manager.
 */
public class PersistManagerException extends LocalizableException {

    public PersistManagerException(I18NCode code) {
        super(code);
    }

    /**
     * Only a LocalizableException can be chained as the cause here.
     */
    public PersistManagerException(I18NCode code, LocalizableException e) {
        super(code, e);
    }

    public PersistManagerException(I18NCode code, Object[] params) {
        super(code, params);
    }

    public PersistManagerException(I18NCode code, Object[] params, LocalizableException e) {
        super(code, params, e);
    }

}
