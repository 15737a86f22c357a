/*
 * Looks up a full recipient by its id, for recipient links to resolve.
 */
package jaltevio.logictier.message;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.recipient.IRecipient;

public interface IRecipientRetriever {
    public IRecipient getRecipient(NCObjectId recipientId);
}
