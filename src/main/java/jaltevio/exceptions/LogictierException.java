package jaltevio.exceptions;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Error type for the logic tier. Every constructor passes its arguments unchanged to NCException,
 * so codes, substitution values and nesting behave exactly as there.
 */
public class LogictierException extends NCException
{
    //The constructor with just an I18NCode.
    public LogictierException(I18NCode code)
    {
        super(code);
    }

    //The constructor with a contained exception.
    public LogictierException(I18NCode code, LocalizableException nested)
    {
        super(code,nested);
    }

    //The constructor with just substitution parameters.
    public LogictierException(I18NCode code, Object[] subst)
    {
        super(code, subst);
    }

    //The constructor with a substitution parameters and a contained exception.
    public LogictierException(I18NCode code, Object[] subst, LocalizableException nested)
    {
        super (code, subst, nested);
    }
}
