/*
 * Declares starting, stopping and querying the scheduler, with the two constants below as status
 * values.
 */
package jaltevio.scheduling.core;

public interface ISchedulerController {
    public static final int SCHEDULER_STOPPED = 0;
    public static final int SCHEDULER_RUNNING = 1;

    public void startScheduler();
    public void stopScheduler();
    public int getSchedulerStatus();
}
