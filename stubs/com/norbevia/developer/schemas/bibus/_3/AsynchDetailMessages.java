// Stand-in for the bus SDK type com.norbevia.developer.schemas.bibus._3.AsynchDetailMessages: only the members this back end calls.
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailMessages extends AsynchDetail {
	private FaultDetail[] messages;

	public AsynchDetailMessages() {
	}

	public FaultDetail[] getMessages() {
		return messages;
	}

	public void setMessages(FaultDetail[] messages) {
		this.messages = messages;
	}
}
