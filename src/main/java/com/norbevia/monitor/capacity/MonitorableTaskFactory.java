/*
 * Supplies capacity handling with a TaskSource backed by the job queue and passes through work
 * items that are already Tasks. The source is created once in the constructor and reads the
 * service's JobQueueReceiver at that moment.
 */
package com.norbevia.monitor.capacity;

import com.norbevia.monitor.api.IMonitorService;

public class MonitorableTaskFactory implements ITaskFactory {
    private TaskSource m_taskSource;

    public MonitorableTaskFactory(IMonitorService monitorService) {
        m_taskSource = new JobQueueTaskSourceImpl(monitorService);
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.ITaskFactory#getTaskRunnable(java.lang.Object)
     */
    public Task getTaskRunnable(Object work) {
        // Anything else, including null, yields null; nothing is wrapped here.
        if (work instanceof Task) return (Task) work;
        return null;
    }

    /* (non-Javadoc)
     * @see com.norbevia.monitor.capacity.ITaskFactory#getTaskSource()
     */
    public TaskSource getTaskSource() {
        return m_taskSource;
    }
}
