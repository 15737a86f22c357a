/*
 * Pairs an ISchedule with an object id, name and description, which are held by the
 * NCBaseObjectImpl base. Equality and hash code use only the object id, so two wrappers with
 * different schedules but the same id are equal.
 */
package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.io.Serializable;

import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.scheduling.schedules.ISchedule;

  public class NcScheduleWrapper extends NCBaseObjectImpl implements Serializable {
    final static long serialVersionUID = 70009003L;
    protected ISchedule m_schedule;

    public NcScheduleWrapper(NCObjectId nc_object_id, String name, String description, ISchedule schedule) {
      setNCObjectId(nc_object_id);
      setName(name);
      setDescription(description);
      this.m_schedule = schedule;
    }

    public ISchedule getSchedule() {
      return m_schedule;
    }

    /**
     * Replacing the schedule changes neither equality nor hash code, because both depend on the id
     * alone.
     */
    public void setSchedule(ISchedule schedule) {
      m_schedule = schedule;
    }

    public boolean equals(Object obj) {
      boolean result = false;
      if (obj instanceof NcScheduleWrapper) {
        NcScheduleWrapper wrapper = (NcScheduleWrapper)obj;
        if (wrapper.getNCObjectId().equals(this.getNCObjectId())) {
          result = true;
        }
      }
      return result;
    }

    public int hashCode() {
      return getNCObjectId().hashCode();
    }
  }
