package jaltevio.logictier.message;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.NCException;

/**
 * <p>
 * This class represents encoding Exception conditions encountered in the Message package of the JalteVio middle tier
 * components.
 * </p>
 */

public class MessageException extends NCException {
    /** The Serial Version ID for this object. */
    static final long serialVersionUID = 70009003L;
    // CVS ID String
    public static final String _classId = "$Id: ServerServicesException.java,v 1.14 1999/12/21 17:38:54 devuser Exp $";

    /** <code>MessageException</code> simply creates an exception with the specified error code. */
    public MessageException(I18NCode errorCode) {
        // Each constructor only forwards to the matching NCException constructor. The error code
        // selects the localized message text.
        super(errorCode);
    }

    /**
     * <code>MessageException</code> simply creates an exception with the specified error code and wrapping the
     * specified localizable exception.
     */
    public MessageException(I18NCode errorCode, LocalizableException nested) {
        // The nested cause must be a LocalizableException, so other exceptions have to be wrapped
        // before they can be passed here.
        super(errorCode, nested);
    }

    /**
     * <code>MessageException</code> simply creates an exception with the specified error code and parameters merged
     * into the error msg.
     */
    public MessageException(I18NCode errorCode, Object[] parameters) {
        super(errorCode, parameters);
    }

    /**
     * <code>MessageException</code> simply creates an exception with the specified error code, parameters merged into
     * the error msg and wrapping the specified localizable exception.
     */
    public MessageException(I18NCode errorCode, Object[] parameters, LocalizableException nested) {
        super(errorCode, parameters, nested);
    }
} // end class MessageException
