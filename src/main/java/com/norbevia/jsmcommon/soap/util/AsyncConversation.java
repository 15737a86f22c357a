package com.norbevia.jsmcommon.soap.util;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.api.SDSServiceException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.ports.ServiceAPI;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The asynchronous conversation of a run with the service that runs it: while the service answers
 * "working" it is asked to wait; a "complete" answer is released; a cancelled conversation is cancelled
 * at the service. The listeners hear of every answer and of the cancel.
 */
public class AsyncConversation implements Serializable
{
	static final long serialVersionUID = 70009003L;

	private final String m_id;
	/**
	 * Listeners run on a copy of this list (see listeners()), so a listener added during a
	 * callback does not disturb the loop in progress.
	 */
	private final List<AsyncConversationStatusListener> m_listeners = new ArrayList<AsyncConversationStatusListener>();
	/**
	 * Volatile because cancel() may be called from another thread while the loop waits on the
	 * service.
	 */
	private volatile boolean m_cancelled;

	/**
	 * @param id the id of the conversation (the event it runs), for the log
	 */
	public AsyncConversation(String id)
	{
		m_id = id;
	}

	public synchronized void addStatusListener(AsyncConversationStatusListener listener)
	{
		m_listeners.add(listener);
	}

	/**
	 * Cancels the conversation: a conversation in progress is cancelled at the service when its
	 * current request returns.
	 */
	public void cancel()
	{
		m_cancelled = true;
		// The listeners hear of the cancel at once; the service is told only when the loop next
		// checks the flag.
		for (AsyncConversationStatusListener listener : listeners())
		{
			listener.onConversationCancel();
		}
	}

	public boolean isCancelled()
	{
		return m_cancelled;
	}

	/**
	 * Carries on the conversation the reply started until it is over, and releases it at the service.
	 *
	 * @return the last reply of the service
	 */
	public AsynchReply doConversationWithRelease(ServiceAPI service, AsynchReply reply) throws LocalizableException
	{
		AsynchReply current = reply;
		try
		{
			// A null reply, or one without a status, ends the conversation, and that reply is
			// returned.
			while (current != null && current.getStatus() != null)
			{
				AsynchReplyStatusEnum status = current.getStatus();
				for (AsyncConversationStatusListener listener : listeners())
				{
					listener.updateConversationStatus(current, status);
				}
				// A conversationComplete reply is neither cancelled nor released; the cancel check
				// comes before the complete check, so a cancelled conversation is never released.
				if (AsynchReplyStatusEnum.conversationComplete.equals(status))
				{
					break;
				}
				if (m_cancelled)
				{
					SDSLogger.getLogger(JSMCommonCategory.TRACE).debug("Conversation " + m_id + " cancelled at " + service.getPortName()); //$NON-NLS-1$ //$NON-NLS-2$
					service.cancel(current.getPrimaryRequest());
					break;
				}
				if (AsynchReplyStatusEnum.complete.equals(status))
				{
					service.release(current.getPrimaryRequest());
					break;
				}
				// Waits with no parameters or options; the new reply is checked on the next pass.
				current = service.wait(current.getPrimaryRequest(), new ParameterValue[0], new Option[0]);
			}
		}
		catch (EMFSecurityException e)
		{
			// Security failures reach the caller as a service fault carrying the original message.
			throw new SDSServiceException(I18NCode.GEN_3RD_PARTY_FAULT, new Object[] { e.getMessage() }, e);
		}
		return current;
	}

	/**
	 * Copied under the lock so that callbacks run without holding it.
	 */
	private synchronized List<AsyncConversationStatusListener> listeners()
	{
		return new ArrayList<AsyncConversationStatusListener>(m_listeners);
	}
}
