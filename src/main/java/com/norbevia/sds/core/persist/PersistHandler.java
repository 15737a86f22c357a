package com.norbevia.sds.core.persist;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

/**
 * PersistHandler is a process handler that runs a persist action with its
 * persist info, such as storing a new object, deleting an object or fetching
 * feather weights.
 * 
 * See IPersistAction, IPersistInfo.
 */
public class PersistHandler implements ProcessHandler {

	/**
	 * The action and info are fixed at construction, so the handler repeats the same operation on
	 * each invoke.
	 */
	private IPersistAction m_persistAction;
	private IPersistInfo m_persistInfo;

	public PersistHandler(IPersistAction action, IPersistInfo info) {
		m_persistAction = action;
		m_persistInfo = info;
	}

	public void invoke(ProcessContext context) throws ProcessHandlerException {
		try {
			m_persistAction.execute(context, m_persistInfo);
		} catch (ObjectPersistException ex) {
			// Logged at INFO with the full exception, then at ERROR with the store-failure code.
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.SCHDR_STORE_FAILURE);
			// Only ObjectPersistException is wrapped, and it is kept as the cause. Other
			// ProcessHandlerExceptions pass through unchanged.
			throw new ProcessHandlerException(I18NCode.SCHDR_STORE_FAILURE, ex);
		}
	}

}
