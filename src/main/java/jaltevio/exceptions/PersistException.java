package jaltevio.exceptions;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Abstract, so only subclass instances can be thrown, and one catch of this type covers all of
 * them. Constructors pass their arguments unchanged to NCException.
 */
abstract public class PersistException extends NCException
{
    /**
     * The constructor with just an I18NCode.
     */
    public PersistException(I18NCode code)
    {
        super(code);
    }

    /**
     * The constructor with a contained exception.
     */
    public PersistException(I18NCode code, LocalizableException nested)
    {
        super(code, nested);
    }

    /**
     * The constructor with a set of substitution parameters.
     */
    public PersistException(I18NCode code, Object[] subst)
    {
        super(code, subst);
    }

    /**
     * The constructor with a set of substitution parameters and a contained exception.
     */
    public PersistException(I18NCode code, Object[] subst, LocalizableException nested)
    {
        super(code, subst, nested);
    }
}
