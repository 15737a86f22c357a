package com.norbevia.jsmcommon.soap.service;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.jsmcommon.logging.SDSCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.soap.util.XMLHelper;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.impl.AsyncContextImpl;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.axis.Constants;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Runs the requests of a handler as asynchronous conversations of the bus.
 * <p>
 * A request outside a conversation starts one: the handler runs it in a worker thread; if it has not
 * finished within the primary threshold, the reply is "working" and the client waits ("wait") in the
 * conversation, up to the secondary threshold per wait, until the response is ready. A response whose
 * reply is "complete" keeps the conversation for the requests that follow (e.g. pages, release); a
 * reply "conversationComplete", a fault, a "cancel" or a "release" ends it. The conversation is the
 * id in the bus header's tracking/conversationContext/id, which every response of a conversation carries;
 * its AsyncContext (the object the service keeps, getContextObj) is the same for all its requests.
 * A conversation left alone for 30 minutes, or ended by a fault or a cancel, is abandoned (abandonImpl).
 */
public abstract class AsyncServiceImpl implements AsyncService
{
	/** the result of a reply (unqualified, as the bus encodes parts) */
	public static final QName RESULT = new QName("result"); //$NON-NLS-1$
	/** the details of a reply */
	public static final QName DETAILS = new QName("details"); //$NON-NLS-1$
	/** xsi:type of the details items */
	public static final QName ASYNC_DETAIL = new QName("asynchDetail", BIBusEnvelope.NS_BUS); //$NON-NLS-1$
	/** xsi:type of the detail with the event id */
	public static final QName ASYNC_DETAIL_EVENT_ID = new QName("asynchDetailEventID", BIBusEnvelope.NS_BUS); //$NON-NLS-1$

	/**
	 * Secondary requests this service answers itself. Any other operation is run by the handler as
	 * work of a conversation, and so is a "wait" that finds no conversation or no work.
	 */
	private static final String WAIT = "wait"; //$NON-NLS-1$
	private static final String CANCEL = "cancel"; //$NON-NLS-1$
	private static final String RELEASE = "release"; //$NON-NLS-1$

	/**
	 * Reply statuses read from result/status. Any other non-null status (e.g. "complete") keeps
	 * the conversation.
	 */
	private static final String WORKING = "working"; //$NON-NLS-1$
	private static final String CONVERSATION_COMPLETE = "conversationComplete"; //$NON-NLS-1$

	/**
	 * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000, compared with differences of
	 * System.currentTimeMillis.
	 */
	private static final long ABANDON_LIMIT = 30 * 60 * 1000L;

	/** the conversations in progress, by id */
	private static final Map<String, Conversation> s_conversations = new HashMap<String, Conversation>();

