/*
 * Maps schedule type strings to validator classes and creates a fresh validator for each request.
 * The single factory is built lazily under a class lock, and its constructor fills the map once.
 * getValidator then looks up the type and creates the class by reflection, so each call gets a
 * validator with empty error state. Types absent from the map, including a null type, get a plain
 * BaseScheduleValidator.
 */
package com.norbevia.sds.schedule.validation;

import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.HashMap;

public class ScheduleValidatorFactory {
	// Singleton
	private static ScheduleValidatorFactory scheduleValidatorFactory = null;

	/**
	 * Each class stored here must extend BaseScheduleValidator and have an accessible no-argument
	 * constructor, for the reflective creation and cast to work.
	 */
	private HashMap<String, Class> scheduleValidators;

	private ScheduleValidatorFactory() {

		scheduleValidators = new HashMap<String, Class>();

		defineValidatorClassMappings();
	}

	public static ScheduleValidatorFactory getInstance() {
		// The null check and the creation both sit inside the lock, so concurrent first calls
		// build only one factory.
		synchronized (ScheduleValidatorFactory.class) {
			if (scheduleValidatorFactory == null) {
				scheduleValidatorFactory = new ScheduleValidatorFactory();
			}
		}
		return scheduleValidatorFactory;
	}

	public synchronized BaseScheduleValidator getValidator(String scheduleType) {

		BaseScheduleValidator scheduleValidator = null;

		try {
			Class validatorClass = scheduleValidators.get(scheduleType);
			if (validatorClass != null) {
				// A failure to create or cast the instance falls to the catch below and leaves the
				// result null.
				scheduleValidator = (BaseScheduleValidator) validatorClass.newInstance();

			} else {
				// if no matching validator or unsupported
				// schedule types are provided
				scheduleValidator = new BaseScheduleValidator();
			}
		} catch (Exception ex) {
			SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR,
					new String[] { ex.getMessage() });
		}

		// For example, "weekly" returns a new WeeklyScheduleValidator and "hourly" a new
		// BaseScheduleValidator; the result is null only after a caught failure.
		return scheduleValidator;
	}

	private synchronized void defineValidatorClassMappings() {
		scheduleValidators.put("once", RunOnceScheduleValidator.class);
		scheduleValidators.put("trigger", TriggerScheduleValidator.class);
		// Subscription schedules are mapped directly to the base class.
		scheduleValidators.put("subscription", BaseScheduleValidator.class);

		scheduleValidators.put("daily", DailyScheduleValidator.class);
		scheduleValidators.put("dailyWithIntradayRecurrence",
				DailyWithIntradayRecurrenceScheduleValidator.class);

		scheduleValidators.put("weekly", WeeklyScheduleValidator.class);
		scheduleValidators.put("weeklyWithIntradayRecurrence",
				WeeklyWithIntradayRecurrenceScheduleValidator.class);

		scheduleValidators.put("monthlyAbsolute",
				MonthlyAbsoluteScheduleValidator.class);
		scheduleValidators.put("monthlyRelative", MonthlyRelativeScheduleValidator.class);
		scheduleValidators.put("monthlyAbsoluteWithIntradayRecurrence",
				MonthlyAbsoluteWithIntradayRecurrenceScheduleValidator.class);
		scheduleValidators.put("monthlyRelativeWithIntradayRecurrence",
				MonthlyRelativeWithIntradayRecurrenceScheduleValidator.class);

		scheduleValidators.put("yearlyAbsolute", YearlyAbsoluteScheduleValidator.class);
		scheduleValidators.put("yearlyRelative", YearlyRelativeScheduleValidator.class);
		scheduleValidators.put("yearlyAbsoluteWithIntradayRecurrence",
				YearlyAbsoluteWithIntradayRecurrenceScheduleValidator.class);
		scheduleValidators.put("yearlyRelativeWithIntradayRecurrence",
				YearlyRelativeWithIntradayRecurrenceScheduleValidator.class);

	}
}
