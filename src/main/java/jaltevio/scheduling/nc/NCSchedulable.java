/*
 * Adapts an ITaskSchedule to the scheduler's ISchedulable contract by passing next-execution
 * queries and runTask on to the wrapped schedule. Each non-null event it returns carries this
 * wrapper as its schedulable, so the receiver of an event can run or identify the task it came
 * from. Equality and hash code come from the wrapped schedule, and the id comes from that
 * schedule's object id.
 */
package jaltevio.scheduling.nc;

import com.norbevia.sds.event.Event;

import java.util.Date;

import jaltevio.runtime.RunTimeManager;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulableId;

  /**
   * NCSchedulable is a spcific Schedulable implementation for JalteVio
   * NCSchedulable is essentually a TaskSchedule with aditional helper methods
   * 
   * 
   */
  public class NCSchedulable implements ISchedulable {
    final static long serialVersionUID = 70009003L;
    private ITaskSchedule m_taskSchedule;

    public NCSchedulable(ITaskSchedule taskSchedule) {
      m_taskSchedule = taskSchedule;
    }

    /**
     * @see jaltevio.scheduling.core.ISchedulable#getNextExecution()
     */
    public Date getNextExecution() {
      return m_taskSchedule.getNextExecution();
    }

    /**
     * @see jaltevio.scheduling.core.ISchedulable#getNextExecute(java.util.Date)
     */
    public Event getNextExecute(Date date) {
      Event event = m_taskSchedule.getNextExecute(date);
      addThis(event);
      return event;
    }
    
    /**
     * @see jaltevio.scheduling.core.ISchedulable#getNextExecuteInclusive(java.util.Date)
     */
    public Event getNextExecuteInclusive(Date date) {
      Event event = m_taskSchedule.getNextExecuteInclusive(date);
      addThis(event);
      return event;
    }
    
    /**
     * Null events pass through unchanged.
     */
    private void addThis(Event event) {
      if (event != null) {
        event.setSchedulable(this);
      }
    }

    /**
     * @see jaltevio.scheduling.core.ISchedulable#runTask()
     */
    public void runTask() {
      // Runs against the process-wide RunTimeManager instance rather than one supplied by the
      // caller.
      m_taskSchedule.runTask(RunTimeManager.getInstance());
    }

    /**
     * @see jaltevio.scheduling.core.ISchedulable#getId()
     */
    public ISchedulableId getId() {
      // Builds a new id object on each call, so two calls return distinct objects that are
      // compared through NCSchedulableId.equals.
      return new NCSchedulableId(m_taskSchedule.getNCObjectId());
    }

    public ITaskSchedule getTaskSchedule() {
      return m_taskSchedule;
    }

    /**
     * Two wrappers are equal when their task schedules are equal, which matches hashCode below.
     */
    public boolean equals(Object object) {
      boolean isEqual = false;
      if (object instanceof NCSchedulable) {
        ITaskSchedule otherTaskSchedule = ((NCSchedulable)object).getTaskSchedule();
        isEqual = m_taskSchedule.equals(otherTaskSchedule);
      }
      return isEqual;
    }

    public int hashCode() {
      return m_taskSchedule.hashCode();
    }
  }
