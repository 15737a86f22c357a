/*
 * Tells the persistence layer which schedule object to store, update or delete for a request,
 * reading each one from the ProcessContext filled by earlier handlers.
 */
package com.norbevia.sds.core.scheduling;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.core.persist.IPersistInfo;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandlerException;

import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.persist.INCObjectUpdate;

public class NCSchedulePersistInfo implements IPersistInfo {

	public NCObjectType getObjectType() throws ProcessHandlerException {
        return NCObjectType.NC_SCHEDULE;
    }

    /**
     * The subtype is the same NC_SCHEDULE value as the type.
     */
    public NCObjectType getObjectSubType() throws ProcessHandlerException {
        return NCObjectType.NC_SCHEDULE;
    }
    public INCBaseObjectConsumer getObjectToStore(ProcessContext ctx) throws ProcessHandlerException {
        return ctx.getNcSchedule();
    }

    public INCObjectUpdate getObjectToUpdate(ProcessContext ctx) throws ProcessHandlerException {
        return ctx.getNcScheduleUpdate();
    }
    /**
     * The id comes from the schedule object held in the context, so that schedule must be set
     * before a delete is asked for.
     */
    public NCObjectId getObjectToDelete(ProcessContext ctx) throws ProcessHandlerException {
        return ctx.getNcSchedule().getNCObjectId();
    }

}
