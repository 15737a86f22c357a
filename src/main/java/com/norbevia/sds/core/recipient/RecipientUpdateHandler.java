/*
 * Applies the schedule adapter object from the process context to the recipient object update in
 * the same context, using RecipientConverter.updateNCObject. The update must already be in the
 * context, as RecipientRetrieveHandler puts it there. Failures are logged and rethrown with the
 * recipient-update error code.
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

/**
 * {@link ProcessHandler} that applies a schedule adapter object of API type
 * {@link Recipient} to the recipient object update held in the
 * <code>ProcessContext</code>.
 */
public class RecipientUpdateHandler implements ProcessHandler {

	/**
	 * Single shared instance with no per-call state.
	 */
	private static final RecipientUpdateHandler instance = new RecipientUpdateHandler();

	private RecipientUpdateHandler() {
	}

	public static RecipientUpdateHandler getInstance() {
		return instance;
	}

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		Object adapter = context.getScheduleAdapter();
		try {
			IConverter converter = new RecipientConverter();
			// The converter's result is not stored; only the update object already held in the
			// context is handed to it.
			converter.updateNCObject(adapter, context.getRecipientUpdate()); 
		} catch (ConverterException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.RCPT_UPDATE_ERROR);
			throw new ProcessHandlerException(I18NCode.RCPT_UPDATE_ERROR, ex);
		}
	}

}
