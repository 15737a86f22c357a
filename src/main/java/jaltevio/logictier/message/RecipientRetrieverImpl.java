/*
 * Fetches a recipient by object id from the persist manager, which supplies a consumer copy. It
 * returns null when nothing is found or the lookup throws PersistManagerException.
 */
package jaltevio.logictier.message;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.recipient.IRecipient;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.services.RepositoryServicesImpl;

/**
 * Default IRecipientRetriever implementation which retrieves recipient's via 
 * the belly of persistance--AKA the PersistManager.
 *
 */
public class RecipientRetrieverImpl implements IRecipientRetriever {
  
    public RecipientRetrieverImpl() {}
  
    public IRecipient getRecipient( NCObjectId id ) {
        INCBaseObjectConsumer obj = null;
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        try {
            obj = pm.findNCObjectConsumerCopyByOid(id, NCObjectType.RECIPIENT);
        } catch ( PersistManagerException e ) {
        }
        // A failed lookup leaves obj null, so callers must handle null.
        return obj == null ? null : (IRecipient)obj;
    }
}
