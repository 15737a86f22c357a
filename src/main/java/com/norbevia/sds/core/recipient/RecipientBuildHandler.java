/*
 * Converts the schedule adapter object held in the process context into a recipient object with a
 * RecipientConverter and stores it back in the context for later handlers. A converter failure is
 * logged at trace level and rethrown as a ProcessHandlerException carrying the recipient-create
 * code.
 */
package com.norbevia.sds.core.recipient;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.api.converter.ConverterException;
import com.norbevia.sds.api.converter.IConverter;
import com.norbevia.sds.api.converter.recipient.RecipientConverter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.recipient.IRecipient;

/**
 * {@link ProcessHandler} that converts a schedule adapter object of API type 
 * {@link Recipient} to an internal representation ({@link IRecipient}) object 
 * and stores it in the <code>ProcessContext</code>.
 */
public class RecipientBuildHandler implements ProcessHandler {
    /**
     * One shared instance serves every call; the handler has no instance fields, so nothing
     * carries over between invocations.
     */
    private static final RecipientBuildHandler instance = new RecipientBuildHandler();
    private RecipientBuildHandler() {}
    public static RecipientBuildHandler getInstance() {
        return instance;
    }
    
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		Object adapterObject = context.getScheduleAdapter();

		IRecipient recipient = null;
		IConverter converter = null;
		
		try {
			converter = new RecipientConverter();
			recipient = (IRecipient)converter.createNCObject(adapterObject);

		} catch (ConverterException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.RCPT_CREATE_ERROR);
			throw new ProcessHandlerException(I18NCode.RCPT_CREATE_ERROR, ex);
		}

		// Reached only when conversion succeeded, so a failed build never leaves a recipient in
		// the context.
		context.setRecipient(recipient);
	}
}
