/*
 * Loads the stored recipient for a task from the datatier and puts the resulting object update
 * into the process context. The task comes from the task update already in the context, and the
 * recipient id comes from the recipient links of the task's messages. A malformed message or a
 * failed datatier lookup first triggers a repair of the task and its task schedule, then a
 * ProcessHandlerException is thrown.
 */
package com.norbevia.sds.core.recipient;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.DatatierRecovery;
import com.norbevia.sds.core.persist.ObjectPersist;
import com.norbevia.sds.core.persist.ObjectPersistException;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.util.Iterator;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.logictier.message.IRecipientLink;
import jaltevio.persist.INCObjectUpdate;

/**
 * Acquires an NCObjectUpdate from datatier for a ITask.
 */
public class RecipientRetrieveHandler implements ProcessHandler {
    /**
     * Public, so callers can reach it directly as well as through getInstance.
     */
    public static final RecipientRetrieveHandler instance = new RecipientRetrieveHandler();
    
    private RecipientRetrieveHandler () { }
    
    public static RecipientRetrieveHandler getInstance () {
        return instance;
    }
    
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		// Requires a task update in the context whose object is an ITask.
		ITask task = (ITask) context.getTaskUpdate().getObject();
		
		/* Each message must have exactly one recipient link; the recipient of the
		   last message is used. */
	    NCObjectId recipientId = getRecipientIdFromTask(task);

		//Obtain recipient
		INCObjectUpdate objUp = null;
		try {
		    objUp = ObjectPersist.getInstance().getNCObjectUpdate(NCObjectType.RECIPIENT, recipientId);
		} 
		catch (ObjectPersistException ex) {
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.INFO, ex);
			SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.RCPT_CREATE_ERROR);
	        DatatierRecovery.instance().repairTaskAndTaskSchedule(task.getNCObjectId());
			throw new ProcessHandlerException(I18NCode.RCPT_CREATE_ERROR, ex);
		}
		context.setRecipientUpdate(objUp);
	}
	
	/**
	 * Checks every message even though only the last id is kept, so one message with a wrong link
	 * count fails the whole task. Returns null when the task has no messages, and that null is
	 * then passed to the datatier lookup.
	 */
	private NCObjectId getRecipientIdFromTask (ITask task) throws ProcessHandlerException {
		// Obtain the message
		Iterator iter = task.getMessages();
		NCObjectId recipientId = null;
		IMessageStruct messageStruct;
		while (iter.hasNext()) { 							
			messageStruct = (IMessageStruct) iter.next();
			
			IRecipientLink[] rcptLinks = messageStruct.getRecipientLinks();
			if (rcptLinks == null || rcptLinks.length != 1) {
				SDSLogger.getLogger(EventManagementCategory.TRACE).log(SDSLevel.ERROR, I18NCode.MSG_THE_RECIPIENT_IS_NULL);
				// Recovery runs before the throw, so the task is already handed to repair when the
				// caller sees the exception.
				DatatierRecovery.instance().repairTaskAndTaskSchedule(task.getNCObjectId());
				throw new ProcessHandlerException(I18NCode.MSG_THE_RECIPIENT_IS_NULL);
			}
							
			recipientId = rcptLinks[0].getRecipientId();
		}
		
		return recipientId;
	}
}
