package com.norbevia.sds.event;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.io.Serializable;
import java.util.Date;

/**
 * This is the interface for event ids.
 *
 */
public interface IEventId extends Serializable
{
    /*
     * Returns the complete XML string
     */
    public String toXMLString();

    /*
     * returns the date component of this event id
     */
    public Date getRunDate();

    /*
     * returns the object id of the object when this event was created.
     */
    public NCObjectId getTaskId();

    /*
     * returns the guid component of this event id.
     */
    public String getGuid();

    /*
     * tells us the id is the same as this one
     */
    public boolean equalTo(IEventId id);
}
