package com.norbevia.jsmcommon.soap.service;

import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.impl.AsyncContextImpl;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;
import com.norbevia.pogo.pdk.SOAPException;

import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.mail.internet.InternetHeaders;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.ConfigurationException;
import org.apache.axis.Message;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.server.AxisServer;
import org.dom4j.Element;

/**
 * Runs a request of the dispatcher through the Axis engine of the service: the request envelope
 * (MessageContext property "request.envelope") goes to the Axis service (deployed by the WSDD the
 * configuration names), whose response goes back as "response.envelope", with the request's header.
 * <p>
 * During the call, the Axis MessageContext has the properties "dom4j.request.document" (the request
 * as a dom4j document) and the ServiceContext the service implementation reads (ServiceImplBase).
 */
public class AxisServiceHandler implements IHandler
{
	/** property of the Axis MessageContext: the ServiceContext */
	static final String SERVICE_CONTEXT = "jsm.serviceContext"; //$NON-NLS-1$
	/** property of the dispatcher's MessageContext: the AsyncContext of the conversation (AsyncServiceImpl) */
	static final String ASYNC_CONTEXT = "jsm.asyncContext"; //$NON-NLS-1$

	/**
	 * Properties of the dispatcher's MessageContext. A response is RESPONSE_NAME plus ".envelope",
	 * ".status_code", ".status_msg" and ".headers".
	 */
	static final String REQUEST_ENVELOPE = "request.envelope"; //$NON-NLS-1$
	static final String RESPONSE_NAME = "response"; //$NON-NLS-1$

	private static final String WSDD_FILE = "wsdd.file"; //$NON-NLS-1$
	private static final String SERVICE_NAME = "service.name"; //$NON-NLS-1$
	private static final String REQUEST_DOCUMENT = "dom4j.request.document"; //$NON-NLS-1$

	/**
	 * Local names in the bus header; CAMProtect is dropped when the header is copied into a
	 * response.
	 */
	private static final String BIBUS_HEADER = "biBusHeader"; //$NON-NLS-1$
	private static final String CAM = "CAM"; //$NON-NLS-1$
	private static final String CAM_PROTECT = "CAMProtect"; //$NON-NLS-1$

	/** the Axis engines, by WSDD */
	private static final Map<String, AxisServer> s_servers = new HashMap<String, AxisServer>();

	private final IServiceConfiguration m_configuration;
	private final MessageContext m_context;
	/**
	 * true by default: the request joins the conversation whose context is under ASYNC_CONTEXT.
	 */
	private boolean m_async = true;

	private BIBusEnvelope m_request;
	private AxisServer m_server;
	private org.apache.axis.MessageContext m_axisContext;

	private AxisServiceHandler(IServiceConfiguration configuration, MessageContext context)
	{
		m_configuration = configuration;
		m_context = context;
	}

	/**
	 * @return the handler of the request the MessageContext holds, for the service the configuration describes
	 */
	public static IHandler getHandler(IServiceConfiguration configuration, MessageContext context) throws PogoException
	{
		// A new handler per request, since prepare fills per-request fields.
		return new AxisServiceHandler(configuration, context);
	}

	/**
	 * @param async false if the request runs outside the asynchronous conversation the MessageContext
	 *              may name: it gets a conversation of its own
	 */
	public void setAsAsync(boolean async)
	{
		m_async = async;
	}

