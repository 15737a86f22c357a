/*
 * Marker for schedulable ids that only requires them to be Comparable.
 */
package jaltevio.scheduling.core;

public interface ISchedulableId extends Comparable {
}
