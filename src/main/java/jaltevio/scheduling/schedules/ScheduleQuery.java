/*
 * Merges the run dates of several schedules into one sorted set, starting on or after a given date
 * and stopping at an optional inclusive end date, a maximum count, or when every schedule runs
 * out. Each public overload builds a LoopTest holding its limits and passes it to doit. doit keeps
 * one ScheduleRunDate cursor per schedule, repeatedly takes the earliest, records its date and
 * advances that schedule. The response also says whether the set is the whole answer for the
 * limits given. main runs two daily schedules through the date-range and count overloads and
 * prints the results.
 */
package jaltevio.scheduling.schedules;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

public class ScheduleQuery
  {
    /**
     * Used as the count when none is passed, so only the end date or exhausted schedules stop the
     * loop.
     */
    public static int MAX_COUNT = Integer.MAX_VALUE;
    public static int DEFAULT_COUNT = 1000;

    public static ScheduleQueryResponse getExecutionDates(ISchedule[] schedules, Date start) {
      LoopTest loopTest = new LoopTest(null, MAX_COUNT);
      return doit(schedules, start, loopTest);
    }

    public static ScheduleQueryResponse getExecutionDates(ISchedule[] schedules, Date start, Date end) {
      LoopTest loopTest = new LoopTest(end, MAX_COUNT);
      return doit(schedules, start, loopTest);
    }

    public static ScheduleQueryResponse getExecutionDates(ISchedule[] schedules, Date start, Date end, int count) {
      LoopTest loopTest = new LoopTest(end, count);
      return doit(schedules, start, loopTest);
    }

    public static ScheduleQueryResponse getExecutionDates(ISchedule[] schedules, Date start, int count) {
      LoopTest loopTest = new LoopTest(null, count);
      return doit(schedules, start, loopTest);
    }

    private static ScheduleQueryResponse doit(
        ISchedule[] schedules,
        Date start,
        LoopTest loopTest)
      {
      // A TreeSet keeps dates ordered and drops duplicates. If two schedules fire at the same
      // instant, one date is stored while executeCount still rises by two.
      SortedSet dateSet = new TreeSet();
      List scheduleList = new ArrayList();
      for (int i=0; i<schedules.length; i++) {
          // The inclusive lookup keeps a run that falls exactly at start. A schedule with no run
          // on or after start is left out altogether.
          Date date = schedules[i].getNextExecuteInclusive(start);
          if (date != null) {
              scheduleList.add(new ScheduleRunDate(schedules[i],date));
          }
      }
      int executeCount = 0;
      ScheduleRunDate srd = null;
      if (!scheduleList.isEmpty())
        {
        if (scheduleList.size() > 1)
          Collections.sort(scheduleList);
        srd = (ScheduleRunDate) scheduleList.get(0);
        }
      // Each pass takes the earliest cursor. For example, with B at 09:00 and A at 10:00, 09:00 is
      // recorded, B advances to its next run and the list is re-sorted. The date is tested before
      // it is added, so a date past the end date is never stored.
      while (!scheduleList.isEmpty() && loopTest.test(srd.date, executeCount))
        {
        dateSet.add(srd.date);
        executeCount++;
        Date nextExecute = srd.schedule.getNextExecute(srd.date);
        // A schedule with no further runs drops out, and the loop ends once the list is empty.
        if (nextExecute == null)
          scheduleList.remove(srd);
        else
          srd.date = nextExecute;
        if (!scheduleList.isEmpty())
          {
          if (scheduleList.size() > 1)
            Collections.sort(scheduleList);
          srd = (ScheduleRunDate) scheduleList.get(0);
          }
        }
      // The result is complete when the end date was passed, when the count was hit with no end
      // date, or when every schedule ran out. Hitting the count before reaching the end date
      // leaves it false.
      boolean isComplete = loopTest.isComplete() || scheduleList.isEmpty();
      return new ScheduleQueryResponse(dateSet,isComplete);
      }

    private static class ScheduleRunDate implements Comparable
      {
      public ISchedule schedule;
      public Date date;

      public ScheduleRunDate(ISchedule schedule, Date date)
        {
        this.schedule = schedule;
        this.date = date;
        }

      /**
       * Equal dates give 0 whether or not the schedules match, so this orders by date alone.
       * Collections.sort is stable, so ties keep their list order.
       */
      public int compareTo(Object object)
        {
        ScheduleRunDate other = (ScheduleRunDate) object;
        if (schedule.equals(other.schedule) && date.equals(other.date))
          return 0;
        else
          return date.compareTo(other.date);
        }
      }

    private static class LoopTest
      {
      private int count;
      private Date date;
      private boolean isComplete = false;

      public LoopTest(Date date, int count)
        {
        this.date = date;
        this.count = count;
        }

      public boolean test(Date testDate, int testCount)
        {
        boolean continueLoop = true;
        // The end date is inclusive: only a date strictly after it stops the loop, and that also
        // marks the result complete.
        if (date != null && testDate.after(date))
          {
          continueLoop = false;
          isComplete = true;
          }
        // At most count dates are taken; with count 6 the loop stops once executeCount reaches 6.
        // Completeness is set only when there is no end date, since runs before the end may
        // remain.
        if (continueLoop && testCount >= this.count)
          {
          continueLoop = false;
          if (date==null)
            isComplete = true;
          }
        return continueLoop;
        }

      public boolean isComplete()
        {
        return isComplete;
        }
      }

    // TESTING STUFF BELOW

    public static void main(String[] args) {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd 'at' hh:mm:ss a zzz");
      formatter.setTimeZone(TimeZone.getDefault());

      // set up two daily schedules
      ISchedule schedule1 = getDailySchedule(formatter, "2002.05.01 at 11:00:00 AM GMT", "2002.05.04 at 11:00:00 AM GMT", false, 1);
      ISchedule schedule2 = getDailySchedule(formatter, "2002.05.07 at 11:00:00 AM GMT", "2002.05.09 at 11:00:00 AM GMT", false, 1);

      Date testStart = null;
      Date testEnd = null;
      try
        {
        testStart   = formatter.parse("2002.05.01 at 11:00:00 AM GMT");
        testEnd   = formatter.parse("2002.05.09 at 11:00:00 AM GMT");
        }
      catch (ParseException ex)
        {
        ex.printStackTrace();
        System.exit(-1);
        }
      System.out.println("Start date - end date test:");
      ScheduleQuery queryObject = new ScheduleQuery();
      ScheduleQueryResponse response = getExecutionDates(new ISchedule[] {schedule1,schedule2}, testStart, testEnd);
      Iterator dates = response.getDates().iterator();
      while (dates.hasNext())
        {
        Date responseDate = (Date) dates.next();
        System.out.println(formatter.format(responseDate));
        }

      System.out.println("Start date - count date test:");
      queryObject = new ScheduleQuery();
      response  = getExecutionDates(new ISchedule[] {schedule1,schedule2}, testStart, 6);
      dates = response.getDates().iterator();
      while (dates.hasNext())
        {
        Date responseDate = (Date) dates.next();
        System.out.println(formatter.format(responseDate));
        }
    }

    private static ISchedule getDailySchedule(DateFormat formatter, String startDateString, String endDateString, boolean repeatForever, int interval) {
      Date startDate = null;
      Date endDate   = null;
      try
        {
        startDate   = formatter.parse(startDateString);
        endDate = formatter.parse(endDateString);
        }
      catch (ParseException ex)
        {
        ex.printStackTrace();
        System.exit(-1);
        }
      ISchedule schedule;
      // The schedule is built with repeatForever false, interval 1 and the default time zone,
      // whatever values the caller passed.
      schedule = new DailySchedule(ScheduleType.DAILY_SCHEDULE,
                                   startDate,
                                   endDate,
                                   false,
                                   1,
                                   com.norbevia.i18n.TimeZone.getDefault());
      return schedule;
    }
  }
