// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.Tracking: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class Tracking implements java.io.Serializable {
	private ConversationContext conversationContext;
	private String requestContext;
	private String sessionContext;

	public Tracking() {
	}

	public ConversationContext getConversationContext() {
		return conversationContext;
	}

	public void setConversationContext(ConversationContext conversationContext) {
		this.conversationContext = conversationContext;
	}

	public String getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(String requestContext) {
		this.requestContext = requestContext;
	}

	public String getSessionContext() {
		return sessionContext;
	}

	public void setSessionContext(String sessionContext) {
		this.sessionContext = sessionContext;
	}
}
