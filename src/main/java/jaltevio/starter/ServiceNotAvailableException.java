/*
 * Thrown by SingletonServiceProvider.getService when no service is stored under the requested
 * type. Each constructor passes a localizable message code, optional message parameters and an
 * optional nested localizable cause straight to the matching superclass constructor.
 */
package jaltevio.starter;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

public class ServiceNotAvailableException extends LocalizableException {
    public ServiceNotAvailableException(I18NCode code) {
	super(code);
    }
    public ServiceNotAvailableException(final I18NCode code, final LocalizableException nested) {
	super(code, nested);
    }    
    public ServiceNotAvailableException(final I18NCode code, final Object[] params) {
	super(code, params);
    }

    public ServiceNotAvailableException(final I18NCode code, final Object[] params, final LocalizableException nested) {
	super(code, params, nested);
    }
}
