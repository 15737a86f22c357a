/*
 * Holds the sorted dates from a schedule query and whether they are the full answer for that
 * query's limits.
 */
package jaltevio.scheduling.schedules;

import java.util.SortedSet;

public class ScheduleQueryResponse
  {
  private SortedSet dateSet;
  private boolean isComplete;

  public ScheduleQueryResponse(SortedSet dateSet, boolean isComplete)
    {
    this.dateSet = dateSet;
    this.isComplete = isComplete;
    }

  public SortedSet getDates()
    {
    return dateSet;
    }

  public boolean isComplete()
    {
    return isComplete;
    }
  }
