/*
 * Links a recipient, held as a featherweight reference, to a message definition along with the
 * time it was linked and the id of whoever added it. Every constructor funnels into the
 * three-argument one, where a missing date becomes the current time. The full recipient is fetched
 * only on demand through a supplied retriever.
 */
package jaltevio.logictier.message;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.Date;

import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.logictier.recipient.IRecipient;

/**
 * Implementation of IRecipientLink specifying linked recipient persistence
 * information by default.
 * @see IRecipientLink
 * @see IRecipient
 *
 */
public class RecipientLinkImpl implements IRecipientLink {

    private Date                m_linkDate;
    private INCFeatherWeight    m_recipientFeatherWeight;
    private NCObjectId          m_adderId;

    public RecipientLinkImpl(INCFeatherWeight recipientFeatherWeight, Date linkDate, NCObjectId adderId) {
        m_recipientFeatherWeight = recipientFeatherWeight;
        // A null date is replaced with the construction time, so getLinkedDate never returns null.
        m_linkDate               = linkDate == null ? new Date() : linkDate;
        m_adderId                = adderId;
    }

    public RecipientLinkImpl(INCFeatherWeight recipientFeatherWeight, Date linkDate) { this(recipientFeatherWeight, linkDate, null); }

    public RecipientLinkImpl(INCFeatherWeight recipientFeatherWeight, NCObjectId adderId) { this(recipientFeatherWeight, null, adderId); }

    public RecipientLinkImpl(INCFeatherWeight recipientFeatherWeight) { this(recipientFeatherWeight, null, null); }

    public Date getLinkedDate() { return m_linkDate; }

    /**
     * Looks up the full recipient by the featherweight's object id. The result is whatever the
     * retriever returns, including null.
     */
    public IRecipient getRecipient(IRecipientRetriever retriever) { return retriever.getRecipient(m_recipientFeatherWeight.getNCObjectId()); }
    
    public NCObjectId getRecipientId() { return m_recipientFeatherWeight.getNCObjectId(); }

    public INCFeatherWeight getRecipientFeatherWeight() { return m_recipientFeatherWeight; }

    public NCObjectId getRecipientAdderId() {
        return m_adderId;
    }
    
    /**
     * True only when o is an IRecipient with the same object id. Any other argument, including
     * another RecipientLinkImpl, yields false.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof IRecipient) {
            NCObjectId oid = ((IRecipient) o).getNCObjectId();
            if (m_recipientFeatherWeight.getNCObjectId().equals(oid)) {
                result = true;
            }
        }
        return result;
    }
}
