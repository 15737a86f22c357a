/*
 * Checked exception carrying the newline-joined failure messages from one schedule validation.
 */
package com.norbevia.sds.schedule.validation;

public class ScheduleValidationException extends Exception {

	public ScheduleValidationException() {
		super();
	}

	public ScheduleValidationException(String message) {
		super(message);
	}
}
