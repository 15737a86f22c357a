// Stand-in for the dispatcher SDK type com.norbevia.pogo.async.impl.AsyncContextImpl: only the members this back end calls.
package com.norbevia.pogo.async.impl;

import com.norbevia.pogo.async.AsyncContext;

public class AsyncContextImpl implements AsyncContext {

	private final String m_conversationID;

	private volatile Object m_contextObj;

	public AsyncContextImpl(String conversationID) {
		m_conversationID = conversationID;
	}

	public String getConversationID() {
		return m_conversationID;
	}

	public Object getContextObj() {
		return m_contextObj;
	}

	public void setContextObj(Object contextObj) {
		m_contextObj = contextObj;
	}
}
