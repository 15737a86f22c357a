/*
 * Checks how the schedule types compute their next run, grouped by case: end dates, months lacking
 * a day, weekday bitmaps, intraday windows, daylight-saving changes and schedules not driven by
 * time. Each test builds a schedule from New York wall-clock times made by at(). It then asks for
 * the next run either with getNextExecute, which the tests expect to be strictly after the given
 * instant, or with getNextExecuteInclusive, which may return that instant. The result is compared
 * with an expected instant, or with null when no run remains. Each expected value follows from the
 * 2024 calendar and the daylight-time dates in the class comment.
 */
package jaltevio.scheduling.schedules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norbevia.i18n.TimeZone;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The next-run rules of the schedule types, in America/New_York
 * (2024: daylight time from March 10, 02:00 to November 3, 02:00).
 */
public class ScheduleRulesTest
{
    /**
     * The same zone id feeds both java.time in at() and the schedules' own TimeZone, so expected
     * instants and computed runs follow the same rules.
     */
    private static final String ZONE = "America/New_York";
    private static final TimeZone NY = TimeZone.getTimeZone(ZONE);

    /** The instant of a wall-clock time in New York. */
    private static Date at(String localDateTime)
    {
        // For a wall time in the spring gap, atZone moves it forward by the gap length, so 02:30
        // on March 10 becomes 03:30 EDT. For an autumn overlap it takes the earlier offset.
        return Date.from(LocalDateTime.parse(localDateTime).atZone(ZoneId.of(ZONE)).toInstant());
    }

    @Nested
    class EndDateReached
    {
        @Test
        public void dailyRunsOnTheEndDateAndNotAfter()
        {
            // The end date is the third run itself, May 3 at 11:00.
            ISchedule daily = new DailySchedule(ScheduleType.DAILY_SCHEDULE, at("2024-05-01T11:00"), at("2024-05-03T11:00"), false, 1, NY);
            // A run that falls exactly on the end date is still returned.
            assertEquals(at("2024-05-03T11:00"), daily.getNextExecute(at("2024-05-02T11:00")));
            // After the run on the end date nothing remains, so null is expected.
            assertNull(daily.getNextExecute(at("2024-05-03T11:00")));
        }

        @Test
        public void runOnceRunsOnlyAtItsStart()
        {
            // Start and end are the same instant, so the schedule has exactly one run.
            ISchedule once = new FixedIntervalSchedule(ScheduleType.FIXED_INT_HOUR_SCHEDULE, at("2024-05-01T11:00"), at("2024-05-01T11:00"), false, 1, NY);
            assertEquals(at("2024-05-01T11:00"), once.getNextExecuteInclusive(at("2024-05-01T11:00")));
            assertNull(once.getNextExecute(at("2024-05-01T11:00")));
        }

        @Test
        public void intradayStopsAtTheEndDate()
        {
            // Window and interval are in seconds after midnight: 32400 (09:00) to 61200 (17:00),
            // every 10800 (3 h). On May 2 that gives 09:00 and 12:00, and the end date is 12:00.
            ISchedule s = new DailyScheduleWithIntradayRecurrence(ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                    at("2024-05-01T00:00"), at("2024-05-02T12:00"), false, 1, NY, 9 * 3600, 17 * 3600, 3 * 3600);
            // 09:00 plus 3 h is 12:00, which equals the end date and is still a run.
            assertEquals(at("2024-05-02T12:00"), s.getNextExecute(at("2024-05-02T09:00")));
            assertNull(s.getNextExecute(at("2024-05-02T12:00")));
        }
    }

    @Nested
    class MonthWithoutThe31st
    {
        @Test
        public void monthlyDay31RunsOnTheLastDayOfShorterMonths()
        {
            // 2024 is a leap year, so February has 29 days and day 31 becomes February 29.
            ISchedule monthly = new MonthlySchedule(ScheduleType.MONTHLY_SCHEDULE, at("2024-01-31T08:00"), null, true, 1, true, 31, -1, null, NY);
            assertEquals(at("2024-02-29T08:00"), monthly.getNextExecute(at("2024-01-31T08:00")));
            // After the shortened February run, March goes back to the 31st; the clamped day does
            // not carry forward.
            assertEquals(at("2024-03-31T08:00"), monthly.getNextExecute(at("2024-02-29T08:00")));
            assertEquals(at("2024-04-30T08:00"), monthly.getNextExecute(at("2024-03-31T08:00")));
        }

