package jaltevio.logictier.agent;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.NCException;

/**
 * This class is the superclass of all exceptions in the category of agent exceptions.
 */
public class AgentException extends NCException
{
    // For object serialization
    static final long serialVersionUID = 70009003L;

    /**
     * Creates a new AgentException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     */
    public AgentException( I18NCode code)
    {
        // All constructors only pass their arguments to NCException. This type exists so agent
        // failures can be caught as one category.
        super( code);
    }

    /**
     * Creates a new AgentException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param nested a LocalizableException
     */
    public AgentException( I18NCode code, LocalizableException nested)
    {
        super( code, nested);
    }

    /**
     * Creates a new AgentException with the messageArguments for the string.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param messageArguments Object[] which could be null and is used in subsequent 
     * classes as the argument list.
     */
    public AgentException( I18NCode code, Object[] messageArguments)
    {
        // messageArguments goes to NCException unchanged and supplies the values for the message
        // of code.
        super( code, messageArguments);
    }

    /**
     * Creates a new AgentException.
     *
     * @param code an I18NCode that should correspond to a constant in I18NErrorMessages
     * @param messageArguments Object[] which could be null and is used in subsequent 
     * classes as the argument list.
     * @param nested a LocalizableException
     */
    public AgentException( I18NCode code, Object[] messageArguments, LocalizableException nested)
    {
        // The nested exception stays attached, so the original cause is still available to whoever
        // catches this one.
        super( code, messageArguments, nested);
    }
}
