package jaltevio.scheduling.nc;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.ems.EventManagementCategory;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.AuditStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.UserAccountUtil;
import com.norbevia.sds.event.Event;
import com.norbevia.sds.event.EventId;
import com.norbevia.sds.event.IEventId;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import jaltevio.debug.Debug;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.agent.ITask;
import jaltevio.logictier.base.INCBaseObjectConsumer;
import jaltevio.logictier.base.NCBaseObjectImpl;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.PersistManagerException;
import jaltevio.runtime.IRunTimeManager;
import jaltevio.runtime.task.ITaskRunDetails;
import jaltevio.runtime.task.TaskRunDetailsImpl;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.services.RepositoryServicesImpl;

/**
 * Persistent scheduling state for one task, combining the schedules reached through its schedule
 * links. The next run events are cached and recomputed lazily whenever m_computeNextRunDate is
 * set. Equality and hash code depend only on the NC object id.
 */
public class TaskScheduleImpl extends NCBaseObjectImpl implements ITaskSchedule
{
  // UID required for serialisation to / from persistence
   static final long serialVersionUID = 70009003L;

  //
  // Private static fields.
  //

  /**
   * Default value for the run option.
   */
  private final static int DEFAULT_RUN_OPTION = 1;

  //
  // Private instance fields.
  //

  /**
   * NC object id of the task to which this object is scheduling.
   */
  private NCObjectId m_taskId;

  /**
   * Array containing the links to the {@link NcSchedule} objects from which 
   * this object combines schedules. This array cannot be null.
   */
  private ScheduleLink [] m_scheduleLinks;

  /**
   * The date this task last ran.
   */
  private Date m_lastRunDate;

  /**
   * The earliest date the next execution may happen, set when a delay is active.
   */
  private Date m_earliestRunDate;

  /**
   * The delay used by the scheduler. 
   */
  private long m_delay;

  /**
   * Whether this object is transient.
   */
  transient private boolean m_isTransient = false;
  
  /** The run option. */
  private int m_runOption = DEFAULT_RUN_OPTION;

  /** When to expect next invokation from the scheduler.  */
  private Event[] m_nextRunEvents;
  /** Date for the above events. */
  private Date m_nextRunDate;
  /** Whether the next execution must be recomputed. */
  private boolean m_computeNextRunDate = true;

  /**
   * Default priority, given to synthetic events and to overrides that carry none. An override with
   * this priority counts as default.
   */
  private int m_priority = 3;
  private String m_ownerStoreID;

  private String tenantID;



  //
  // Constructors.
  //

  /**
   * Basic constructor. Uses defaults for other attributes: 
   * null for schedule links, last run time and next run time. 
   * Run option is default.
   */
  public TaskScheduleImpl()
  {
    this(null, null, null, DEFAULT_RUN_OPTION, 0);
  }

  /**
   * Constructor.
   * Uses defaults for other attributes: null for last run time and next run
   * time. Run option is default.
   * @param schedulelinks the links to the combined schedules.
   */
  public TaskScheduleImpl(ScheduleLink [] schedulelinks)
  {
    this(schedulelinks, null, null, DEFAULT_RUN_OPTION,0);  
  }

  /**
   * Constructor.
   * @param schedulelinks the links to the combined schedules.
   * @param nextRunDate the next date and time when the scheduler will run.
   * @param last_execution the last time this schedule ran.
   * @param runOption the run option.
   * @param delay the recurring delay.
   */
  public TaskScheduleImpl(ScheduleLink [] schedulelinks, 
                          Date nextRunDate,
                          Date last_execution,
                          int runOption,
                          int delay)
  {
    // A null link array becomes empty, so other methods can index m_scheduleLinks without a null
    // check.
    if (schedulelinks == null)
      m_scheduleLinks = new ScheduleLink[0];
    else
      m_scheduleLinks = schedulelinks;

    m_nextRunDate = nextRunDate;
    m_lastRunDate = last_execution;
    m_runOption = runOption;
    m_delay = delay;
  }

  /**
   * Constructor.
   * @param runOption the run option.
   * @param last_execution the last time this schedule ran.
   * @param nextRunDate the next date and time when the scheduler will run.
   * @param delay the recurring delay.
   */
  public TaskScheduleImpl(int runOption, Date last_execution, Date nextRunDate
                                                                 ,long delay)
  {
    this(null,nextRunDate, last_execution, runOption, (int)delay);
  }

  //
  // Public methods from ITaskSchedule
  //

