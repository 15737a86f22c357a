package jaltevio.scheduling.schedules;

/**
 * Define here all constants related to dealing with schedules
 */
public interface ScheduleConstants
{
    /**
     * Constants used for time value conversion - value in Java milli-seconds
     */
    public static final long MILLISECOND     = 1;
    /**
     * A day is 86,400,000 ms and a week 604,800,000. The values are long, so arithmetic on them
     * does not overflow int.
     */
    public static final long MILLISINSECOND  = 1000;
    public static final long MILLISINMINUTE  = 60 * MILLISINSECOND;
    public static final long MILLISINHOUR    = 60 * MILLISINMINUTE;
    public static final long MILLISINDAY     = 24 * MILLISINHOUR;
    public static final long MILLISINWEEK    = 7  * MILLISINDAY;
    
    public static final int DAYSINWEEK = 7;

    // day of the week bitmap values used by the day of week calculation
    public static final int SUNDAY    = 0x01;
    /**
     * Each day has its own bit, so days can be combined into a mask; MONDAY | FRIDAY is 0x22.
     */
    public static final int MONDAY    = 0x02;
    public static final int TUESDAY   = 0x04;
    public static final int WEDNESDAY = 0x08;
    public static final int THURSDAY  = 0x10;
    public static final int FRIDAY    = 0x20;
    public static final int SATURDAY  = 0x40;
    
    /**
     * Date value for JavaToJPP (to determine Java time value) conversions.
     */

    public static final long JPP_JAVA_DATE_OFFSET = 590114592000000000L;
}
