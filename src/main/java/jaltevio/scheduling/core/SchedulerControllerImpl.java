/*
 * Adapts Scheduler to ISchedulerController, keeping its own status flag that counts only while the
 * scheduler thread is alive.
 */
package jaltevio.scheduling.core;

/**
 * Implements ISchedulerController by delegating to a Scheduler.
 * Status 1 means active, 0 means inactive.
 */
public class SchedulerControllerImpl
    implements ISchedulerController
{
    private Scheduler m_scheduler;
    private int m_schedulerStatus;

    public SchedulerControllerImpl(Scheduler scheduler)
    {
        m_scheduler = scheduler;
        m_schedulerStatus = 0;
    }

    @Override
    public void startScheduler()
    {
        m_scheduler.startScheduler();
        m_schedulerStatus = 1;
    }

    @Override
    public void stopScheduler()
    {
        m_scheduler.stopScheduler();
        m_schedulerStatus = 0;
    }

    @Override
    public int getSchedulerStatus()
    {
        int result = 0;
        // Reports 1 only when the last call here was start and the thread is alive; a thread that
        // died on its own reads as 0.
        if (m_scheduler != null && m_scheduler.isSchedulerThreadActive()) 
        {
            result = m_schedulerStatus;
        }
        return result;
    }
}
