/*
 * A localizable exception that adds nothing to NCException; each of its four constructors passes
 * the message code, optional substitution values and optional nested exception unchanged to the
 * superclass.
 */
package jaltevio.logictier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.exceptions.NCException;

public class NCObjectFactoryException extends NCException
{
static final long serialVersionUID = 70009003L;

    public NCObjectFactoryException(I18NCode code){
        super(code);
    }

    public NCObjectFactoryException(I18NCode code, LocalizableException nested){
        super(code,nested);
    }

    public NCObjectFactoryException(I18NCode code, Object[] subst){
        super(code, subst);
    }

    public NCObjectFactoryException(I18NCode code, Object[] subst, LocalizableException nested){
        super (code, subst, nested);
    }
}
