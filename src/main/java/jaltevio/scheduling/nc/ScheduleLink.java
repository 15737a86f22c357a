/*
 * Links an owner to one stored schedule, identified by its featherweight, and carries active and
 * escalation flags plus the override events that replace or suspend single runs. The full schedule
 * wrapper is fetched through a ScheduleRetriever on the first getSchedule call and cached;
 * setSchedule can supply it directly. Override events are split by status into two synchronized
 * lists, suspended and the rest, and the rest are kept sorted by requested date. Read methods hand
 * out copies, and verifyOverrideDates prunes events that the run checker rejects or whose run date
 * falls before a given next run date.
 */
package jaltevio.scheduling.nc;

import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.objectid.NCObjectId;
import com.norbevia.sds.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.scheduling.schedules.ISchedule;

/**
 * ScheduleLink
 * 
 * A light weight meta data object for a link to a Schedule.  
 * It exposes attributes of the link - like isActive; is Escalation -
 * and keeps the override and suspended events of the schedule.
 * 
 * The schedule itself is lazy loaded upon request.
 */
public class ScheduleLink implements Serializable
{
    static final long serialVersionUID = 70009003L;
        
    private INCFeatherWeight m_featherWeightSchedule;
    /**
     * No constructor sets this; getSchedule fills it lazily, or setSchedule sets it.
     */
    private NcScheduleWrapper m_scheduleWrapper;
        
    private boolean m_isActive;
    private boolean m_isEscalation;
    private List m_overrideEvents;
    private List m_suspendedEvents;
    
    /**
     * Each instance gets its own retriever, including instances made by the package-private
     * constructor.
     */
    private IScheduleRetriever m_scheduleRetriever = new ScheduleRetriever();         
 
    /** Creates a new instance of ScheduleLink */
    public ScheduleLink(INCFeatherWeight featherWeightSchedule, boolean isActive, boolean isEscalation)
    {
        m_featherWeightSchedule = featherWeightSchedule;        
        m_isActive = isActive;
        m_isEscalation = isEscalation;
        // The synchronized wrappers guard single add and remove calls; iteration and sorting below
        // lock the list explicitly.
        m_overrideEvents = Collections.synchronizedList(new ArrayList());
        m_suspendedEvents = Collections.synchronizedList(new ArrayList());
    }
    
    /**
     * Leaves the featherweight unset and both flags false, so getScheduleId cannot be used until
     * setScheduleFeatherWeight is called.
     */
    ScheduleLink()
    {
        m_overrideEvents = Collections.synchronizedList(new ArrayList());
        m_suspendedEvents = Collections.synchronizedList(new ArrayList());        
    }
    
    public ScheduleLink(INCFeatherWeight featherWeightSchedule)
    {
        this(featherWeightSchedule, false, false);
    }

    
    /**
     * getScheduleFeatherWeight
     * 
     * Return the schedule feather weight
     * 
     * @return INCFeatherWeight for this Schedule
     */    
    public INCFeatherWeight getScheduleFeatherWeight() { return m_featherWeightSchedule; }
    
    /**
     * getScheduleId
     * 
     * Get the Schedule's ID
     * 
     * @return NCObjectId for this Schedule
     */        
    public NCObjectId getScheduleId() {return m_featherWeightSchedule.getNCObjectId();}
    
    
    /**
     * getSuspendedEvents
     * 
     * Get a list of suspended events associated with this schedule link.
     */
    public List getSuspendedEvents() { return new ArrayList(m_suspendedEvents); }
    
    /**
     * getSchedule
     * 
     * Get the NcScheduleWrapper for this Schedule 
     * 
     * @return NcScheduleWrapper for this Schedule
     */            
    public NcScheduleWrapper getSchedule(){ 
        // If the retriever returns null the field stays null, and the next call tries the lookup
        // again.
        if(m_scheduleWrapper == null){
            m_scheduleWrapper = m_scheduleRetriever.getNcScheduleWrapper(getScheduleId());
        }
        return m_scheduleWrapper;
    }

