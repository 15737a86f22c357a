package com.norbevia.jsmcommon.soap.client;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * The attachments of a SOAP message could not be read.
 */
public class AttachmentException extends LocalizableException
{
	static final long serialVersionUID = 70009003L;

	public AttachmentException(Throwable cause)
	{
		// Reported with the generic third-party fault code, with the cause's message as its
		// parameter.
		super(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { cause.getMessage() }, cause);
	}
}
