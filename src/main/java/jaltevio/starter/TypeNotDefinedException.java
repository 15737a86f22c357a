/*
 * Thrown by TypeRegistrar.getType when no type is registered under an identifier. Each constructor
 * forwards a localizable message code, optional parameters and an optional nested localizable
 * cause to the matching superclass constructor.
 */
package jaltevio.starter;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class TypeNotDefinedException extends LocalizableException {
	public TypeNotDefinedException(I18NCode code) {
		super(code);
	}
	public TypeNotDefinedException(final I18NCode code, final LocalizableException nested) {
		super(code, nested);
	}    
	public TypeNotDefinedException(final I18NCode code, final Object[] params) {
		super(code, params);
	}

	public TypeNotDefinedException(final I18NCode code, final Object[] params, final LocalizableException nested) {
		super(code, params, nested);
	}
	
}
