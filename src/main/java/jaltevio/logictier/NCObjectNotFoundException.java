/*
 * A DTException subtype with no state of its own; each of its four constructors passes the message
 * code, optional substitution values and optional nested exception straight to DTException.
 */
package jaltevio.logictier;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

import jaltevio.datatier.DTException;

public class NCObjectNotFoundException extends DTException
{
static final long serialVersionUID = 70009003L;

    public NCObjectNotFoundException(I18NCode code){
        super(code);
    }

    public NCObjectNotFoundException(I18NCode code, LocalizableException nested){
        super(code,nested);
    }

    public NCObjectNotFoundException(I18NCode code, Object[] subst){
        super(code, subst);
    }

    public NCObjectNotFoundException(I18NCode code, Object[] subst, LocalizableException nested){
        super (code, subst, nested);
    }
}
