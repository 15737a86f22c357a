/*
 * Links a message structure to a recipient by id and exposes a lightweight view of it, when it was
 * linked and who added it. The full recipient is resolved through a supplied retriever.
 */
package jaltevio.logictier.message;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.io.Serializable;
import java.util.Date;

import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.recipient.IRecipient;

public interface IRecipientLink extends Serializable {
    public INCFeatherWeight getRecipientFeatherWeight();

    public IRecipient getRecipient(IRecipientRetriever recipientRetriever);

    public NCObjectId getRecipientId();

    public Date getLinkedDate();

    public NCObjectId getRecipientAdderId();
}
