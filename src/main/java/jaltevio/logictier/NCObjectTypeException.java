package jaltevio.logictier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.NCException;

/**
 * This class is the superclass of all exceptions in the category of object type exceptions.
 */
public class NCObjectTypeException extends NCException
{
    // For object serialization
    static final long serialVersionUID = 70009003L;

    /**
     * Creates a new NCObjectTypeException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     */
    public NCObjectTypeException (I18NCode code)
    {
        // All four constructors only pass their arguments to NCException. This class adds no
        // state; it lets callers catch object type failures as one category.
        super( code);
    }

    /**
     * Creates a new NCObjectTypeException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param nested a LocalizableException
     */
    public NCObjectTypeException( I18NCode code, LocalizableException nested)
    {
        super( code, nested);
    }

    /**
     * Creates a new NCObjectTypeException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param messageArguments messageArguments Object[] which could be null and is used in subsequent 
     * classes as the argument list.
     */
    public NCObjectTypeException( I18NCode code, Object[] messageArguments)
    {
        // messageArguments goes to NCException unchanged, so its length must match the
        // placeholders of the message for code.
        super( code, messageArguments);
    }

    /**
     * Creates a new NCObjectTypeException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param messageArguments Object[] which could be null and is used in subsequent 
     * classes as the argument list.
     * @param nested a LocalizableException
     */
    public NCObjectTypeException( I18NCode code, Object[] messageArguments, LocalizableException nested)
    {
        // The nested exception is kept with the new one, so the underlying cause stays attached to
        // the object type failure.
        super( code, messageArguments, nested);
    }
}