        @Test
        public void monthlyWithIntradayRecurrenceDoesTheSame()
        {
            // The window runs from 09:00 to 10:00 every 1800 s, giving runs at 09:00, 09:30 and
            // 10:00 on each run day.
            ISchedule s = new MonthlyScheduleWithIntradayRecurrence(ScheduleType.MONTHLY_ABSOLUTE_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                    at("2024-04-01T00:00"), null, true, 1, true, 31, -1, null, NY, 9 * 3600, 10 * 3600, 1800);
            // April has 30 days, so the first run from April 1 is at the window start on April 30.
            assertEquals(at("2024-04-30T09:00"), s.getNextExecute(at("2024-04-01T00:00")));
            // 10:00 is the last run of April 30's window, so the next run is the window start on
            // May 31.
            assertEquals(at("2024-05-31T09:00"), s.getNextExecute(at("2024-04-30T10:00")));
        }

        @Test
        public void yearlyFebruary29RunsOnFebruary28InOtherYears()
        {
            ISchedule yearly = new YearlySchedule(ScheduleType.YEARLY_SCHEDULE, at("2024-01-01T06:00"), null, true, 12, true, 29, -1, null, NcMonthConstants.FEBRUARY, NY);
            assertEquals(at("2024-02-29T06:00"), yearly.getNextExecute(at("2024-01-01T06:00")));
            // 2025 is not a leap year, so the February 29 rule falls on February 28.
            assertEquals(at("2025-02-28T06:00"), yearly.getNextExecute(at("2024-02-29T06:00")));
        }
    }

    @Nested
    class WeekdayBitmap
    {
        @Test
        public void mondayAndFridayOfEverySecondWeek()
        {
            // starts on Wednesday May 1 2024; the week of May 5 is skipped
            ISchedule weekly = new WeeklySchedule(ScheduleType.WEEKLY_SCHEDULE, at("2024-05-01T10:00"), null, true, 2, ScheduleConstants.MONDAY | ScheduleConstants.FRIDAY, NY);
            // From Wednesday May 1, that week's Monday (April 29) is already past, so the first
            // run is Friday May 3.
            assertEquals(at("2024-05-03T10:00"), weekly.getNextExecuteInclusive(at("2024-05-01T10:00")));
            // After Friday May 3, the next run is the Monday two weeks on.
            assertEquals(at("2024-05-13T10:00"), weekly.getNextExecute(at("2024-05-03T10:00")));
            assertEquals(at("2024-05-17T10:00"), weekly.getNextExecute(at("2024-05-13T10:00")));
            // The week of May 19 is skipped as well, so after Friday May 17 comes Monday May 27.
            assertEquals(at("2024-05-27T10:00"), weekly.getNextExecute(at("2024-05-17T10:00")));
        }

        @Test
        public void lastFridayOfTheMonth()
        {
            ISchedule monthly = new MonthlySchedule(ScheduleType.MONTHLY_SCHEDULE, at("2024-05-01T10:00"), null, true, 1, false, -1, -1, NcDayConstants.FRIDAY, NY);
            // Fridays in May 2024 fall on 3, 10, 17, 24 and 31, so the last one is the 31st. In
            // June they fall on 7, 14, 21 and 28.
            assertEquals(at("2024-05-31T10:00"), monthly.getNextExecute(at("2024-05-01T10:00")));
            assertEquals(at("2024-06-28T10:00"), monthly.getNextExecute(at("2024-05-31T10:00")));
        }
    }

    @Nested
    class IntradayWindowCrossingItsEnd
    {
        /**
         * The window is 09:00 to 17:00 every 4 h, giving runs at 09:00, 13:00 and 17:00. JUnit
         * makes a new instance of the nested class for each test, so each test gets a fresh
         * schedule.
         */
        private final ISchedule nineToFive = new DailyScheduleWithIntradayRecurrence(ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                at("2024-05-01T00:00"), null, true, 1, NY, 9 * 3600, 17 * 3600, 4 * 3600);

        @Test
        public void runsEveryIntervalInsideTheWindow()
        {
            assertEquals(at("2024-05-01T09:00"), nineToFive.getNextExecute(at("2024-05-01T00:00")));
            assertEquals(at("2024-05-01T13:00"), nineToFive.getNextExecute(at("2024-05-01T09:00")));
            // 13:00 plus 4 h is exactly the window end, which still counts as a run.
            assertEquals(at("2024-05-01T17:00"), nineToFive.getNextExecute(at("2024-05-01T13:00")));
        }

