package com.norbevia.jsmcommon.soap.service;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.pdk.MessageContext;

/**
 * What a service implementation sees of the dispatcher's request: its MessageContext and the
 * asynchronous conversation it belongs to.
 */
public class ServiceContext
{
	private final MessageContext m_messageContext;
	private final AsyncContext m_asyncContext;
	/**
	 * Parsed once per request by ServiceImplBase.extractBiBusHeader; null until its first call.
	 */
	private BiBusHeader m_header;

	/**
	 * Made by AxisServiceHandler.prepare for each request.
	 */
	ServiceContext(MessageContext messageContext, AsyncContext asyncContext)
	{
		m_messageContext = messageContext;
		m_asyncContext = asyncContext;
	}

	/**
	 * @return the conversation of the request (a request outside a conversation has one of its own)
	 */
	public AsyncContext getAsyncContext()
	{
		return m_asyncContext;
	}

	/**
	 * @return a property of the dispatcher's MessageContext
	 */
	public Object getProperty(String name)
	{
		return m_messageContext.getProperty(name);
	}

	BiBusHeader getBiBusHeader()
	{
		return m_header;
	}

	void setBiBusHeader(BiBusHeader header)
	{
		m_header = header;
	}
}
