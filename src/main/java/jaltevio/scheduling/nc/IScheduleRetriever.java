/*
 * Looks up the NcScheduleWrapper for a schedule object id passed as a plain Object.
 */
package jaltevio.scheduling.nc;

  public interface IScheduleRetriever {
    NcScheduleWrapper getNcScheduleWrapper(Object schedule_oid);
  }
