package com.norbevia.sds.core;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.sds.api.ScheduleService;

/**
 * This class can be used by external entities to repair norbevia schedule
 * objects in the content store if an exception occurs during processing
 * caused by them.
 */
public class ScheduleMender {
	
	 /**
	  * Created eagerly when the class loads; the private constructor keeps this the only instance.
	  */
	 private static ScheduleMender m_instance = new ScheduleMender();

  /**
   * Gets the singleton
   * @return this classes singleton
   */
	public static ScheduleMender instance() {
		return m_instance;
	}

  /**
   * Looks up the norbevia schedule object that references the given emschedid
   * and adds it again through the schedule service.
   * @param emschedid to test for. can be null
   */
  public void mendSchedule(String emschedid) {
    final JobBiBusHeaders hdr = makeHeaders();
	  Schedule schedule = null;
    // With a null id no query is sent, and the null schedule is logged below.
    if (emschedid != null)
	    schedule = getSchedule(hdr, emschedid);
	  if (schedule == null)	{
      SDSLogger.getLogger(EventManagementCategory.RUNTIME).
          log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION_ERROR, 
          new Object[]{emschedid});
	    return;
	  }
    // The schedule is re-added through the schedule service using the copy read from the content
    // store.
    final ScheduleService sservice = ScheduleService.getInstance();
    try {
      Schedule[] schedules = sservice.addSchedules(new Schedule[]{schedule});
      // An empty result means nothing was added and is reported as a failure. Any other result is
      // reported as a repaired corruption.
      if (schedules.length == 0)
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).
          log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION_ERROR, 
          new Object[]{emschedid});
      else
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).
          log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION, new Object[0]);
    } catch (Exception e) {
      SDSLogger.getLogger(EventManagementCategory.RUNTIME).
          log(SDSLevel.ERROR, EmsI18NCode.SCHDR_REPAIR_CORRUPTION_ERROR, 
          new Object[]{emschedid});
    }
  }

  /**
   * Retrieve a norbevia schedule object with the given emschedid.
   * @param hdr headers used for the content manager request
   * @param emschedid to test for. can be null
   * @return the schedule found or null if none found. The schedule does not
   *  include bursting parameters and description. Has taskId set to the given emschedid.
   */
	private Schedule getSchedule(JobBiBusHeaders hdr, String emschedid) {
		Schedule schedule = null;
		ContentManagerServiceClientPort cms = null;
		try {
		    cms = Client.instance().getContentManagerServiceClient(hdr);
        // Bursting parameters and the description are not requested, so the re-added schedule
        // lacks them.
        final PropEnum query_props[] = {
          PropEnum.defaultName, PropEnum.parent, PropEnum.version, 
          PropEnum.parameters, PropEnum.runOptions, PropEnum.timeZoneID,
          PropEnum.triggerName, PropEnum.active, PropEnum.credential,
        // trigger values
          PropEnum.dailyPeriod, PropEnum.endDate, PropEnum.endType,
          PropEnum.everyNPeriods, PropEnum.monthlyAbsoluteDay, 
          PropEnum.monthlyRelativeDay, PropEnum.monthlyRelativeWeek,
          PropEnum.startDate, PropEnum.type, PropEnum.weeklyFriday,
          PropEnum.weeklyMonday, PropEnum.weeklySaturday, PropEnum.weeklySunday,
          PropEnum.weeklyThursday, PropEnum.weeklyTuesday, PropEnum.weeklyWednesday,
          PropEnum.yearlyAbsoluteDay, PropEnum.yearlyAbsoluteMonth, 
          PropEnum.yearlyRelativeDay, PropEnum.yearlyRelativeMonth,
          PropEnum.yearlyRelativeWeek
        };
        final QueryRequest query = new QueryRequest();
        final QueryOptions qo = new QueryOptions();
        query.setOptions(qo);
        query.setProperties(query_props);
        query.setSearch("" + "//schedule[@taskID='" + emschedid + "']");
        cms.signNextRequest("JSM");
		    final BaseClass bc = cms.query(query);
		    // Any result that is not a Schedule leaves the return value null.
		    if (bc instanceof Schedule) {
          schedule = (Schedule)bc;
          // taskID is not among the queried properties, so it is set here. The re-added schedule
          // then still references emschedid.
          TokenProp taskid = new TokenProp();
          taskid.setValue(emschedid);
          schedule.setTaskID(taskid);
		    }
		} catch (Exception e) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).
                log(SDSLevel.ERROR, EmsI18NCode.OTH_CM_ERROR, 
                		new Object[] {e.getLocalizedMessage()});
		} finally {
		    // The client is closed whenever one was obtained, including after a failed query.
		    if (cms != null)
		        cms.close();
		}
		return schedule;
	}

	/**
	 * Makes bibus headers with an empty tracking element
	 * @return the headers
	 */
	private JobBiBusHeaders makeHeaders() {
    	final BiBusHeader hdr = new BiBusHeader();
        hdr.setTracking(new Tracking());
    	return new JobBiBusHeaders(hdr);
    }


	private ScheduleMender() { }
}
