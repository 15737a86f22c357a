/*
 * Wraps the event management handler as an asynchronous service that logs under the TRACE category
 * and supplies its own default primary and secondary wait thresholds.
 */
package com.norbevia.ems;

import com.norbevia.jsmcommon.soap.service.AsyncServiceImpl;
import com.norbevia.pogo.pdk.MessageContext;

public class EventManagementAsyncService extends AsyncServiceImpl {

	public EventManagementAsyncService(EventManagementServiceHandler handler,
			MessageContext context) {
		super(handler, EventManagementCategory.TRACE, context);
	}

	protected int getDefaultPrimaryThreshold() {
		return calculateThreshold(7, "primary.wait.ems");
	}

	protected int getDefaultSecondaryThreshold() {
		return calculateThreshold(120, "secondary.wait.ems");
	}
}
