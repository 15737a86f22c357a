/*
 * Fills the schedule adapter object in the process context from the recipient object in the same
 * context, the reverse of the build step, using RecipientConverter.updateAdapter. A converter
 * failure is logged at trace level and rethrown as a ProcessHandlerException; it uses the
 * recipient-create error code.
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
 * {@link ProcessHandler} that takes a DL object, gets its schedule adapter
 * equivalent (of API type {@link Recipient}) and stores it in the <code>ProcessContext</code>
 */
public class RecipientDescribeHandler implements ProcessHandler {
    /**
     * Shared instance, reachable only through getInstance because the constructor is private.
     */
    private static final RecipientDescribeHandler instance = new RecipientDescribeHandler();
    private RecipientDescribeHandler() {}
    public static RecipientDescribeHandler getInstance() {
        return instance;
    }

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		try {
			IConverter converter = new RecipientConverter();
			// A recipient must already be in the context. The converter's result is not stored,
			// and the context itself is left unchanged.
			converter.updateAdapter(context.getRecipient(), context.getScheduleAdapter());
		} catch (ConverterException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.RCPT_CREATE_ERROR);
			throw new ProcessHandlerException(I18NCode.RCPT_CREATE_ERROR, ex);
		}
	}


}
