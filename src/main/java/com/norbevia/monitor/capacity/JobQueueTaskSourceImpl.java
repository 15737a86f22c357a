package com.norbevia.monitor.capacity;

import com.norbevia.monitor.api.IMonitorService;
import com.norbevia.monitor.queue.JobQueueReceiver;

/**
 * Task source backed by the JobQueueReceiver of the monitor service.
 */
public class JobQueueTaskSourceImpl implements TaskSource {

    /**
     * Fetched once at construction; a receiver the service hands out later is not picked up.
     */
    private JobQueueReceiver m_jobReceiver;

    public JobQueueTaskSourceImpl(IMonitorService monitorService) {
        m_jobReceiver = monitorService.getJobQueueReceiver();
    }

    /**
     * Returns a task to be executed based upon the work
     * that a capacity item is ready to handle.
     */
    public Object getTask(String serviceName, String serverGroup) {
        return getTask(serviceName, serverGroup, 0);
    }

    public Object getTask(String serviceName, String serverGroup, int waitTimeInSeconds) {
        Object obj = null;
        try {
            // An interrupted wait also yields null, so callers cannot tell it apart from receive
            // returning null.
            obj = m_jobReceiver.receive(serviceName, serverGroup, waitTimeInSeconds);
        } catch (InterruptedException e) {
            // interrupted while waiting: no task
        }
        return obj;
    }

    /**
     * Capacity group has been changed and comes here to enable
     * per service capacity group changes to go into effect right away.
     */
    public void capacityUpdated() {
        // Wakes the receiver as if new entries had arrived, so capacity changes apply without
        // waiting for a real queue entry.
        m_jobReceiver.notifyNewQueueEntries();
    }

    /**
     * If a task retrieved from the queue cannot be serviced for some
     * reason, hand it back to the job receiver.
     */
    public void releaseTask(Object task) {
        // The task should be one obtained from getTask on this source.
        m_jobReceiver.release(task);
    }
}