  /**
   * Activates the delay of the task schedule, e.g. after a task 
   * has been completed.
   * The method returns true if the state of this object
   * has changed as a result of this call. 
   * It will return false if the state has not changed in any way.
   *
   * For example, a task may be explicitly scheduled for 2:00pm. 
   * It may be delayed until 2:20pm. If this method is called at
   * 2:10pm, the new explicitly requested date will be 2:30pm.
   */
  public boolean activateDelay() 
  {
  
    String msg = "TaskScheduleImpl.TaskScheduleImpl : SCHEDULING_TASKSCHEDULE_ACTIVATEDELAY_CALLED";
    AuditProperties ap = AuditPropUtil.doProps(getClass(), AuditStatus.BLANK);
    SDSLogger.getLogger(JSMCommonCategory.RUNTIME).log(SDSLevel.INFO,null,new String[]{msg}, ap);
        
    // The method returns true only when a new earliest run date was set.
    boolean stateChanged = false;
    
    // Check for 0 delay
    // If no delay, earliest run is current time.
    if(m_delay == 0) 
    {
      // If this is set to null no minimum run time so now, if scheduled
      // then scheduled is next. If on-time task, then rule will do this.
      m_earliestRunDate = null;
      return stateChanged;
    }
    
    // Without cached next run events, a nonzero delay changes nothing and the previous earliest
    // run date is kept.
    if(m_nextRunEvents != null && m_nextRunEvents.length > 0)
    {
      // Does the next execution date change as a consequence of delay?
      Date current = new Date();
      long nowTime = current.getTime();
      long millisToNextExecution = m_nextRunEvents[0].getRunDate().getTime() - nowTime;

      // Worked example: now is 14:10, the delay is 1,200,000 ms (20 minutes) and the next event is
      // 14:15. That is 300,000 ms away, which is less than the delay, so the earliest run becomes
      // 14:30. An event 30 minutes away leaves the state unchanged.
      if (millisToNextExecution < m_delay)
      { // Config has changed.
        // Set time for next run must be > current time + delay
        long newMillisToNext = nowTime + m_delay;
        m_earliestRunDate = new Date(newMillisToNext);
        
        if (Debug.debug)
          System.out.println("Expect next time near: "+ m_earliestRunDate.toString());
  
        // Set this to force a recalc - m_nextRunDate will contain old value.
        m_computeNextRunDate = true;
        
        stateChanged = true;
      }
    }

    return stateChanged;
  }

  /**
   * @return the last date this task was run.
   */
  public Date getLastExecution()
  {
    return m_lastRunDate;
  }

  /**
   * The recompute is lazy. Callers always get the date of the first cached event, or null when no
   * schedule yields one.
   */
  public Date getNextExecution()
  {
    if (m_computeNextRunDate) 
    {
      setNextRequiredExecution();
      m_computeNextRunDate = false;
    }
 
    if(m_nextRunEvents != null && m_nextRunEvents.length > 0)
      return m_nextRunEvents[0].getRunDate();

    return null;
  }

  /**
   * @return the option used to determine how missed executions
   *         are treated. Default is 1.
   */
  public int getRunOption()
  {
    return m_runOption;
  }


  public ScheduleLink[] getScheduleLinks()
  {
    return m_scheduleLinks; 
  }

  public void setScheduleLinks(ScheduleLink[] scheduleLinks)
  {
    if (scheduleLinks == null)
    {
      m_scheduleLinks = new ScheduleLink[0];
    }
    else
    {
      m_scheduleLinks = scheduleLinks;
    }
    // Computing Almost-next-execute of all the schedule links
    Event[] events = null;
    // Events at the current next run date are recomputed inclusively against the new links. Only
    // events whose run date equals it are kept. If none match, the previous next run events stay
    // cached until the forced recompute.
    if(m_nextRunDate != null) 
      events = getNextExecute(m_nextRunDate, true, true);

    // Now
    //  Weed out unwanted events
    //   keeps the events with runDate == m_nextRunDate
    List eventsList = new ArrayList();
    if(events != null && events.length > 0)
    {
      for (int i = 0; i < events.length; i++) 
      { 
        if(events[i].getRunDate().equals(m_nextRunDate))
        {
          eventsList.add(events[i]);
        }
      }
      if(eventsList.size() > 0)
        m_nextRunEvents = (Event[])(Event[])eventsList.toArray(new Event[0]);
    }

    // Set the m_earliest..
    m_earliestRunDate = null;
    m_computeNextRunDate = true;
  }


  /**
   * @return the recurring delay for this object.
   *         Default is 0.
   */
  public long getDelay()
  {
    return m_delay;
  }

  /**
   * Sets the last execution date.
   */
  public void setLastExecutionDate(Date last_execution)
  {
    m_lastRunDate = last_execution;
  }

