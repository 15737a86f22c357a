/*
 * Disables a schedule that failed validation by writing it back through the content manager
 * service, and reads the switch that turns validation on. action takes the schedule from the
 * ProcessContext, sets its search path under its parent, marks it disabled and sends one signed
 * update. isScheduleValidationOn reads a configuration property. Neither method throws from inside
 * its try block: failures there are logged and the caller carries on.
 */
package com.norbevia.sds.schedule.validation;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.monitor.MonitorCategory;
import com.norbevia.sds.handler.ProcessContext;

public class InvalidScheduleResolutionUtil {

	public void action(ProcessContext context) {
		ContentManagerServiceClientPort port = null;

		JobBiBusHeaders headers = new JobBiBusHeaders();
		// Getting the port happens outside the try, so a failure here is not caught by this
		// method.
		port = Client.instance().getContentManagerServiceClient(headers);

		port.setLogCategory(MonitorCategory.RUNTIME);

		try {
			Schedule invalidSchedule = context.getScheduleAdapter().getSchedule();
			// Only the first parent reference is used; a missing parent or an empty array throws
			// and is logged by the generic catch.
			String parentsearchpath=invalidSchedule.getParent().getValue()[0].getSearchPath().getValue();

			// A null or empty parent path skips the update entirely, leaving the schedule
			// unchanged.
			if(parentsearchpath!=null && parentsearchpath.length()>0){
				StringProp searchPathProp= new StringProp();
				// For example, a parent path "/content/a" gives "/content/a/schedule".
				searchPathProp.setValue(parentsearchpath+"/schedule");
				invalidSchedule.setSearchPath(searchPathProp);

				BooleanProp disabledProp = new BooleanProp();
				disabledProp.setValue(true);
				invalidSchedule.setDisabled(disabledProp);

				UpdateOptions options = new UpdateOptions();
				options.setIgnoreInvalidObjectReference(true);
				options.setUpdateTenantIDRecursive(true);

				// Signing is set up immediately before the update call that it applies to.
				port.signNextRequest("JSM");
				port.update(new BaseClass[]{invalidSchedule }, options);
			}
		} catch (LocalizableException loc) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, loc);
		} catch (EMFSecurityException e) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
		} catch (Exception e) {
			SDSLogger.getLogger(MonitorCategory.AUDIT).log(SDSLevel.ERROR, e);
		}
	}
	
	public static boolean isScheduleValidationOn() {
		boolean enabled = false;
		try {
			String propertyValue = CRNProperties.getInstance().getProperty("emf.schedule.validation.enabled");
			if (propertyValue != null && propertyValue.trim().length() > 0) {
				// Boolean.valueOf ignores case: "TRUE" enables validation, while "yes" or "1" do
				// not. An unset or blank value keeps false.
				enabled = Boolean.valueOf(propertyValue);
			}
		} catch (PropertiesException ex) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, ex);
		} catch (Throwable t) {
			SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, t);
		}
		return enabled;
	}

}
