/*
 * Carries one SchedulableQuery result: the chosen run dates in returned order, whether the scan
 * ran out of dates, and how many matches were skipped.
 */
package jaltevio.scheduling.core;

import com.norbevia.sds.event.Event;

public class SchedulableQueryResponse {
	private Event [] runDates;
	private boolean isComplete;
	/**
	 * May be negative; the negative-skip paths store values such as -skipCount.
	 */
	private int skipped;

	public SchedulableQueryResponse( Event [] runDates,
							  		 boolean isComplete,
							  		 int skipped) {
		this.runDates = runDates;
		this.isComplete = isComplete;
		this.skipped = skipped;
	}

	public Event[] getRunDates() {
		return runDates;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public int getSkipped() {
		return skipped;
	}
}
