/*
 * Checks a schedule's start and end dates and turns any failures into one exception.
 * validateSchedule calls the overridable validate method. Each check reports a problem through
 * validationFailed, which clears the shared valid flag and stores a message. The messages are then
 * joined, logged and thrown. The flag and the message list are never reset, so a second
 * validateSchedule call on the same instance still sees earlier failures.
 */
package com.norbevia.sds.schedule.validation;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.adapter.ScheduleAdapter;

import java.util.ArrayList;
import java.util.Date;

public class BaseScheduleValidator {
	private ArrayList<String> errorMessages = new ArrayList<String>();
	private boolean isScheduleValid = true;

	public final void validateSchedule(ScheduleAdapter scheduleAdaptor) throws ScheduleValidationException {

		validate(scheduleAdaptor);

		if (isScheduleValid == false) {

			String errorMessage = generateErrorMessage();
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR,
					new String[] { " Schedule Validation Failed : " + errorMessage });
			throw new ScheduleValidationException(errorMessage);
		}

	}

	private String generateErrorMessage() {
		StringBuffer sb = new StringBuffer();

		if (errorMessages != null) {
			for (String message : errorMessages) {
				// Null and blank messages are dropped. For example, ["Start date is null", ""]
				// yields "Start date is null\n".
				if (message != null && !message.trim().equals("")) {
					sb.append(message);
					sb.append("\n");
				}

			}

		}
		return sb.toString();
	}

	protected void validate(ScheduleAdapter scheduleAdapter) throws ScheduleValidationException {
		SDSLogger.getLogger(EventManagementCategory.RUNTIME)
				.debug(" validate() method called for class: BaseScheduleValidator");
		Date startDate = scheduleAdapter.getStartDate();
		Date endDate = scheduleAdapter.getEndDate();

		isStartDateSet(startDate);
		// Both checks run even when the first one fails, so all problems found are reported
		// together.
		isStartDateBeforeEndDate(startDate, endDate);
	}

	protected final void validationFailed(String validationFailErrorMessage) {
		isScheduleValid = false;
		errorMessages.add(validationFailErrorMessage);
	}

	private boolean isStartDateSet(Date startDate) {
		if (startDate == null) {
			validationFailed("Start date is null");
			return false;
		}
		return true;
	}

	private boolean isStartDateBeforeEndDate(Date startDate, Date endDate) {
		// Equal dates fail, since compareTo returns 0. A missing end date passes, and a missing
		// start date is left to isStartDateSet.
		if ((startDate != null) && (endDate != null) && (startDate.compareTo(endDate) >= 0)) {
			validationFailed("Schedule start date is after the schedule end date");
			return false;
		}
		return true;
	}

}
