/*
 * Declares a queue entry pairing a schedulable with a changeable run date; entries must be
 * comparable and serializable.
 */
package jaltevio.scheduling.core;

import java.io.Serializable;
import java.util.Date;

public interface IQueueEntry extends Comparable, Serializable {

    public Date getDate();
    public void setDate( Date date );
    public ISchedulable getSchedulable();
    public ISchedulableId getSchedulableId();
}