    /**
     * isActive
     * 
     * @return boolean indicating whether this schedule should be considered active.
     */            
    
    public boolean isActive() {return this.m_isActive;}    

    /**
     * isEscalation
     * 
     * @return boolean indicating whether the schedule is an escalation
     */            

    public boolean isEscalation() {return this.m_isEscalation;}    

    /**
     * setActive
     * 
     * Set the whether this link is active or not.
     */            

    public void setActive(boolean isActive) {this.m_isActive = isActive;}    

    /**
     * setEscalation
     * 
     * Sets whether this link is an escalation
     */            

    public void setEscalation(boolean isEscalation) {this.m_isEscalation = isEscalation;}    

    /**
     * setSchedule
     * 
     * Sets the schedule in this link to the passed value.
     * 
     * @param scheduleWrapper NcScheduleWrapper to which the link should be set
     */               
    
    public void setSchedule(NcScheduleWrapper scheduleWrapper) {m_scheduleWrapper = scheduleWrapper;}
    
    
    /**
     * setScheduleFeatherWeight
     * 
     * Sets the INCFeatherWeight of the schedule to which this object correponds
     * 
     * @param featherWeight INCFeatherWeight to which the link should be set
     */               
    public void setScheduleFeatherWeight(INCFeatherWeight featherWeight) {m_featherWeightSchedule = featherWeight;}        

        
    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;
        // Links are equal when their schedule ids are equal, whatever their flags or events.
        if(object != null && object instanceof ScheduleLink){
            ScheduleLink link = (ScheduleLink) object;
            if(link.getScheduleId().equals(this.getScheduleId()))
                    isEqual = true;
        }  
        return isEqual;
    }

    public void addOverrideEvent(Event event) 
    {
        // Suspended events go to their own unsorted list. Other events are appended and then
        // re-sorted with RequestDateComparator while the list's lock is held, so
        // getNextDelayedEvents sees them in requested-date order.
        if(EventStatus.SUSPENDED.equals(event.getStatus())){
            m_suspendedEvents.add(event);
        }
        else{            
            m_overrideEvents.add(event);
            synchronized(m_overrideEvents) {
                Collections.sort(m_overrideEvents, new Event.RequestDateComparator());            
            }
        }
    }
    
    public void removeOverrideEvent(Event event)
    {
        // The event is looked for in the override list first, and in the suspended list only if it
        // was not found there.
        if(!m_overrideEvents.remove(event)){
            m_suspendedEvents.remove(event);
        }
    }
        
    public Collection getOverrideEvents()
    {
        // The result is a new list with the sorted overrides first, then the suspended events;
        // changing it does not affect the link.
        List allEvents = new ArrayList();
        allEvents.addAll(m_overrideEvents);
        allEvents.addAll(m_suspendedEvents);
        return allEvents;
    }
    
    /**
     * Scans only non-suspended overrides and returns every event that shares the earliest
     * requested start date after refDate, or at refDate when inclusive; a null refDate accepts
     * every event that has a date. Returns null, not an empty list, when none qualify. Example:
     * with requested dates 10:00, 09:00 and 09:00 and refDate 08:00 the result is both 09:00
     * events; with refDate 09:00 and inclusive false it is only the 10:00 event.
     */
    public List getNextDelayedEvents(Date refDate, boolean inclusive) 
    {
        List eventList = null;
        Iterator itr;
        Event next;
        Date earliestEventDate = null;
        Date nextRequestedStartDate = null;
        // Iteration holds the list's own lock, as a synchronized list requires, so concurrent adds
        // and sorts wait until the scan ends.
        synchronized (m_overrideEvents) { 
            itr = m_overrideEvents.iterator();
            while(itr.hasNext()){
                next = (Event)itr.next();
                nextRequestedStartDate = next.getRequestedStartDate();
                if(next.getRequestedStartDate() != null &&
                    (refDate==null || nextRequestedStartDate.after(refDate) || (inclusive && nextRequestedStartDate.equals(refDate)))){
                    if(eventList == null){
                        eventList = new ArrayList();
                        eventList.add(next);
                        earliestEventDate = nextRequestedStartDate;
                    }
                    else if(nextRequestedStartDate.before(earliestEventDate)){
                        // A strictly earlier date discards the events gathered so far and starts a
                        // new earliest group.
                        eventList.clear();
                        eventList.add(next);
                        earliestEventDate = nextRequestedStartDate;
                    }
                    else if(nextRequestedStartDate.equals(earliestEventDate)){
                        eventList.add(next);
                        earliestEventDate = nextRequestedStartDate;
                    }
                }
            }
        }
        return eventList;
    }
    
    public Event getOverrideEvent(Date date) 
    {
        Event event = null;
        // Matches on scheduled start date, not requested date, searching overrides before
        // suspended events, and returns the first match or null.
        Iterator itr = getOverrideEvents().iterator();        
        while(event == null && itr.hasNext()){
            Event next = (Event)itr.next();
            if(next.getScheduledStartDate().equals(date)){
                event = next;
            }
        }
        return event;        
    }
    
    public boolean isOverrideDate(Date date) 
    {
        // Uses the same match rule as getOverrideEvent but reports only whether a match exists.
        Iterator itr = getOverrideEvents().iterator();        
        boolean found = false;
        while(itr.hasNext() && !found){
            Event event = (Event)itr.next();
            if(event.getScheduledStartDate().equals(date))
                found = true;
        }
        return found;        
    }
    
    public void verifyOverrideDates(Date nextRunDate) 
    {
        ScheduleRunChecker checker = new ScheduleRunChecker();
        // getSchedule loads and caches the wrapper if it has not been loaded yet.
        ISchedule schedule = getSchedule().getSchedule();
        // Invalid events are only collected while looping over the copy; they are removed from
        // both live lists after the loop.
        Set invalid_events = new TreeSet(new Event.RequestDateComparator());        
        Iterator itr = getOverrideEvents().iterator();
        while(itr.hasNext()){
            Event event = (Event)itr.next();
            Date date = event.getScheduledStartDate();
            Date runDate = event.getRunDate();
            if(!checker.willRun(date, date, schedule)){
                invalid_events.add(event);
            }
            else if(runDate != null && runDate.before(nextRunDate)){
                invalid_events.add(event);
            }
        }
        m_overrideEvents.removeAll(invalid_events);
        m_suspendedEvents.removeAll(invalid_events);
    }
    
    class ScheduleRunChecker {
        /**
         * Returns true when overrideDate equals nextRunDate or is one of the schedule's execution
         * times reached by stepping forward from nextRunDate. Stepping stops once a candidate
         * passes overrideDate or the schedule returns null. Example: if the schedule yields 08:00,
         * 09:00, 10:00, 11:00 from nextRunDate 08:00, an override at 10:00 matches on the third
         * step, while one at 10:30 stops at 11:00 and returns false.
         */
        public boolean willRun(Date overrideDate, Date nextRunDate, ISchedule schedule){
            // A null on either date counts as not running, so the caller treats the event as
            // invalid.
            if(nextRunDate == null || overrideDate == null){
                return false;
            }
            boolean found = false;
            
            if(overrideDate.equals(nextRunDate)){
                found = true;
            }            
            if(!found && overrideDate.after(nextRunDate)){
                Date next = schedule.getNextExecuteInclusive(nextRunDate);
                while(!found && next != null && (overrideDate.after(next) || next.equals(overrideDate))){                                                                
                    if(next.equals(overrideDate)){
                        found = true;
                    }
                    else{
                        next = schedule.getNextExecute(next);
                    }
                }
            }
            return found;
        }
    }
}
