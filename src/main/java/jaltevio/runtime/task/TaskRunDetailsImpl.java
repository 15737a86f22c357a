/*
 * Holds the details of one scheduled task run, built from the triggering event and the task
 * schedule: next run date, tenant, priority, schedule type and, for triggered schedules, the
 * trigger name. Run number, document version id and task options start unset and are filled later
 * through setters. Priority is resolved on request against the user's canUseSchedulingPriority
 * capability, with 3 as the default.
 */
package jaltevio.runtime.task;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.sds.api.converter.scheduling.ScheduleConverter;
import com.norbevia.sds.event.Event;

import java.util.Date;

import jaltevio.scheduling.nc.ITaskSchedule;
import jaltevio.scheduling.nc.NcScheduleWrapper;
import jaltevio.scheduling.schedules.TriggeredSchedule;

public class TaskRunDetailsImpl implements ITaskRunDetails{
   
   private Date m_nextRunDate;
   private int m_runNumber;
   private String m_triggerName = null;
   private byte m_priority;
   private String m_documentVersionID = null;
   private Event m_event;
   private String scheduleType;
   private Option[]           taskOptions          = null;
   private String  m_tenantID = null;

   public TaskRunDetailsImpl(Event event, ITaskSchedule ts, Date nextExecution){
        
      m_event = event;
      m_nextRunDate = ts.getNextExecution();
      m_tenantID = ts.getTenantID();
      // A priority on the event overrides the schedule's; either one is narrowed to a byte, so an
      // int of 300 becomes 44.
      if(event.getPriority() != null)
      {
	  m_priority = (byte) event.getPriority().intValue();
      }
      else
      {
	  m_priority = (byte)ts.getPriority();
      }
            
      // Only the first schedule link is read, so ts needs at least one link.
      NcScheduleWrapper wrapper = ts.getScheduleLinks()[0].getSchedule();
         scheduleType = ScheduleConverter.getOMScheduleType(wrapper);
      
      // The trigger name stays null for any schedule that is not a TriggeredSchedule.
      if (wrapper.getSchedule() instanceof TriggeredSchedule)
      {
         m_triggerName = ((TriggeredSchedule) wrapper.getSchedule()).getTrigger();
      }
   }
   
   @Override
   public Event getEvent() {
      return m_event;
   }

   @Override
   public Date getTaskNextRunDate() {
      return m_nextRunDate;
   }

   @Override
   public int getRunNumber() {
      return m_runNumber;
   }

   @Override
   public void setRunNumber(int runNumber) {
      m_runNumber = runNumber;
   }
   
   @Override
   public boolean isCancelledRun() {
      // Throws NullPointerException if the event has no status.
      return m_event.getStatus().equals(EventStatus.CANCELLED);
   }
   
   @Override
   public String getCancelledBy() {
      return m_event.getCancelUser();   
   }

   @Override
   public String getScheduleTrigger()
   {
      return m_triggerName;
   }
   
   @Override
   public String getScheduleType() {
      return scheduleType;
   }
    
   @Override
   public byte getSchedulePriority(BiBusHeader header)
   {
       // A stored priority of 3 is returned without a capability lookup; any failure during the
       // lookup is logged at debug level and also yields 3.
       byte schedulePriority = 3;
       try
       {
           if(m_priority != 3)
           {
               boolean hasCanUseSchedulingPriorityCapability = AuthenticatorFactory.getInstance ().hasCapability(header,UserCapabilityEnum.canUseSchedulingPriority);
               SchedulePriority sp = getSchedulePriority(hasCanUseSchedulingPriorityCapability);
               schedulePriority = sp.priority;
           }
       }
       catch(Exception ex)
       {
           SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("Exception 2: Error getting schedule priority: "+ ex);
       }
       return schedulePriority;
   }
   
   @Override
   public SchedulePriority getSchedulePriority(boolean hasCanUseSchedulingPriorityCapability)
   {
       // The returned flag is true only when a non-default priority was replaced by 3 for lack of
       // the capability; for example a stored 1 stays 1 when the user has the capability or the
       // check is disabled, and becomes 3 with the flag true otherwise.
       SchedulePriority sp = null;
       boolean isSchedulingPriorityCapabilityCheckDisabled = false;
       try
       {
           // Built before the property read, so an exception from that read still returns the
           // default priority 3.
           sp = new SchedulePriority((byte)3,false);
           if(m_priority != 3)
           {
               // The property defaults to false, so the capability check applies unless it is set.
               isSchedulingPriorityCapabilityCheckDisabled = CRNProperties.getProperty("emf.scheduling.priority.capability.check.disabled", false);
           
               if(!isSchedulingPriorityCapabilityCheckDisabled)
               {
                   if(hasCanUseSchedulingPriorityCapability)
                   {
                       sp = new SchedulePriority(m_priority,false);
                   }
                   else
                   {
                       sp = new SchedulePriority((byte)3,true);
                       String logMsg = "The schedule user does not have canUseSchedulingPriority capability, so default priority 3 will be used for the current schedule task run.";
                       SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO, null, new Object[]{logMsg});
                   }
               }
               else
               {
                   sp = new SchedulePriority(m_priority, false);
               }
           }
       }
       catch(Exception e)           
       {
           SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug("Exception 2: Error retriving schedule priority: "+ e);
       }
       return sp;
   }
   
   @Override
   public void setDocumentVersionID(String documentVersionID) {
      m_documentVersionID = documentVersionID; 
   }
   
   @Override
   public String getDocumentVersionID() {
      return m_documentVersionID;
   }
   
   @Override
   public Option[] getTaskOptions()
   {
      return taskOptions;
   }
   
   @Override
   public void setTaskOptions(Option[] taskOptions)
   {
   	  this.taskOptions = taskOptions;
   }

   @Override
   public String getTenantID()
   {
     return m_tenantID;
   }
  
}
