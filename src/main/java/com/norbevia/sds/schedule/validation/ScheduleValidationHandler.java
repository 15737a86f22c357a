/*
 * Process handler that validates the schedule in a ProcessContext and disables it when validation
 * fails. It reads the schedule type string, gets a matching validator from
 * ScheduleValidatorFactory, and calls validateSchedule. A ScheduleValidationException leads to
 * InvalidScheduleResolutionUtil.action, which writes the schedule back as disabled. Exceptions are
 * logged rather than rethrown, so the surrounding process continues.
 */
package com.norbevia.sds.schedule.validation;

import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

public class ScheduleValidationHandler implements ProcessHandler {
	
	/**
	 * Created eagerly; the private constructor keeps every caller on this single instance.
	 */
	private static ScheduleValidationHandler instance = new ScheduleValidationHandler();
	
	private ScheduleValidationHandler() {
		
	}
	
	public static ScheduleValidationHandler getInstance(){
		return instance;
	}
	
	@Override
	public void invoke(ProcessContext context) throws ProcessHandlerException {
		try {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("ScheduleValidationHandler -> invoke() called");
			Schedule schedule = context.getScheduleAdapter().getSchedule();
			String scheduleType=schedule.getType().getValue();
			
			// An unknown type still yields a base validator. The result is null only if creating
			// the instance failed, and that case ends in the generic catch below.
			BaseScheduleValidator scheduleValidator =  ScheduleValidatorFactory.getInstance().getValidator(scheduleType);
			scheduleValidator.validateSchedule(context.getScheduleAdapter());
	  } catch(ScheduleValidationException ex)  {
		  SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR, new String[] {" Schedule Validation Failed : " +ex.getMessage()} );
		  
		  // Disable the schedule that failed validation
		  InvalidScheduleResolutionUtil isru = new InvalidScheduleResolutionUtil();
		  isru.action(context);
		  SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR, new String[] {" The Schedule has been disabled. "
					  	} );
	  } catch (Exception ex){
		  // Failures other than a validation failure, such as a missing type, are only logged, and
		  // the schedule stays enabled.
		  SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.GEN_THROWABLE_ERROR, new String[] {" Error during Schedule Validation : " +ex.getMessage()} );
	  }
	}
}
