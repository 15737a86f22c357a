/*
 * Signals a failure to publish or delete a published GUID, as caught by the two GUID handlers.
 * Being a ProcessHandlerException, it fits handler signatures, and each constructor forwards its
 * code, optional parameters and nested exception to the parent.
 */
package com.norbevia.sds.core.persist;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.sds.handler.ProcessHandlerException;

public class PublishedGuidException extends ProcessHandlerException {

	public PublishedGuidException(I18NCode code) {
		super(code);
	}

	public PublishedGuidException(I18NCode code, LocalizableException nested) {
		super(code, nested);
	}

	public PublishedGuidException(I18NCode code, Object[] params) {
		super(code, params);
	}

	public PublishedGuidException(I18NCode code, Object[] params, LocalizableException nested) {
		super(code, params, nested);
	}

}
