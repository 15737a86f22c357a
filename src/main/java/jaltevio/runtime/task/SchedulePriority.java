/*
 * Pairs a schedule priority byte with whether the default priority is enforced; only package code
 * can construct it.
 */
package jaltevio.runtime.task;

/**
 * Represents the priority of a schedule
 *
 */
public class SchedulePriority {
    public byte priority;
    public boolean isDefaultSchedulePriorityEnforced;

    SchedulePriority(byte priority, boolean isDefaultSchedulePriorityEnforced) {
        this.priority = priority;
        this.isDefaultSchedulePriorityEnforced = isDefaultSchedulePriorityEnforced;
    }
}
