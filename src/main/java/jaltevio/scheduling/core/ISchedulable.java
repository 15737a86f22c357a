/*
 * Declares a schedulable item: id, next execution date, next-event lookups from a date, one
 * inclusive, and running its task.
 */
package jaltevio.scheduling.core;

import com.norbevia.sds.event.Event;

import java.util.Date;

public interface ISchedulable {
    public static final long serialVersionUID = 70009003L;
    public ISchedulableId getId();
    public Date getNextExecution();
    public Event getNextExecute(Date date);
    public Event getNextExecuteInclusive(Date date);
    public void runTask();
}