	/**
	 * One pool shared by all services, with a thread per concurrent request and idle threads
	 * reused. The threads are daemons, so running work does not keep the JVM alive.
	 */
	private static final ExecutorService s_workers = Executors.newCachedThreadPool(new ThreadFactory()
	{
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "AsyncServiceWorker"); //$NON-NLS-1$
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Compared by identity in findConversation: a conversation answers only the handler whose
	 * service started it.
	 */
	private final Handler m_handler;
	private final SDSCategory m_category;

	/**
	 * @param handler  the handler that runs the requests
	 * @param category the category of the trace
	 * @param context  the request this service was made for (the one invoke is given)
	 */
	protected AsyncServiceImpl(Handler handler, SDSCategory category, MessageContext context)
	{
		m_handler = handler;
		m_category = category;
	}

	/**
	 * @return the seconds a request is waited for before the reply is "working"
	 */
	protected abstract int getDefaultPrimaryThreshold();

	/**
	 * @return the seconds a "wait" request is waited for before the reply is "working" again
	 */
	protected abstract int getDefaultSecondaryThreshold();

	/**
	 * @return the seconds of the setting of the given name, the default if it has no (valid) value
	 */
	protected int calculateThreshold(int defaultSeconds, String propertyName)
	{
		// A negative setting falls back to the default. Zero is kept, and a zero threshold replies
		// "working" at once unless the work is already done.
		int seconds = CRNProperties.getProperty(propertyName, defaultSeconds);
		return seconds < 0 ? defaultSeconds : seconds;
	}

	public void invoke(MessageContext mc) throws PogoException
	{
		// Expiry is checked on each request only; with no requests, conversations stay registered.
		abandonLeftConversations();

		BIBusEnvelope request = (BIBusEnvelope) mc.getProperty(AxisServiceHandler.REQUEST_ENVELOPE);
		String operation = BiBusUtilities.getOperation(request);
		// null for a request without an id, or whose id is unknown, already ended, or started by
		// another handler.
		Conversation conversation = findConversation(request);
		trace("invoke " + operation + " in conversation " + (conversation == null ? null : conversation.m_asyncContext.getConversationID())); //$NON-NLS-1$ //$NON-NLS-2$

		// Only a wait with work running or undelivered waits here. A wait with neither falls to
		// the last branch and runs as a new request.
		if (conversation != null && WAIT.equals(operation) && conversation.hasWork())
		{
			waitForWork(conversation, mc, getDefaultSecondaryThreshold(), false);
		}
		else if (CANCEL.equals(operation) || RELEASE.equals(operation))
		{
			// Cancel and release run on the caller's thread. Without a conversation they get a
			// fresh context, so the handler always finds one under ASYNC_CONTEXT.
			AsyncContext asyncContext = conversation == null ? new AsyncContextImpl(UUID.randomUUID().toString()) : conversation.m_asyncContext;
			mc.setProperty(AxisServiceHandler.ASYNC_CONTEXT, asyncContext);
			m_handler.invoke(mc);
			if (conversation != null)
			{
				// Cancel always abandons. Release abandons only if work is still running or
				// undelivered; otherwise the conversation just ends.
				end(conversation, CANCEL.equals(operation) || conversation.hasWork());
			}
		}
		else
		{
			// A follow-up request (e.g. the next page) reuses the conversation and its
			// AsyncContext, and its work replaces m_work.
			if (conversation == null)
			{
				conversation = new Conversation(new AsyncContextImpl(UUID.randomUUID().toString()), this);
				// Registered before the work starts, so the id a "working" reply carries is
				// already known when the wait arrives.
				synchronized (s_conversations)
				{
					s_conversations.put(conversation.m_asyncContext.getConversationID(), conversation);
				}
			}
			startWork(conversation, mc);
			// A response ready within the primary threshold is delivered directly; otherwise the
			// reply is "working" with the id.
			waitForWork(conversation, mc, getDefaultPrimaryThreshold(), true);
		}
	}

	/**
	 * Replies "working" to the request of the MessageContext.
	 */
	public void workingImpl(MessageContext mc, AsyncContext ac)
	{
		replyWorking(mc);
	}

	/**
	 * Replies "working" to a wait request of the MessageContext.
	 */
	public void stillWorkingImpl(MessageContext mc, AsyncContext ac)
	{
		replyWorking(mc);
	}

	/**
	 * The conversation is abandoned: whatever it keeps may be released. Nothing by default.
	 */
	public void abandonImpl(AsyncContext ac)
	{
	}

	private void trace(String message)
	{
		SDSLogger.getLogger(m_category).debug(getClass().getName() + ": " + message); //$NON-NLS-1$
	}

	/**
	 * @return the conversation the request's bus header names, null if it names none this handler knows
	 */
	private Conversation findConversation(BIBusEnvelope request)
	{
		BiBusHeader header = BiBusUtilities.retrieveHeader(request);
		String id = header == null || header.getTracking() == null || header.getTracking().getConversationContext() == null ? null
			: header.getTracking().getConversationContext().getId();
		if (id == null)
		{
			return null;
		}
		synchronized (s_conversations)
		{
			Conversation conversation = s_conversations.get(id);
			return conversation != null && conversation.m_owner.m_handler == m_handler ? conversation : null;
		}
	}

	/**
	 * Runs the request of the MessageContext in a worker, in the conversation.
	 */
	private void startWork(Conversation conversation, MessageContext mc)
	{
		// The worker gets its own MessageContext with only the envelope, locale and conversation.
		// A later wait request may be the one that delivers its response, so the work never writes
		// into mc.
		final MessageContext work = new MessageContext();
		work.setProperty(AxisServiceHandler.REQUEST_ENVELOPE, mc.getProperty(AxisServiceHandler.REQUEST_ENVELOPE));
		work.setProperty("locale", mc.getProperty("locale")); //$NON-NLS-1$ //$NON-NLS-2$
		work.setProperty(AxisServiceHandler.ASYNC_CONTEXT, conversation.m_asyncContext);
		Future<MessageContext> future = s_workers.submit(new Callable<MessageContext>()
		{
			public MessageContext call() throws PogoException
			{
				m_handler.invoke(work);
				return work;
			}
		});
		// m_work and the last use are read and written under the conversation's lock (hasWork,
		// waitForWork, deliver).
		synchronized (conversation)
		{
			conversation.m_work = future;
			conversation.touch();
		}
	}

	/**
	 * Waits for the work of the conversation: its response, once ready, answers the request; if it is
	 * not ready in time, the reply is "working".
	 */
	private void waitForWork(Conversation conversation, MessageContext mc, int seconds, boolean primary) throws PogoException
	{
		Future<MessageContext> work;
		synchronized (conversation)
		{
			// The future is taken under the lock, but the wait happens outside it, so hasWork and
			// touch are not blocked meanwhile.
			work = conversation.m_work;
			conversation.touch();
		}
		MessageContext done;
		try
		{
			// A timeout leaves the work running and in m_work for the next wait.
			done = work.get(seconds, TimeUnit.SECONDS);
		}
		catch (TimeoutException e)
		{
			// The id is added after either reply, so an overriding reply carries it too if it sets
			// a response envelope.
			if (primary)
			{
				workingImpl(mc, conversation.m_asyncContext);
			}
			else
			{
				stillWorkingImpl(mc, conversation.m_asyncContext);
			}
			addConversationID(mc, conversation);
			return;
		}
		catch (InterruptedException e)
		{
			// Keeps the interrupt flag. The conversation stays registered with its work.
			Thread.currentThread().interrupt();
			throw new PogoException("Interrupted while waiting for the request.", e); //$NON-NLS-1$
		}
		catch (ExecutionException e)
		{
			// A handler that threw ends the conversation with abandonImpl. A PogoException passes
			// through unchanged; any other cause is wrapped with its text.
			end(conversation, true);
			Throwable cause = e.getCause();
			throw cause instanceof PogoException ? (PogoException) cause : new PogoException(String.valueOf(cause), cause);
		}
		deliver(conversation, done, mc);
	}

	/**
	 * Answers the request with the response of the work, and ends or keeps the conversation by its reply.
	 */
	private void deliver(Conversation conversation, MessageContext done, MessageContext mc)
	{
		String responseName = done.getResponseName();
		// setResponse stores the envelope under responseName + ".envelope", e.g.
		// "response.envelope".
		BIBusEnvelope response = responseName == null ? null : (BIBusEnvelope) done.getProperty(responseName + ".envelope"); //$NON-NLS-1$
		if (done.getFault() != null)
		{
			mc.setFault(done.getFault());
		}
		if (responseName != null)
		{
			mc.setResponseName(responseName);
			// The four properties setResponse writes; copying them all hands the whole response to
			// mc.
			String[] properties = { ".envelope", ".status_code", ".status_msg", ".headers" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (int i = 0; i < properties.length; i++)
			{
				mc.setProperty(responseName + properties[i], done.getProperty(responseName + properties[i]));
			}
		}

		String status = null;
		if (response != null)
		{
			// "//" finds the first result/status anywhere in the body, e.g. <result><status>
			// complete </status></result> gives "complete".
			Node statusNode = response.getBody().selectSingleNode("//" + RESULT.getName() + "/status"); //$NON-NLS-1$ //$NON-NLS-2$
			status = statusNode == null ? null : statusNode.getText().trim();
		}
		// A fault, a missing envelope or a SOAP fault abandons the conversation.
		if (done.getFault() != null || response == null || response.getFaultString() != null)
		{
			end(conversation, true);
		}
		else if (status == null || CONVERSATION_COMPLETE.equals(status))
		{
			end(conversation, false);
		}
		else
		{
			// With no work left, the next request of this conversation starts new work instead of
			// waiting.
			synchronized (conversation)
			{
				conversation.m_work = null;
				conversation.touch();
			}
			addConversationID(mc, conversation);
		}
	}

	/**
	 * Ends the conversation.
	 *
	 * @param abandon true if what the conversation keeps is given up (abandonImpl)
	 */
	private static void end(Conversation conversation, boolean abandon)
	{
		// Removing an id already gone does nothing.
		synchronized (s_conversations)
		{
			s_conversations.remove(conversation.m_asyncContext.getConversationID());
		}
		if (abandon)
		{
			// Runs on the service that started the conversation, outside the map's lock.
			conversation.m_owner.abandonImpl(conversation.m_asyncContext);
		}
	}

	/**
	 * Abandons the conversations nobody asked about for longer than the limit.
	 */
	private static void abandonLeftConversations()
	{
		// Collected under the lock and ended after it, since end takes the lock again and
		// abandonImpl should not run while the map is held.
		List<Conversation> left = new ArrayList<Conversation>();
		long now = System.currentTimeMillis();
		synchronized (s_conversations)
		{
			for (Iterator<Conversation> it = s_conversations.values().iterator(); it.hasNext();)
			{
				Conversation conversation = it.next();
				// The last use is touched when work starts, is waited for or is delivered. Work
				// running for over 30 minutes with no wait in that time is abandoned too.
				if (now - conversation.lastUse() > ABANDON_LIMIT)
				{
					left.add(conversation);
				}
			}
		}
		for (Conversation conversation : left)
		{
			end(conversation, true);
		}
	}

	/**
	 * Puts the id of the conversation into the response's bus header (tracking/conversationContext/id).
	 */
	private static void addConversationID(MessageContext mc, Conversation conversation)
	{
		// With no response envelope there is nothing to tag.
		BIBusEnvelope response = mc.getResponseName() == null ? null : (BIBusEnvelope) mc.getProperty(mc.getResponseName() + ".envelope"); //$NON-NLS-1$
		if (response == null)
		{
			return;
		}
		Element tracking = response.getTracking();
		// An existing conversationContext/id, e.g. copied from the request header, is overwritten
		// rather than duplicated.
		Element context = tracking.element("conversationContext"); //$NON-NLS-1$
		if (context == null)
		{
			context = tracking.addElement("conversationContext"); //$NON-NLS-1$
			context.addAttribute(XMLHelper.XSI_TYPE, "bus:conversationContext"); //$NON-NLS-1$
		}
		Element id = context.element("id"); //$NON-NLS-1$
		if (id == null)
		{
			id = context.addElement("id"); //$NON-NLS-1$
		}
		id.setText(conversation.m_asyncContext.getConversationID());
	}

	/**
	 * Answers the request of the MessageContext with a reply "working", whose secondary requests are
	 * "wait" and "cancel".
	 */
	private static void replyWorking(MessageContext mc)
	{
		BIBusEnvelope request = (BIBusEnvelope) mc.getProperty(AxisServiceHandler.REQUEST_ENVELOPE);
		BIBusEnvelope response = new BIBusEnvelope();
		// The "working" reply carries the request's header (without CAMProtect), into which the
		// conversation id is later set.
		AxisServiceHandler.copyHeader(request, response.getHeader());

		Iterator<?> operations = request.getBody().elementIterator();
		Element operation = operations.hasNext() ? (Element) operations.next() : null;
		// Named after the request's first body element, e.g. "query" gives "queryResponse" in its
		// namespace. An empty body gives bus:response.
		QName name = operation == null ? new QName("response", BIBusEnvelope.NS_BUS) //$NON-NLS-1$
			: new QName(operation.getName() + "Response", operation.getNamespace()); //$NON-NLS-1$
		Element wrapper = response.getBody().addElement(name);
		wrapper.addAttribute(new QName("encodingStyle", BIBusEnvelope.NS_SOAP_ENV), Constants.URI_SOAP11_ENC); //$NON-NLS-1$

		Element result = wrapper.addElement(RESULT.getName());
		result.addAttribute(XMLHelper.XSI_TYPE, "bus:asynchReply"); //$NON-NLS-1$
		Element status = result.addElement("status"); //$NON-NLS-1$
		status.addAttribute(XMLHelper.XSI_TYPE, "bus:asynchReplyStatusEnum"); //$NON-NLS-1$
		status.setText(WORKING);
		result.addElement("primaryRequest").addAttribute(XMLHelper.XSI_TYPE, "bus:asynchRequest"); //$NON-NLS-1$ //$NON-NLS-2$
		Element secondary = result.addElement("secondaryRequests"); //$NON-NLS-1$
		secondary.addAttribute(XMLHelper.XSI_TYPE, BIBusEnvelope.SOAP_ENC_ARRAY);
		// The array size [2] must match the items of requests below.
		secondary.addAttribute(BIBusEnvelope.SOAP_ENC_ARRAYTYPE, "bus:asynchSecondaryRequest[2]"); //$NON-NLS-1$
		String[] requests = { WAIT, CANCEL };
		for (int i = 0; i < requests.length; i++)
		{
			Element item = secondary.addElement("item"); //$NON-NLS-1$
			item.addAttribute(XMLHelper.XSI_TYPE, "bus:asynchSecondaryRequest"); //$NON-NLS-1$
			Element requestName = item.addElement("name"); //$NON-NLS-1$
			requestName.addAttribute(XMLHelper.XSI_TYPE, BIBusEnvelope.XSD_STRING);
			requestName.setText(requests[i]);
		}
		AxisServiceHandler.setResponse(mc, response);
	}

	/**
	 * A conversation: its context, the work in progress and when it was last asked about.
	 */
	private static final class Conversation
	{
		/**
		 * The same object for every request of the conversation, holding getContextObj.
		 */
		final AsyncContext m_asyncContext;
		/** the service that started the conversation (it is told when the conversation is abandoned) */
		final AsyncServiceImpl m_owner;
		/**
		 * null when no work runs and no response waits to be delivered.
		 */
		Future<MessageContext> m_work;
		private long m_lastUse = System.currentTimeMillis();

		Conversation(AsyncContext asyncContext, AsyncServiceImpl owner)
		{
			m_asyncContext = asyncContext;
			m_owner = owner;
		}

		/**
		 * @return true if a request of the conversation runs or its response is still to be delivered
		 */
		synchronized boolean hasWork()
		{
			return m_work != null;
		}

		synchronized void touch()
		{
			m_lastUse = System.currentTimeMillis();
		}

		synchronized long lastUse()
		{
			return m_lastUse;
		}
	}
}