        @Test
        public void goesOnToTheNextRunDayPastTheWindowEnd()
        {
            // 17:00 plus 4 h is 21:00, past the window, so the run moves to the next day's window
            // start.
            assertEquals(at("2024-05-02T09:00"), nineToFive.getNextExecute(at("2024-05-01T17:00")));

            ISchedule mondays = new WeeklyScheduleWithIntradayRecurrence(ScheduleType.WEEKLY_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                    at("2024-05-06T00:00"), null, true, 1, ScheduleConstants.MONDAY, NY, 9 * 3600, 17 * 3600, 4 * 3600);
            // May 6 is a Monday; past its window the next run is the following Monday's 09:00.
            assertEquals(at("2024-05-13T09:00"), mondays.getNextExecute(at("2024-05-06T17:00")));
        }
    }

    @Nested
    class DstChange
    {
        @Test
        public void dailyKeepsItsWallClockTime()
        {
            ISchedule daily = new DailySchedule(ScheduleType.DAILY_SCHEDULE, at("2024-03-08T09:00"), null, true, 1, NY);
            // The clocks jump forward at 02:00 on March 10, so 09:00 EST to 09:00 EDT is only 23
            // hours of elapsed time.
            assertEquals(at("2024-03-10T09:00"), daily.getNextExecute(at("2024-03-09T09:00")));
            assertEquals(at("2024-03-11T09:00"), daily.getNextExecute(at("2024-03-10T09:00")));
        }

        @Test
        public void aSkippedWallClockTimeRunsAnHourLater()
        {
            ISchedule daily = new DailySchedule(ScheduleType.DAILY_SCHEDULE, at("2024-03-09T02:30"), null, true, 1, NY);
            // 02:30 does not exist on March 10. at() already maps it to 03:30 EDT, and the
            // schedule is expected to return that same instant.
            assertEquals(at("2024-03-10T03:30"), daily.getNextExecute(at("2024-03-09T02:30")));
            // On March 11, 02:30 exists again, so the run returns to its wall-clock time, 23 hours
            // after 03:30 EDT.
            assertEquals(at("2024-03-11T02:30"), daily.getNextExecute(at("2024-03-10T03:30")));
        }

        @Test
        public void weeklyAndMonthlyKeepTheirWallClockTimeInAutumn()
        {
            ISchedule weekly = new WeeklySchedule(ScheduleType.WEEKLY_SCHEDULE, at("2024-10-28T09:00"), null, true, 1, ScheduleConstants.MONDAY, NY);
            // The clocks fall back on November 3, so one week from 09:00 EDT to 09:00 EST is 7
            // days and 1 hour.
            assertEquals(at("2024-11-04T09:00"), weekly.getNextExecute(at("2024-10-28T09:00")));
            ISchedule monthly = new MonthlySchedule(ScheduleType.MONTHLY_SCHEDULE, at("2024-10-15T09:00"), null, true, 1, true, 15, -1, null, NY);
            assertEquals(at("2024-11-15T09:00"), monthly.getNextExecute(at("2024-10-15T09:00")));
        }

        @Test
        public void intradayWindowKeepsItsWallClockTimes()
        {
            ISchedule s = new DailyScheduleWithIntradayRecurrence(ScheduleType.DAILY_WITH_INTRADAY_RECURRENCE_SCHEDULE,
                    at("2024-03-09T00:00"), null, true, 1, NY, 9 * 3600, 17 * 3600, 4 * 3600);
            // The change at 02:00 on March 10 lies between the two runs, yet the window still
            // opens at 09:00 local time.
            assertEquals(at("2024-03-10T09:00"), s.getNextExecute(at("2024-03-09T17:00")));
            assertEquals(at("2024-03-10T13:00"), s.getNextExecute(at("2024-03-10T09:00")));
        }

        @Test
        public void fixedIntervalCountsElapsedTime()
        {
            // The start at 00:30 puts each run at half past the hour.
            ISchedule hourly = new FixedIntervalSchedule(ScheduleType.FIXED_INT_HOUR_SCHEDULE, at("2024-03-10T00:30"), null, true, 1, NY);
            // 01:30 EST is followed by 03:30 EDT, one hour later
            assertEquals(at("2024-03-10T03:30"), hourly.getNextExecute(at("2024-03-10T01:30")));
        }
    }

    @Nested
    class NotByTime
    {
        @Test
        public void triggeredAndSubscriptionSchedulesHaveNoNextRun()
        {
            // Both are expected to return null even for an instant before their start date.
            assertNull(new TriggeredSchedule("nightly", at("2024-05-01T00:00"), null, true, NY).getNextExecuteInclusive(at("2024-04-01T00:00")));
            assertNull(new SubscriptionSchedule("producer", at("2024-05-01T00:00"), null, true, NY).getNextExecute(at("2024-04-01T00:00")));
        }
    }
}
