/*
 * Represents one scheduler queue entry that holds only a schedulable id and a run date, and loads
 * the matching task schedule from the persist manager when it is first asked for. getSchedulable
 * caches a loaded NCSchedulable. When the schedule is missing, has no links, or the lookup throws,
 * it logs a warning, asks DatatierRecovery to repair the schedule and its task, and returns null
 * without caching anything. Entries order by run date, then by schedulable id.
 */
package jaltevio.scheduling.core.persistqueue;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.INCObjectIdString;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.objectid.NCObjectIdUtil;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.core.DatatierRecovery;

import java.util.Date;

import jaltevio.logictier.NCObjectType;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.scheduling.core.IQueueEntry;
import jaltevio.scheduling.core.ISchedulable;
import jaltevio.scheduling.core.ISchedulableId;
import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NCSchedulable;
import jaltevio.scheduling.nc.ScheduleLink;
import jaltevio.services.RepositoryServicesImpl;

  public class PersistableSchedulerQueueEntry implements IQueueEntry {
    private Date m_run_date;
    private ISchedulableId m_schedulable_id;
    /**
     * Lazily loaded cache that stays null until a lookup finds a schedule with at least one link,
     * so every later call after a failed lookup tries again.
     */
    private ISchedulable m_schedulable;

    public PersistableSchedulerQueueEntry(ISchedulableId schedule_id, Date run_date) {
      m_schedulable_id = schedule_id;
      m_run_date = run_date;
    }

    /**
     * @see jaltevio.scheduling.core.IQueueEntry#getDate()
     */
    public Date getDate() {
      return m_run_date;
    }

    /**
     * @see jaltevio.scheduling.core.IQueueEntry#setDate(java.util.Date)
     */
    public void setDate(Date date) {
      // compareTo reads this date, so changing it changes where the entry sorts.
      m_run_date = date;
    }


    /**
     * @see jaltevio.scheduling.core.IQueueEntry#getSchedulable()
     */
    public ISchedulable getSchedulable() {
      if (m_schedulable != null) {
        return m_schedulable;
      }

      //persist manager
      IPersistManager persist_manager = RepositoryServicesImpl.instance().getPersistManager();

      //Construct a NCObjectId from the ISchedullableId
      NCObjectId nc_object_id = NCObjectIdUtil.instance().createObjectId(new INCObjectIdString() {
        public String getNCObjectIdString() {
          // Rebuilds the object id from the id's string form; NCSchedulableId.toString gives back
          // the bare string of its wrapped NCObjectId.
          return getSchedulableId().toString();
        }

      });

      try {
        //get the task schedule from the PersistManager
        ITaskSchedule taskSchedule = (ITaskSchedule)persist_manager.findNCObjectConsumerCopyByOid(nc_object_id, NCObjectType.TASK_SCHEDULE);

        // Links are read only when a schedule was found, so a null schedule does not throw here.
        ScheduleLink[] links = (taskSchedule != null) ? taskSchedule.getScheduleLinks() : null;
        // A schedule with a null or empty link array is handled like a missing one: it is not
        // wrapped and goes to repair instead.
        if ((taskSchedule != null) && (links != null) && (links.length > 0) ) {
          m_schedulable = new NCSchedulable(taskSchedule);
        }
        else {
          // Repair runs before the warning is logged, and m_schedulable stays null, so this call
          // returns null.
          DatatierRecovery.instance().repairTaskScheduleAndTask(nc_object_id);
          SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, 
                                                             I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_TASK_NOT_FOUND,
                                                             new String[] {"taskSchedule == null - id: " + nc_object_id.toString()});
        }
      }  
      catch (PersistManagerException pme) {
        String s = "id: " + nc_object_id.toString() + " " + pme.getMessage();
        SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, pme);
        SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.WARN, 
                                                           I18NCode.MSG_PERSISTABLE_SCHEDULER_QUEUE_ENTRY_TASK_NOT_FOUND,
                                                           new String[] {s});
        // Repair is also tried after a lookup failure; the exception is only logged and not
        // rethrown, so the caller gets null.
        DatatierRecovery.instance().repairTaskScheduleAndTask(nc_object_id);
      }
      return m_schedulable;
    }

    /**
     * @see jaltevio.scheduling.core.IQueueEntry#getSchedulableId()
     */
    public ISchedulableId getSchedulableId() {
      return m_schedulable_id;
    }

    public int compareTo(final Object to_compare) {
      PersistableSchedulerQueueEntry that = (PersistableSchedulerQueueEntry) to_compare;
      // Orders by run date and breaks ties by schedulable id, so two entries at the same date sort
      // by their ids. The cast throws ClassCastException for any other type.
      return (this.getDate().compareTo(that.getDate()) == 0)
          ? this.getSchedulableId().compareTo(that.getSchedulableId()) : this.getDate().compareTo(that.getDate());
    }
  }
