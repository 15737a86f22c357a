/*
 * Loads a schedule wrapper by id through the persistence manager's consumer-copy lookup. An id
 * that is not an NCObjectId yields null, and a failed lookup also returns null, so
 * ScheduleLink.getSchedule tries again on its next call.
 */
package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import jaltevio.logictier.NCObjectType;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.services.RepositoryServicesImpl;

public class ScheduleRetriever implements IScheduleRetriever {

    @Override
    public NcScheduleWrapper getNcScheduleWrapper( Object id) {
        NCObjectId scheduleId = null;
        if (id instanceof NCObjectId)
        {
            scheduleId = (NCObjectId) id;
            NcScheduleWrapper sw = null;
            try 
            {
                IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
                sw = (NcScheduleWrapper) pm.findNCObjectConsumerCopyByOid(scheduleId,NCObjectType.SCHEDULE);
            } 
            catch (PersistManagerException e) 
            {

            }
            return sw;
        }
        else
        {
            return null;
        }
    }

}
