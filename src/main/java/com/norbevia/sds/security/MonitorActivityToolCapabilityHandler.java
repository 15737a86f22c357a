/*
 * Checks whether the requester's header carries the canUseMonitorActivityTool capability and
 * records the answer on the process context, where the event security handlers read it to skip
 * per-event checks. When constructed with faultOnFail, a missing capability also aborts with a
 * privilege fault.
 */
package com.norbevia.sds.security;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

public class MonitorActivityToolCapabilityHandler implements ProcessHandler {

	/**
	 * When false, a missing capability is only recorded and the request continues.
	 */
	private boolean m_faultOnFail;
	
	public MonitorActivityToolCapabilityHandler(boolean faultOnFail) {
		super();
		m_faultOnFail = faultOnFail;
	}

	public void invoke ( ProcessContext context ) throws ProcessHandlerException {
		try {
			BiBusHeader header = context.getBiBusHeader();
	        boolean found = AuthenticatorFactory.getInstance().hasCapability(header, UserCapabilityEnum.canUseMonitorActivityTool);
	        // The flag is stored before any fault is thrown, so the context reflects the result
	        // either way.
	        context.setCanUseMonitorActivityToolCapability(found);
	        if (! found){
		    	if (m_faultOnFail){
                    SDSLogger.getLogger(EventManagementCategory.TRACE).debug("MonitorActivityToolCapabilityHandler.invoke(): Current user does not have the canUseMonitorActivityTool capablity.  User request has failed authentication.");
        			throw new ProcessHandlerException(I18NCode.SEC_NO_PRIVELEDGES);
		    	}
	        }
		} catch (SDKClientException e) {
            // Lookup failures become IO_CM_COMMS_ERROR; the SDK and service exceptions keep the
            // original as the cause, while the security exception does not.
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug("MonitorActivityToolCapabilityHandler.invoke(): SDKClient Exception retrieving current session information for the user.");
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR,e);
		} catch (EMFSecurityException e) {
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug("MonitorActivityToolCapabilityHandler.invoke(): Service Exception retrieving cached binding port.");
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR);
		} catch (ProcessHandlerException e) {
			// The privilege fault raised above is passed through unchanged instead of being mapped
			// to a communication error.
			throw e;
		} catch (SDSServiceException e) {
            SDSLogger.getLogger(EventManagementCategory.TRACE).debug("MonitorActivityToolCapabilityHandler.invoke(): Service Exception retrieving current session information for the user.");
			throw new ProcessHandlerException(I18NCode.IO_CM_COMMS_ERROR,e);
		}
	}
	
}
