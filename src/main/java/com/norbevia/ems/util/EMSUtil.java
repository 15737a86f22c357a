/*
 * Narrows a collection of schedulables down to those whose task was set up under the caller's
 * account. The caller's account is resolved by running the request header through a user-account
 * security handler. Each schedulable's task is then loaded from the repository, and the credential
 * on the task's first message is compared by prefix against the account's search path. Entries
 * that don't match are removed from the passed collection in place, so the filtered result is the
 * caller's own collection.
 */
package com.norbevia.ems.util;

import com.norbevia.developer.schemas.bibus._3.Account;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;
import com.norbevia.sds.security.UserAccountSecurityHandler;

import java.util.Collection;
import java.util.Iterator;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.message.IMessageStruct;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.nc.NCSchedulable;
import jaltevio.services.RepositoryServicesImpl;

/**
 * list of miscellaneous utility methods that deal with scheduling environment.
 */
public class EMSUtil
{
	/**
	 * Filter the collection on the value of the agent's credential and the caller.
	 * @param m_header
	 * @param schedulables
	 * @throws ProcessHandlerException
	 */
	public void filterOnCaller(BiBusHeader m_header, Collection schedulables) throws ProcessHandlerException
	{
		//get the caller's id
		Account account = getCallerAccount(m_header);
		// The search path is the prefix every kept credential must begin with.
		String accountPath = account.getSearchPath().getValue();

		// An explicit iterator is used so entries can be dropped with iter.remove while walking;
		// removing through the collection itself would break the iteration.
		Iterator iter = schedulables.iterator();
		while (iter.hasNext())
		{
			NCSchedulable schedulable = (NCSchedulable) iter.next();
			NCObjectId taskId = schedulable.getTaskSchedule().getTaskId();
			IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
			// Stays null when the task lookup fails or the task has no messages, and a null
			// credential leads to the schedulable being removed below.
			String credential = null;
			try
			{
				ITask task = (ITask) pm.findNCObjectConsumerCopyByOid(taskId, NCObjectType.AGENT);
				Iterator msgIter = task.getMessages();
				// Only the first message's credential is checked; any later messages are ignored.
				if (msgIter.hasNext())
				{
					IMessageStruct msg = (IMessageStruct) msgIter.next();
					credential = msg.getCredential();
				}
			}
			catch (PersistManagerException ex)
			{
				// The failure is logged twice: the raw exception at INFO, then a localized warning
				// naming the task id.
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, ex);
				
				AuditProperties ap = AuditPropUtil.doProps(this.getClass(),"Warning");
				SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN, 
						I18NCode.MSG_FAILED_TO_RETRIEVE_A_TASK_OBJECT_FROM_RE, 
						new String[] {taskId.toString()}, 
						ap);
			}			
			//remove those that have nothing to do with the caller			
			if (credential == null || !credential.startsWith(accountPath))
			{
				// A failed lookup therefore also removes the entry rather than keeping it.
				iter.remove();
			}
		}
	}
	
	/**
	 * Get the caller's user account credential.
	 * 
	 * @return
	 */
	private Account getCallerAccount(BiBusHeader m_header) throws ProcessHandlerException
	{
		// The security handler reads the header from this context and stores the resolved account
		// back into it, so the header must be set before invoke.
		ProcessContext runningContext = new ProcessContext();		
		runningContext.setBiBusHeader(m_header);
		UserAccountSecurityHandler handler = new UserAccountSecurityHandler();
		handler.invoke(runningContext);
		return runningContext.getUserAccount();	
	}

}