  /**
   * Calls runTask() on the runTimeManager to execute a task. This task is
   * assumed to be the task which this object schedules. The task is passed
   * as an argument to improve performance.
   */
  public void runTask(IRunTimeManager runTimeManager, ITask task)
  {
    //
    // Set the last execution date.
    //
    m_lastRunDate = null;
    // The last run date is taken from the events now due, before the recompute below replaces
    // m_nextRunEvents. For run option 2, that recompute searches onward from this date.
    if(m_nextRunEvents != null && m_nextRunEvents.length >0)
    {
      m_lastRunDate = m_nextRunEvents[0].getRunDate();
    }

    //
    // Events due to run now.
    //
    Event eventsToRun[] = m_nextRunEvents;
    
    //
    //Now compute the next time the scheduled.
    //
    setNextRequiredExecution();
    Date nextRunTime = null;
    if (m_nextRunEvents != null && m_nextRunEvents.length >0) 
      nextRunTime = m_nextRunEvents[0].getRunDate();


    // Next run is now up to date.
    m_computeNextRunDate = false;

    //
    // run the task.
    //
    Event eventToRun = null;
    // These dates are only used by the log message below. That message fires only when there were
    // no due events, so both dates then still hold the current time.
    Date eventReqStDate = new Date();
    Date schReqStDate = new Date();
    for(int i=0; eventsToRun!=null && i<eventsToRun.length; i++)
    {
      Event event = eventsToRun[i];
      eventReqStDate = event.getRequestedStartDate();
      schReqStDate = event.getScheduledStartDate();
      if(event.isOverride())
      {
        if (event.getStatus() != null && event.getStatus().equals(EventStatus.CANCELLED))
        {
          String cancelledBy = resolveIfCredential(event.getCancelUser()); 
          event.setCancelUser(cancelledBy);
        }
        removeOverrideEvent(event);
      }
      // The first due event is chosen unless a later SCHEDULED event has a later scheduled start.
      // Override events among the due ones are removed from every link, and a cancelled override
      // first has its cancel user resolved.
      if(eventToRun == null)
      {
        eventToRun = event;
      }
      else 
      {
        if(event.getStatus().equals(EventStatus.SCHEDULED))
        {
          if(event.getScheduledStartDate().after(eventToRun.getScheduledStartDate()))
          {
            eventToRun = event;
          }
        }
      }
    }

    if(eventToRun == null)
    {
    	String requestedDate = DateFormat.getDateInstance().format(eventReqStDate);
    	String schduledDate = DateFormat.getDateInstance().format(schReqStDate);    
      SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.ALL, null, new Object []{"An Event found is not supposed to run now, it will run on its scheduled time, details of event are: requested date" + requestedDate+ ", scheduled date " +schduledDate});
    } 
    else 
    {
      ITaskRunDetails trd = new TaskRunDetailsImpl(eventToRun, this, nextRunTime);
      runTimeManager.runTask(task, this, trd);
    }
    // remove delayedevents whose requested starttime is less than current
    List overridenEvents = getOverriddenEvents();
    Iterator iter = overridenEvents.iterator();
    while(iter.hasNext()) 
    {
      Event overriddenEvent = (Event)iter.next();
      // After the run, overrides whose requested start is not after the last run date are
      // discarded. Overrides with no requested start date are kept.
      if((overriddenEvent.getRequestedStartDate() != null) && (m_lastRunDate != null) &&
         !(overriddenEvent.getRequestedStartDate().after(m_lastRunDate))) 
      {
        // get rid of it
        removeOverrideEvent(overriddenEvent);
      }
    }
  }

  public void runTask(IRunTimeManager runTimeManager)
  {
    runTask(runTimeManager, null);
  }

  /**
   * Sets the run option.
   * @see #getRunOption
   */
  public void setRunOption(int runOption)
  {
    m_runOption = runOption;

    // Run option has changed. Force recalculation of next_execution.
    m_earliestRunDate = null;
    m_computeNextRunDate = true;
  }

  /**
   * Sets the recurring delay.
   * @param delay the recurring delay in milliseconds.
   * @see #getDelay
   */
  public void setDelay(long delay)
  {
    m_delay = delay;

    // Force recalculation of next_execution.
    m_earliestRunDate = null;
    m_computeNextRunDate = true;
  }

  public boolean equals(Object object)
  {
    boolean isEqual = false;

    if (object != null && object instanceof ITaskSchedule)
    {
      ITaskSchedule taskSchedule = (ITaskSchedule) object;
      if (this.getNCObjectId().equals(taskSchedule.getNCObjectId()))
      {
        isEqual = true;
      }
    }
    return isEqual;
  }

  //
  // Private methods.
  //
  
  /**
   * Sets the next requied execution time for this task.
   */
  private synchronized void setNextRequiredExecution()
  {
    Date current = new Date();
    setNextRequiredExecution(current);
  }
  
  /**
   * Sets the next requied execution time for this task, searching from
   * the supplied date/time.
   */
  private synchronized void setNextRequiredExecution(Date current)
  {
    // The search reference defaults to the last run. An active earliest run date moves current
    // forward to it, and it replaces the reference only when it falls after the last run.
    Date referenceDate = m_lastRunDate;

    // Take account of earliest use date.
    if (m_earliestRunDate != null)
    {
      if (current.before(m_earliestRunDate))
      {
        current = m_earliestRunDate;
      }
        
      if (m_lastRunDate != null && m_earliestRunDate.after(m_lastRunDate))
      {
        referenceDate = m_earliestRunDate;
      }
    }
      

    Event[] thisScheduleNextExecute = null;
    Event[] earliestExecute = null;
    // Use the reference date to get the next execution for run option 2.
    if (m_runOption == 2)
    {
      // Run option 2 starts from the reference date and steps forward one execution at a time. It
      // stops at the first execution that is not before current. Any other option searches
      // strictly after current.
      thisScheduleNextExecute = getNextExecute(referenceDate, false, true);
      if (thisScheduleNextExecute != null && thisScheduleNextExecute.length > 0)
      {
        // Is next execution before now? 

        while (  thisScheduleNextExecute != null
               &&thisScheduleNextExecute.length > 0
               && thisScheduleNextExecute[0].getRunDate().before(current))
        {
          // Increment if so.
          thisScheduleNextExecute = 
            getNextExecute(thisScheduleNextExecute[0].getRunDate(), false, true);
        }
      }
    }
    // Otherwise search from the current date.
    else
    {
      thisScheduleNextExecute = getNextExecute(current, false, true);

    }

    if(earliestExecute == null || earliestExecute.length == 0)
    {
      earliestExecute = thisScheduleNextExecute;
    } 
    // Find minimum.
    // The object thisSchedule.. can be null if the linked schedules have expired.
    if (thisScheduleNextExecute != null && thisScheduleNextExecute.length > 0 &&
        thisScheduleNextExecute[0].getRunDate().before(earliestExecute[0].getRunDate()))
    {
      earliestExecute = thisScheduleNextExecute;
    }
    
    // m_nextRunEvents may become null here when the linked schedules yield nothing. m_nextRunDate
    // is then left at its previous value.
    m_nextRunEvents = earliestExecute;

    if(earliestExecute != null && earliestExecute.length > 0)
    {
      m_nextRunDate = earliestExecute[0].getRunDate();
    }
  }
  
  /**
   * Finds all the Active ScheduleLinks and return
   * @return ScheduleLink[]
   * */
  private ScheduleLink[] getActiveScheduleLinks()
  {
    Vector list = new Vector();
    if( m_scheduleLinks != null)
    {
      for(int i = 0; i < m_scheduleLinks.length; i++ )
      {
        if(m_scheduleLinks[i].isActive())
          list.add(m_scheduleLinks[i]);
      }
    }
    ScheduleLink[] scheduleLinks = new ScheduleLink[list.size()];
    list.toArray(scheduleLinks);
    return scheduleLinks;
  }
  
  
  //
  // Public methods from ITaskSchedule 
  //
  
  
  public void addScheduleLink(ScheduleLink scheduleLink)
  {
    // Links are identified by schedule id, and two null ids count as equal. A duplicate link is
    // ignored and does not force a recompute.
    boolean linkFound = false;
    NCObjectId linkId = scheduleLink.getScheduleId();
    for (int i = 0; i< m_scheduleLinks.length && !linkFound; i++) 
    {
      NCObjectId existingId = m_scheduleLinks[i].getScheduleId();
      if ( linkId == existingId || (linkId != null && linkId.equals(existingId)) ) 
        linkFound = true;
    }

    if (!linkFound) 
    {
      ScheduleLink [] newArray = new ScheduleLink[m_scheduleLinks.length + 1];
      for (int i = 0; i < m_scheduleLinks.length; i++) 
        newArray[i] = m_scheduleLinks[i];
      
      newArray[m_scheduleLinks.length] = scheduleLink;
      m_scheduleLinks = newArray;
      m_earliestRunDate = null;
      m_computeNextRunDate = true;
    }
  }

  public void addOverrideEvent (Event event) 
  {
    ScheduleLink schedLink;
    for(int i=0; i<m_scheduleLinks.length; i++)
    {
      schedLink = m_scheduleLinks[i];
      schedLink.addOverrideEvent(event);
    }
  }
  
  /** Returns list of override events with same earliest requestedstartdate */
  private List getNextDelayedEvent(Date date, boolean inclusive)
  {

    // Each active link contributes its own list, ranked by the requested start date of its first
    // element. The earliest list wins. Lists with an equal date are appended onto the list already
    // chosen, so the result is null when no active link has delayed events.
    List eventList = null;
    ScheduleLink schedLink = null;
    List next = null;
    Date earliestEventDate = null;
    Date nextDate = null;

    for(int i =0; i<m_scheduleLinks.length; i++)
    {
      schedLink = m_scheduleLinks[i];
      if (schedLink.isActive())
      {
        next = schedLink.getNextDelayedEvents(date, inclusive);


        if(next != null && next.size() > 0) 
        {
          nextDate = ((Event)next.get(0)).getRequestedStartDate();
          if(eventList == null)
          {
            eventList = next;
            earliestEventDate = nextDate;
          }
          else
          {
            if(nextDate.before(earliestEventDate))
            {
              eventList = next;
              earliestEventDate = nextDate;
            }
            else if(nextDate.equals(earliestEventDate))
            {
              //add all
              eventList.addAll(next);
              earliestEventDate = nextDate;
            }
          }
        }
      }
    }
    //return the discovered events
    return eventList;
  }

  /**
   * A null schedule id adds the override to every link. Otherwise only the first link with that id
   * gets it, and an unknown id adds it to none.
   */
  public void addOverrideEvent(Event event, NCObjectId schedule_id)
  {
    if (schedule_id == null)
    {
      addOverrideEvent(event);
    }
    else 
    {
      boolean found = false;
      for(int i=0; !found && i<m_scheduleLinks.length; i++)
      {
        if(m_scheduleLinks[i].getScheduleId().equals(schedule_id))
        {
          found = true;
          m_scheduleLinks[i].addOverrideEvent(event);
        }
      }
    }
    //If the event has the next run date
    // update the next run events.
    if( m_nextRunDate != null 
        && event.getRunDate() != null 
        && event.getRunDate().equals(m_nextRunDate))
    {
      //Simple case
      if(m_nextRunEvents == null)
      {
        m_nextRunEvents = new Event[1];
        m_nextRunEvents[0] = event;
      }
      else
      {
        // Replace a matching event, otherwise add it to the list.
        List nextRunEventsList = new ArrayList();
        for(int i = 0; i < m_nextRunEvents.length; i++)
          nextRunEventsList.add(m_nextRunEvents[i]);
        
        // Matching uses Event.equals. An equal event already cached is replaced in place,
        // otherwise the event is appended.
        int index = nextRunEventsList.indexOf(event);
        if(index >= 0)
          nextRunEventsList.set(index, event);
        else
          nextRunEventsList.add(event);
          
        m_nextRunEvents = (Event[])nextRunEventsList.toArray((new Event[nextRunEventsList.size()]));
      }
    }
   }
  
  public void removeOverrideEvent(Event event)
  {
    ScheduleLink schedLink;
    for (int i = 0; i < m_scheduleLinks.length; i++) 
    {
      schedLink = m_scheduleLinks[i];
      schedLink.removeOverrideEvent(event);
    }
  }

  public void updateOverrideEvent(Event event, String caller) 
  {
    Date now = new Date();
    // The existing override is found by the scheduled start date of the incoming event. The first
    // link holding one wins.
    Event existingEvent = getOverrideEvent(event.getScheduledStartDate());
    if (existingEvent != null) 
    {
      if (event.getStatus() != null) 
      {
        existingEvent.setStatus(event.getStatus());
        
        if (event.getStatus().equals(EventStatus.CANCELLED))
          existingEvent.setCancelUser(caller);
      }
      if (event.getPriority() != null) 
        existingEvent.setPriority(event.getPriority());
      // Set the new requested date.
      if (event.getRequestedStartDate() != null) 
      {
        // Validate new date is not in the past.
        if(event.getRequestedStartDate().after(now))
          existingEvent.setRequestedStartDate(event.getRequestedStartDate());
        else
          existingEvent.setRequestedStartDate(now);
      }
      // Used when the event was earlier scheduled and now it is changed/delayed.
      if (event.getStatus() != null && event.getStatus().equals(EventStatus.SCHEDULED)) 
      {
        // Set its requested start date to now, if the scheduled date is in past.
        if (event.getRunDate().before(now))
          existingEvent.setRequestedStartDate(now);
      }

      // An override that ends up identical to the default behaviour is dropped, so links only
      // store overrides that change something.
      if (isDefaultOverrideEvent(existingEvent))
      {
        removeOverrideEvent(existingEvent);
      }
    } 
    else 
    {
      // Event is new so default status to scheduled
      if (event.getStatus() == null)
      {
        event.setStatus(EventStatus.SCHEDULED);
      }

      // A new override is stored only if it differs from the default. Its status defaults to
      // SCHEDULED and its priority to m_priority.
      if (!isDefaultOverrideEvent(event))
      {
        if (event.getStatus() != null && event.getStatus().equals(EventStatus.CANCELLED))
            event.setCancelUser(caller);
        
        if (event.getPriority() == null)
        {
          // Set the priority of the event to the default priority.
          event.setPriority(new Integer(m_priority));
        }
        addOverrideEvent(event);
      }
    }
    // The recompute runs here immediately, from the same instant used for the date checks above.
    setNextRequiredExecution(now);
  }

  /**
   * Null status and null priority count as default. Only a non-SCHEDULED status, a non-default
   * priority or a delay makes an override meaningful.
   */
  private boolean isDefaultOverrideEvent(Event event)
  {
    if (event.getStatus() != null && !event.getStatus().equals(EventStatus.SCHEDULED))
    {
      return false;
    }
    if (event.getPriority() != null && event.getPriority().intValue() != m_priority)
    {
      return false;
    }
    if (event.isDelayed())
    {
      return false;
    }
    return true;
  }

  public Event getOverrideEvent(Date date)
  {
    Event event = null;
    for(int i=0; event==null && i<m_scheduleLinks.length; i++)
    {
      event = m_scheduleLinks[i].getOverrideEvent(date);
    }
    return event;
  }
  
  public List getOverriddenEvents()
  {
    ArrayList events = new ArrayList();
    for(int i=0; i<m_scheduleLinks.length; i++) 
    {
      events.addAll(m_scheduleLinks[i].getOverrideEvents());
    }
    return events;
  }
  
  public void verifyOverrideEvents()
  {
    // Determine the reference date and let each schedule link
    // verify its override events against it.
    Date refDate = null;
    // An active object uses the cached next run events without recomputing them. An inactive one
    // searches strictly after now across all links, including inactive ones.
    if(isActive())
    {
      if(m_nextRunEvents != null && m_nextRunEvents.length > 0)
        refDate = m_nextRunEvents[0].getRunDate();
    }
    else
    {
      //A non-active scheduleLink has a NULL nextRunDate
      //so we force the call to getNextExecute and get the date
      Event [] events = getNextExecute(new Date(), false, false);
      if (events != null && events.length > 0)
      {
        refDate = events[0].getRunDate();
      }
    }
    ScheduleLink slink;
    for(int i=0; i<m_scheduleLinks.length; i++)
    {
      slink = m_scheduleLinks[i];
      slink.verifyOverrideDates(refDate);
    }
  }

 
  /**
   * Removes a part of the schedule.
   * @param scheduleLink the link which needs to be removed.
   */
  public void removeScheduleLink(ScheduleLink scheduleLink)
  {
    boolean linkFound = false;
    int indexOfFoundLink = -1;
    NCObjectId linkId = scheduleLink.getScheduleId();
    for (int i = 0; i< m_scheduleLinks.length && !linkFound; i++) 
    {
      NCObjectId existingId = m_scheduleLinks[i].getScheduleId();
      if ( linkId == existingId || (linkId != null && linkId.equals(existingId)) ) 
      {
        linkFound = true;
        indexOfFoundLink = i;
      }
    }

    if (linkFound) 
    {
      // linkFound implies at least one link, so the capacity is never negative.
      ArrayList newLinksList = new ArrayList(m_scheduleLinks.length - 1);
      
      if(m_scheduleLinks.length - 1 > 0)
      {
        for (int i = 0; i < m_scheduleLinks.length; i++) 
        {
          if(i != indexOfFoundLink)
            newLinksList.add(m_scheduleLinks[i]);
        }
      }
      
      ScheduleLink [] newLinksArray = new ScheduleLink[newLinksList.size()];
      newLinksList.toArray(newLinksArray);
      m_scheduleLinks = newLinksArray;
      m_earliestRunDate = null;
      m_computeNextRunDate = true;
    }
  }

  /**
   * Returns the task oid this object is scheduling.
   */
  public NCObjectId getTaskId()
  {
    return m_taskId;
  }
  
  public void setTaskId(NCObjectId oid)
  {
    m_taskId = oid;
  }

  /**
   * The earliest run date is cleared and a recompute is forced only if at least one link changed.
   */
  public boolean deactivateSchedules() 
  {
    // We'll want to force next execution date to be calculated.
    boolean statechanged = false;

    if(m_scheduleLinks != null) 
    {
      for (int i = 0; i < m_scheduleLinks.length; i++) 
        if (m_scheduleLinks[i].isActive())
        {
          m_scheduleLinks[i].setActive(false);
          statechanged = true;
        }
    }

    if(statechanged)
    {
      m_earliestRunDate = null;
      m_computeNextRunDate = true;
    }

    return statechanged;
  }
    
  public boolean activateSchedules()
  {
    boolean statechanged = false;
   
    for(int i=0;i<m_scheduleLinks.length;i++)
    {

      if(!(m_scheduleLinks[i].isActive()))
      {
        m_scheduleLinks[i].setActive(true);
        statechanged = true;
      }
    }
    // state has changed - force recalculation of next run time.
    if(statechanged)
    {
      // Unlike deactivation, activation keeps any earliest run date set by a delay.
      m_computeNextRunDate = true;
    }
    return statechanged ;
  }


  /**
   * Activates Escalation Schedules
   */
  public boolean activateEscalationSchedules()
  {
    boolean statechanged = false;
    for(int i=0;i<m_scheduleLinks.length;i++)
    {
      if(!(m_scheduleLinks[i].isActive()))
      {
        m_scheduleLinks[i].setActive(true);
        statechanged = true;
      }
    }
    // state has changed - force recalculation of next run time.
    if(statechanged)
    {
      m_computeNextRunDate = true;
    }
    return statechanged ;
  }

  /**
   * Deactivates Escalation Schedules
   */
  public boolean deactivateEscalationSchedules()
  {

    // Always returns false and changes nothing.
    return false;
  }
  
  /**
   * True if any link is active, and false for an empty link array.
   */
  public boolean isActive()
  {
    // Active if any schedule link is active.
    boolean active = false;
    for (ScheduleLink sl : getScheduleLinks())
    {
      if (!active && sl.isActive())
      {
        active = true;
        break;
      }
    }
    return active;
  }


  public boolean isTransient() 
  {
    return m_isTransient;
  }

  public void setTransient(boolean isTransient) 
  {
    m_isTransient = isTransient;
  }
  private boolean m_deleteAfterLastRun = false;
  public void setDeleteAfterLastRun(boolean deleteAfterLastRun)
  {
    m_deleteAfterLastRun = deleteAfterLastRun;
  }

  public boolean getDeleteAfterLastRun()
  {
    return m_deleteAfterLastRun;
  }

  /**
   * Determines the next active schedule execution date starting from 
   * the specified date. 
   */
  public Event getNextExecute(Date date)
  {
    Event [] events = getNextExecute(date, false, true);
    if (events == null || events.length == 0) 
    {
      return null;
    }
    else 
    {
      // Non-cancelled events sort by requested date and come first, so a cancelled event is
      // returned only when all events are cancelled.
      EventsSorter sorter = new EventsSorter(events);
      return (Event)sorter.getSortedEvents().get(0);
    }
  }
  
  /**
   * Determines the next active schedule execution date starting from 
   * the specified date. If this is an exact match the date is returned otherwise
   * next after.
   */
  public Event getNextExecuteInclusive(Date date)
  {
    
    Event [] events = getNextExecute(date, true, true);
    if (events == null || events.length == 0) 
      return null;
    else 
    {
      EventsSorter sorter = new EventsSorter(events);
      return (Event)sorter.getSortedEvents().get(0);
    }
      
  }
  
  /** This is the local private method used to determine the Date and event
   * of the next schedule link. If a Date and override event is specified for a schedule
   * This has priority overthe date initially found. It is re-evaluated based on this event. 
   * Its source is then re-evaluated for the following date/event pair. 
   *
   * Note that if in the degenerate case if an event override is set for the first available 
   * date the next available will be returned, BUT, If an override event is not set, then
   * the first available date will be found and the next in the list. The dates and override status
   * is evaluated for each schedule separately before the final date/event pair is selected.
   */
   
  private Event[] getNextExecute( Date date
                   ,boolean inclusive  
                   ,boolean activeSchedulesOnly )
  {
 
    // Each schedule is searched separately, and only a strictly earlier date replaces the current
    // earliest. On a tie, the first schedule's date and override are kept.
    Date earliestExecute = null;
    // the delayed events are looked up from the date asked for (date and inclusive move on below)
    final Date fromDate = date;
    final boolean fromInclusive = inclusive;
    // find the earliest execution from all the schedules.
    Enumeration scheduleIter = getSchedules(activeSchedulesOnly).elements();
    Date nextExecute = null;
    ISchedule schedule = null;
    Event overrideEvent = null;

    
    while (scheduleIter.hasMoreElements())
    {
       schedule = (ISchedule) scheduleIter.nextElement();
       boolean recheckSchedule = true;
       // The recheck loop below moves date forward and switches to exclusive search, so both are
       // reset from the caller's values before each schedule.
       date = fromDate;
       inclusive = fromInclusive;

       while(recheckSchedule)
       {
         recheckSchedule = false;

         if (inclusive)
         {
           // Normal run.
           nextExecute = schedule.getNextExecuteInclusive(date);
         }
         else 
         {
           nextExecute = schedule.getNextExecute(date);
         }
        
         if (nextExecute != null)
         {
           if (earliestExecute == null || nextExecute.before(earliestExecute))
           {
             Date previousEarliest = earliestExecute;
             Event previousOverride = overrideEvent;
             earliestExecute = nextExecute;
              
             overrideEvent = getOverrideEvent(earliestExecute);
             
             if (overrideEvent != null) 
             {
 
               // A suspended or delayed override blocks this date. The previous earliest date and
               // override are restored, and the same schedule is searched again strictly after the
               // blocked date. This repeats until it yields an unblocked date or null.
               if (EventStatus.SUSPENDED.equals(overrideEvent.getStatus())|| overrideEvent.isDelayed())
               {
               
                 overrideEvent = previousOverride;
                 recheckSchedule = true;
                 earliestExecute = previousEarliest;
                 date = nextExecute;
                 inclusive = false;
               }
               else 
               {
                 if(overrideEvent.getStatus() == null)
                 {
                   overrideEvent.setStatus(EventStatus.SCHEDULED);
                 }
                 if(overrideEvent.getPriority() == null)
                 {
                   overrideEvent.setPriority(new Integer(m_priority));
                 }
               }
             }
           }
         }
       }
    }

    // Used simple overrides now if earliest delayed event = earliest execute
    Event normalEvent = overrideEvent;
    // Overrides are now valid for next execution also.
    if(normalEvent == null && earliestExecute != null)
    {
      // With no usable override, a plain SCHEDULED event is built for the earliest date. It
      // carries the default priority and this object's tenant id.
      IEventId id = new EventId(getTaskId(),earliestExecute);       
      normalEvent = new Event(EventStatus.SCHEDULED, id);
      normalEvent.setPriority(new Integer(m_priority));
      normalEvent.setTenantID(tenantID);      
    }

    // Now get the limiting child records.
    // Get delayed events from each schedule link and rationalise Dates.
    List earliestDelayed = getNextDelayedEvent(fromDate,fromInclusive);

    // The delayed events are looked up from the caller's original date and inclusiveness, not from
    // the dates advanced by the recheck loop.
    List events = mergeEarliestEvents(earliestDelayed,normalEvent);

    if(events == null || events.size() == 0)
      return null;
     
    return (Event[]) (Event[]) events.toArray(new Event[events.size()]);
  }

  /** compares list of delayed events and creates a simple event. Builds a list that
   * contains the regular event and the earliest delayed event, or one of the the earliest
   * delayed events (if these have same earliest dates).
   */
  private List mergeEarliestEvents(List earliestDelayedEvents,Event event)
  {
    // The normal event's run date is compared with the delayed events' requested start date. For
    // example, normal at 10:00 and delayed at 10:30 gives only the normal event. Both at 10:00
    // gives the delayed events plus the normal event. Normal at 11:00 gives only the delayed
    // events, and the normal event is dropped.
    if(event == null)
      return earliestDelayedEvents;

    if(earliestDelayedEvents == null)
      earliestDelayedEvents = new ArrayList();

    if(earliestDelayedEvents.size() ==0)
    {
      earliestDelayedEvents.add(event);
      return earliestDelayedEvents;
    }

	  Date earliestInList = ((Event)earliestDelayedEvents.get(0)).getRequestedStartDate();
	  Date eventDate = event.getRunDate();

    if(eventDate.before(earliestInList))
    {
      earliestDelayedEvents.clear();
      earliestDelayedEvents.add(event);
    }
    else if(eventDate.equals(earliestInList))
    {
      earliestDelayedEvents.add(event);
    }
    return earliestDelayedEvents;
  }

  private Vector getSchedules(boolean activeOnly)
  {
    Vector scheduleList = new Vector();
    
    ScheduleLink [] links = getScheduleLinks();
    for(int i=0;i<links.length;i++)
    {
      if(!activeOnly || links[i].isActive())
      {
        NcScheduleWrapper sw = links[i].getSchedule();
        if (sw.getSchedule() != null)
        {
          scheduleList.add(sw.getSchedule());
        }
      }
    }
    return scheduleList;
  }

  public int hashCode()
  {
    return getNCObjectId().hashCode();
  }

  private NcScheduleWrapper getScheduleFromPersistStore(NCObjectId scheduleId) 
  {
    IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
    
    NcScheduleWrapper scheduleWrapper = null;

    try 
    {
      INCBaseObjectConsumer baseObject = pm.findNCObjectConsumerCopyByOid(scheduleId,NCObjectType.SCHEDULE);
      // Let's check if the object obtained from the property Store is the expected one
      if(baseObject instanceof NcScheduleWrapper)
        scheduleWrapper = (NcScheduleWrapper)baseObject;

    } 
    catch(PersistManagerException ex) 
    {
      SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.INFO,ex);
      AuditProperties ap = AuditPropUtil.doProps(getClass(), "Warning");
      SDSLogger.getLogger(EventManagementCategory.RUNTIME).log(SDSLevel.WARN,I18NCode.MSG_RUNTIMEMANAGERLOADSCHEDULES_TASKSCH,ap);
    }
    
    return scheduleWrapper;
  }
  
  private static final String CAMID                 = "CAMID";
  private static final String CREDENTIAL            = "credential";

  /**
   * A value starting with CAMID and containing "credential" after position 0 is treated as a
   * credential path. The method logs on with it and returns the logged-on user name. Any failure
   * leaves the original value.
   */
  private String resolveIfCredential(String userName) {
    String result = userName; //default
    //
    // Check if 'username' is a credential
    //
    if (result != null && (result.startsWith(CAMID) && (result.indexOf(CREDENTIAL) > 0))) {
      String credentialPath = userName;
      // Build a header carrying the credential path to log on with.
      BiBusHeader userHeader = new BiBusHeader();
      CAM cam = new CAM();
      cam.setCAMCredentialPath(credentialPath);

      userHeader.setCAM(cam);
      Tracking tracking = new Tracking();
      userHeader.setTracking(tracking);
      JobBiBusHeaders headers = new JobBiBusHeaders(userHeader);
      // Log off is attempted only after a successful logon, and its own failure is only logged.
      boolean doLogoff = false;
      try {
        AuthenticatorFactory.getInstance().logon(headers);
        doLogoff = true;
        // Now obtain the logged on user name
        UserAccountUtil uau = new UserAccountUtil(headers);
        result = uau.getUserName();
      } catch (Throwable e) {
        SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
      } finally {
        if (doLogoff) {
          try {
            AuthenticatorFactory.getInstance().logoff(headers.getBiBusHeader());
          } catch (Throwable e) {
            SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(e);
          }
        }
      }
    }
    return result;
  }

  public int getPriority()
  {
    return m_priority;
  }

  public void setPriority(int priority)
  {
    m_priority = priority;
  }
  
  public static class EventsSorter
  {
    /**
     * This TreeSet keeps only one of any events the comparator ranks equal. Cancelled events keep
     * insertion order and are listed after the rest.
     */
    private Collection m_scheduledEvents = new TreeSet(new Event.RequestDateComparator(false));
    private List m_cancelledEvents = new ArrayList();
    
    public EventsSorter(Collection events)
    {
      addAll(events);
    }
    
    public EventsSorter(Event[] events)
    {
      addEvents(events);
    }
    
    public void addAll(Collection events)
    {
      Iterator iter = events.iterator();
      while(iter.hasNext())
      {
        Event event = (Event)iter.next();
        if(event.getStatus().equals(EventStatus.CANCELLED))
        {
          m_cancelledEvents.add(event);
        }
        else
        {
          m_scheduledEvents.add(event);
        }
      }
    }
    
    public void addEvents(Event[] events)
    {
      for(int i = 0; i < events.length; i++)
      {
        if(events[i].getStatus().equals(EventStatus.CANCELLED))
        {
          m_cancelledEvents.add(events[i]);
        }
        else
        {
          m_scheduledEvents.add(events[i]);
        }
      }
    }
    
    public List getSortedEvents()
    {
      List list = new ArrayList();
      list.addAll(m_scheduledEvents);
      list.addAll(m_cancelledEvents);
      return list;
    }
  }

  public String getOwnerStoreID()
  {
    return m_ownerStoreID;
  }

  public void setOwnerStoreID(String ownerStoreID)
  {
    m_ownerStoreID = ownerStoreID;
  }

  public void setTenantID(String tenantID)
  {
    this.tenantID = tenantID;
    
  }

  public String getTenantID()
  {

    return tenantID;
  }
}
