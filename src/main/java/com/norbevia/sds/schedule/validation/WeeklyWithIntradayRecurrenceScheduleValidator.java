/*
 * Validator for "weeklyWithIntradayRecurrence" schedules that adds a debug trace and otherwise
 * relies entirely on the base date checks.
 */
package com.norbevia.sds.schedule.validation;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.sds.adapter.ScheduleAdapter;

public class WeeklyWithIntradayRecurrenceScheduleValidator extends BaseScheduleValidator {

	@Override
	protected void validate(ScheduleAdapter scheduleAdapter) throws ScheduleValidationException {
		SDSLogger.getLogger(EventManagementCategory.RUNTIME)
				.debug(" validate() method called for class: WeeklyWithIntradayRecurrenceScheduleValidator");
		// Delegates to the base checks, which record failures through validationFailed.
		super.validate(scheduleAdapter);
	}

}
