package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.event.Event;

import java.util.Date;

import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.INCBaseObject;
import jaltevio.runtime.IRunTimeManager;

  /**
   *
   * Interface for TaskSchedule that also contains the list of schedules
   *
   */
  public interface ITaskSchedule extends INCBaseObject {
    /**
     * Same value as the other scheduling classes here. Changing it stops older serialized
     * instances from being read.
     */
    public final static long serialVersionUID = 70009003L;

    /**
    *
    * run_no_missed_times means that the task will be run at the
    * first scheduleLink starting point
    */
    public final static int RUN_NO_MISSED_TIMES = 1;

    /**
     * run_one_missed_time means that the task will be run at the
     * last missed scheduleLink starting point.
     */
    public final static int RUN_ONE_MISSED_TIME = 2;

    /**
     * The option values defined above are RUN_NO_MISSED_TIMES (1) and RUN_ONE_MISSED_TIME (2).
     */
    public void setRunOption(int missed_time_option);

    public int getRunOption();

    /**
     * PersistableSchedulerQueueEntry treats a null or empty result as a broken schedule and
     * triggers a repair.
     */
    public ScheduleLink[] getScheduleLinks();

    public void setScheduleLinks(ScheduleLink[] schedule_links);

    public long getDelay();

    public void setDelay(long time);

    public boolean activateDelay();

    public void addScheduleLink(ScheduleLink link);

    public void removeScheduleLink(ScheduleLink link);

    /**
     * All task scheduleTypes must implement this method. It will be called when
     * the task model decides that its scheduleLink time has been reached.
     * @param irtm The current execution environment
     */
    public void runTask(IRunTimeManager irtm);

    /**
     * Overload that runs against the given task instead of one the schedule resolves itself.
     */
    public void runTask(IRunTimeManager irtm, ITask task);

    /**
     * returns the date that the last execution was done on.
     * If no execution has been done the start date will be returned
     * @return Date
     */
    public Date getLastExecution();

    /**
    *
    * Returns the date when the next execution is going to takeplace
    * @return Date
    */
   public Date getNextExecution();

   public NCObjectId getTaskId();

   public void setTaskId(NCObjectId tid);

   public boolean deactivateSchedules();

   public boolean activateSchedules();

   public boolean activateEscalationSchedules();

   public boolean deactivateEscalationSchedules();

   public boolean isActive();

   public boolean isTransient();

   public void setTransient(boolean trans);

   public void setLastExecutionDate(Date date);

   public void setDeleteAfterLastRun(boolean delete);

   public boolean getDeleteAfterLastRun();

   public Event getNextExecute(Date aDate);

   public Event getNextExecuteInclusive(Date date);

   public void addOverrideEvent(Event ev);

   /**
    * Overload that associates the override event with an alert id.
    */
   public void addOverrideEvent(Event ev, NCObjectId alert_id);

   public Event getOverrideEvent(Date aDate);

   public void removeOverrideEvent(Event ev);

   public void updateOverrideEvent(Event ev, String newText);

   public void verifyOverrideEvents();

   public int getPriority();

   public void setPriority(int p);

   public String getOwnerStoreID();

   public void setOwnerStoreID(String owner);

   public void setTenantID(String tid);

   public String getTenantID();
  }
