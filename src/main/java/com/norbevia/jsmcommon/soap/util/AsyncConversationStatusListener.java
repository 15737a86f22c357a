package com.norbevia.jsmcommon.soap.util;

import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.i18n.LocalizableException;

/**
 * Is told how an AsyncConversation goes.
 */
public interface AsyncConversationStatusListener
{
	/**
	 * A reply of the conversation arrived.
	 */
	void updateConversationStatus(AsynchReply reply, AsynchReplyStatusEnum status) throws LocalizableException;

	/**
	 * The conversation was cancelled.
	 */
	void onConversationCancel();
}
