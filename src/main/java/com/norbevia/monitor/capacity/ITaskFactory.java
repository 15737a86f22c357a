/*
 * Pairs a source of queued work with converting that work into Tasks.
 */
package com.norbevia.monitor.capacity;

public interface ITaskFactory {
    Task getTaskRunnable(Object work);
    TaskSource getTaskSource();
}