	public void prepare() throws PogoException
	{
		// prepare must run before execute, which uses m_request, m_server and m_axisContext.
		m_request = (BIBusEnvelope) m_context.getProperty(REQUEST_ENVELOPE);
		if (m_request == null)
		{
			throw new PogoException("The request has no SOAP envelope."); //$NON-NLS-1$
		}
		m_server = getServer((String) m_configuration.getProperty(WSDD_FILE));

		m_axisContext = new org.apache.axis.MessageContext(m_server);
		// Axis parses a string copy of the envelope; the dom4j document goes along as a property.
		m_axisContext.setRequestMessage(new Message(m_request.toString()));
		// Responses are serialized without multi-ref href elements.
		m_axisContext.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
		m_axisContext.setProperty(REQUEST_DOCUMENT, m_request.getAsDocument());

		// A request outside async, or without a context, gets one with a random UUID, so
		// getAsyncContext is never null.
		AsyncContext asyncContext = m_async ? (AsyncContext) m_context.getProperty(ASYNC_CONTEXT) : null;
		if (asyncContext == null)
		{
			asyncContext = new AsyncContextImpl(UUID.randomUUID().toString());
		}
		m_axisContext.setProperty(SERVICE_CONTEXT, new ServiceContext(m_context, asyncContext));

		try
		{
			SOAPService service = null;
			// The service is chosen by the namespace of the first body element. If none is mapped,
			// or the body is empty, "service.name" is used.
			Iterator<?> operations = m_request.getBody().elementIterator();
			if (operations.hasNext())
			{
				service = m_server.getConfig().getServiceByNamespaceURI(((Element) operations.next()).getNamespaceURI());
			}
			if (service != null)
			{
				m_axisContext.setService(service);
			}
			else
			{
				m_axisContext.setTargetService((String) m_configuration.getProperty(SERVICE_NAME));
			}
		}
		catch (ConfigurationException e)
		{
			throw new PogoException("The services of " + m_configuration.getProperty(WSDD_FILE) + " cannot be read.", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (AxisFault e)
		{
			throw new PogoException(e.getFaultString(), e);
		}
	}

	public void execute() throws PogoException
	{
		Message response;
		try
		{
			m_server.invoke(m_axisContext);
			response = m_axisContext.getResponseMessage();
		}
		catch (AxisFault fault)
		{
			// A fault from invoke becomes the response, so execute still answers, with status 500.
			response = new Message(fault);
		}

		BIBusEnvelope envelope;
		try
		{
			// No response message gives an empty envelope.
			envelope = response == null ? new BIBusEnvelope() : new BIBusEnvelope(new StringReader(response.getSOAPPartAsString()));
		}
		catch (AxisFault e)
		{
			throw new PogoException(e.getFaultString(), e);
		}
		catch (SOAPException e)
		{
			throw new PogoException(e.getMessage(), e);
		}
		// Copied after parsing, so header blocks the service wrote keep precedence over the
		// request's.
		copyHeader(m_request, envelope.getHeader());
		setResponse(m_context, envelope);
	}

	/**
	 * @return the Axis engine deployed by the WSDD (a classpath resource), made at its first use
	 */
	private static AxisServer getServer(String wsdd) throws PogoException
	{
		// One AxisServer per WSDD path, made once under the lock and shared. A null or missing
		// path is not cached and fails every time.
		synchronized (s_servers)
		{
			AxisServer server = s_servers.get(wsdd);
			if (server == null)
			{
				InputStream in = wsdd == null ? null : AxisServiceHandler.class.getResourceAsStream(wsdd);
				if (in == null)
				{
					throw new PogoException("The service deployment " + wsdd + " is missing."); //$NON-NLS-1$ //$NON-NLS-2$
				}
				server = new AxisServer(new FileProvider(in));
				s_servers.put(wsdd, server);
			}
			return server;
		}
	}

	/**
	 * Copies the blocks of the request's SOAP header a response carries into the response's header:
	 * all but the environment and form field variables, and the bus header without its CAMProtect.
	 */
	static void copyHeader(BIBusEnvelope request, Element responseHeader)
	{
		for (Iterator<?> it = request.getHeader().elementIterator(); it.hasNext();)
		{
			Element block = (Element) it.next();
			// Blocks the response header already has are skipped.
			if (BIBusEnvelope.BUS_ENVIRONMENT_VARS.equals(block.getQName()) || BIBusEnvelope.BUS_FORM_FIELD_VARS.equals(block.getQName())
				|| responseHeader.element(block.getQName()) != null)
			{
				continue;
			}
			Element copy = block.createCopy();
			if (BIBUS_HEADER.equals(copy.getName()))
			{
				// CAMProtect is removed at both levels, so a response never echoes the request's
				// signature.
				removeChild(copy, CAM_PROTECT);
				if (copy.element(CAM) != null)
				{
					removeChild(copy.element(CAM), CAM_PROTECT);
				}
			}
			responseHeader.add(copy);
		}
	}

	private static void removeChild(Element parent, String name)
	{
		Element child = parent.element(name);
		if (child != null)
		{
			parent.remove(child);
		}
	}

	/**
	 * Leaves the envelope in the MessageContext as the response to send.
	 */
	static void setResponse(MessageContext context, BIBusEnvelope envelope)
	{
		// A SOAP fault gives 500 "Internal Server error"; anything else gives 200 OK.
		boolean fault = envelope.getFaultString() != null;
		context.setResponseName(RESPONSE_NAME);
		context.setProperty(RESPONSE_NAME + ".envelope", envelope); //$NON-NLS-1$
		context.setProperty("response.status_code", fault ? "500" : "200"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		context.setProperty("response.status_msg", fault ? "Internal Server error" : "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		InternetHeaders headers = new InternetHeaders();
		headers.setHeader("Content-Type", "text/xml"); //$NON-NLS-1$ //$NON-NLS-2$
		context.setProperty("response.headers", headers); //$NON-NLS-1$
	}
}
