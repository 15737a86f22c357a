package jaltevio.exceptions;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Common base for this project's exceptions. It adds nothing to LocalizableException: the I18NCode
 * picks the message, and subst and nested are passed up as given.
 */
public class NCException extends LocalizableException
{
    /**
     * The constructor with just an I18NCode.
     */
    public NCException(I18NCode code)
    {
        super(code);
    }

    /**
     * The constructor with a contained exception.
     */
    public NCException(I18NCode code, LocalizableException nested)
    {
        super(code, nested);
    }

    /**
     * The constructor with a set of substitution parameters.
     */
    public NCException(I18NCode code, Object[] subst)
    {
        super(code, subst);
    }

    /**
     * The constructor with a set of substitution parameters and a contained exception.
     */
    public NCException(I18NCode code, Object[] subst, LocalizableException nested)
    {
        super(code, subst, nested);
    }
}
