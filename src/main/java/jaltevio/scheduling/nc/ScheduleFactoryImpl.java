/*
 * Builds schedule objects of seven recurrence kinds from a flat set of parameters, converts them
 * to and from the ScheduleDetails form, and stores or reloads them through the persistence
 * manager. The private createSchedule dispatch is where a ScheduleType picks the concrete Schedule
 * class, and createScheduleDetails, createSchedule(ScheduleDetails) and storeSchedule all pass
 * through it. storeSchedule wraps the built schedule and inserts or updates it depending on
 * whether the details carry an id, then returns the stored object's featherweight.
 * getExistingScheduleDetails works the other way: it reads a stored wrapper and its update stamp
 * so the details can be stored again later.
 */
package jaltevio.scheduling.nc;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.i18n.Calendar;
import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.objectid.NCObjectId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import jaltevio.debug.Debug;
import jaltevio.exceptions.LogictierException;
import jaltevio.logictier.NCObjectType;
import jaltevio.logictier.base.INCFeatherWeight;
import jaltevio.persist.INCObjectUpdate;
import jaltevio.persist.IPersistManager;
import jaltevio.persist.NCObjectUpdateImpl;
import jaltevio.persist.PersistManagerException;
import jaltevio.persist.PersistWrapperException;
import jaltevio.scheduling.schedules.DailySchedule;
import jaltevio.scheduling.schedules.FixedIntervalSchedule;
import jaltevio.scheduling.schedules.ISchedule;
import jaltevio.scheduling.schedules.MonthlySchedule;
import jaltevio.scheduling.schedules.Schedule;
import jaltevio.scheduling.schedules.ScheduleConstants;
import jaltevio.scheduling.schedules.ScheduleType;
import jaltevio.scheduling.schedules.WeeklySchedule;
import jaltevio.scheduling.schedules.YearlySchedule;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.util.NcDayConstants;
import jaltevio.util.NcMonthConstants;
import jaltevio.util.ValidResult;
import jaltevio.util.ValidityErrMsgs;

public class ScheduleFactoryImpl
implements IScheduleFactory, ScheduleConstants
{
    
    /* singleton for accessing schedule creation */
    private static ScheduleFactoryImpl m_scheduleFactory;    
    
    /* Private Constructor to enfore Singleton Pattern */
    private ScheduleFactoryImpl()
    {        
    }
    
    /** 
     * getInstance
     * 
     * Static method to return an instance of the ScheduleFactoryImpl 
     * when this class is utilized as a singleton.
     *
     * @return an instance of ScheduleFactoryImpl
     */ 
    static public ScheduleFactoryImpl getInstance()
    {
        // The outer null test skips locking once the instance exists; the second test inside the
        // lock keeps two threads that both saw null from each creating an instance.
        if (m_scheduleFactory == null) {
            synchronized (ScheduleFactoryImpl.class) {
                if (m_scheduleFactory == null) {
                    m_scheduleFactory = new ScheduleFactoryImpl();
                }                
            }
        }
        return m_scheduleFactory;
    }    
    
    /**
     * createScheduleDetails
     * 
     * Create a ScheduleDetails object based on various types of input
     * 
     *  @param name 
     *  @param description
     *  @param scheduleType
     *  @param startDate
     *  @param endAt
     *  @param tz
     *  @param repeatForever
     *  @param interval
     *  @param absolute
     *  @param dom
     *  @param wom
     *  @param dow
     *  @param moy
     *  @param daysOfWeek
     * 
     *  @return ScheduleDetails to encapsulate the details of this schedule
     */
    public synchronized ScheduleDetails createScheduleDetails(
        String name,    
        String description,
        ScheduleType scheduleType, 
        Date startDate, 
        Date endAt,
        TimeZone tz,
        boolean repeatForever, 
        int interval, 
        boolean absolute, 
        int dom, 
        int wom, 
        NcDayConstants dow,
        NcMonthConstants moy, 
        int daysOfWeek)
    throws ScheduleFactoryException    
    {
        // An unsupported scheduleType throws ScheduleFactoryException here, before any details
        // object is built.
        Schedule schedule = createSchedule(scheduleType, 
                startDate, 
                endAt, 
                tz, 
                repeatForever,
                interval, 
                absolute, 
                dom, 
                wom, 
                dow, 
                moy, 
                daysOfWeek);
        
        // Start date and the day-of-month, week-in-month, day-of-week and month-of-year values are
        // read back from the built schedule rather than taken from the arguments, so the details
        // hold whatever the schedule constructor kept for them; endAt, interval, absolute and
        // daysOfWeek come straight from the arguments.
        ScheduleDetails sbd = new ScheduleDetails(
            name, 
            description, 
            "", 
            scheduleType, 
            schedule.getStartDate(), 
            endAt, 
            tz, 
            repeatForever,
            interval, 
            absolute,
            schedule.getDayOfMonth(), 
            schedule.getDayOfWeekInMonth(), 
            schedule.getDayOfWeek(), 
            schedule.getMonthOfYear(), 
            daysOfWeek);
            
        // Validity is the built schedule's own verdict, carried on the details as a flag.
        sbd.setIsValidSchedule(schedule.getScheduleValid());        
        
        return sbd;
    }
    
    /** 
     * createSchedule
     * 
     *  Create an NcScheduleWrapper based on a ScheduleDetails
     * 
     *  @param sbd
     *  @return NcScheduleWrapper object
     */    
    public NcScheduleWrapper createSchedule(ScheduleDetails sbd)
        throws ScheduleFactoryException
    {   

        // The Schedule is rebuilt from the details on every call; nothing is cached between calls.
        Schedule schedule = createSchedule(
                sbd.getScheduleType(), 
                sbd.getStartDate(), 
                sbd.getEndDate(), 
                sbd.getTimeZone(), 
                sbd.getRepeatForever(),
                sbd.getInterval(), 
                sbd.getAbsoluteDate(), 
                sbd.getDayOfMonth(), 
                sbd.getDayOfWeekInMonth(), 
                sbd.getDayOfWeek(), 
                sbd.getMonthOfYear(), 
                sbd.getDaysOfWeek());

        // The wrapper is created with null in its first position; storeSchedule supplies the
        // object id afterwards through setNCObjectId.
        return new NcScheduleWrapper(
                null, 
                sbd.getName(), 
                sbd.getDescription(), 
                schedule);
    }
    

    /** 
     * storeSchedule
     * 
     * Create an NcScheduleWrapper based on a ScheduleDetails and store it 
     * 
     *  @param scheduleDetails
     *  @return INCFeatherWeight of the stored object 
     */ 
    public INCFeatherWeight storeSchedule( ScheduleDetails scheduleDetails ) 
        throws ScheduleFactoryException
    {
        NcScheduleWrapper scheduleWrapper = createSchedule(scheduleDetails);
                
        NCObjectId scheduleId = scheduleDetails.getId();
        
        // If the schedule Id it null then its the first time
        // and the id needs to be created        
        if (null == scheduleId) {
            // A fresh id is set on the wrapper before the store, and the same id is used at the
            // end to fetch the featherweight.
            scheduleId = NCObjectId.createNew();
            scheduleWrapper.setNCObjectId(scheduleId);
            this.storeNewSchedule( scheduleWrapper );
        }        
        else {
            scheduleWrapper.setNCObjectId(scheduleId);            
            // The update stamp captured by getExistingScheduleDetails goes into the update object
            // built in storeExistingSchedule.
            this.storeExistingSchedule( scheduleWrapper, scheduleDetails.getUpdateStamp() );
        }
                
        // The featherweight is fetched again by id after the store, on both the new and the
        // existing path.
        return getScheduleFeatherWeight(scheduleId);            
    }

    /** 
     * createSchedule
     * 
     * Create a Schedule based on a variety of types.
     * 
     *  @param scheduleType
     *  @param startAt
     *  @param endAt
     *  @param tz
     *  @param repeatForever
     *  @param interval
     *  @param absoluteDate
     *  @param domInt
     *  @param womInt
     *  @param dowInt
     *  @param moyInt
     *  @param daysOfWeek
     *  @return Schedule object 
     */ 
    private Schedule createSchedule(
        ScheduleType scheduleType, 
        Date startAt, 
        Date endAt, 
        TimeZone tz, 
        boolean repeatForever,
        int interval, 
        boolean absoluteDate, 
        int domInt, 
        int womInt, 
        NcDayConstants dowInt, 
        NcMonthConstants moyInt, 
        int daysOfWeek)
    throws ScheduleFactoryException
    {
        // Use the schedule params to create the schedule
        Schedule schedule = null;

        // scheduleType is dereferenced here, so a null type raises NullPointerException rather
        // than ScheduleFactoryException. Only yearly schedules receive a month of year; monthly
        // schedules take the day selectors, weekly schedules take only the daysOfWeek value, and
        // daily and fixed-interval schedules use just the timing fields.
        if  (scheduleType.equals(ScheduleType.YEARLY_SCHEDULE) )
        {
            schedule =  new YearlySchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    absoluteDate, 
                    domInt, 
                    womInt, 
                    dowInt, 
                    moyInt, 
                    tz);
        }
        else if ( scheduleType.equals(ScheduleType.MONTHLY_SCHEDULE) )
        {
            schedule =  new MonthlySchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    absoluteDate, 
                    domInt, 
                    womInt, 
                    dowInt, 
                    tz);
        }
        else if ( scheduleType.equals(ScheduleType.WEEKLY_SCHEDULE) )
        {
            schedule =  new WeeklySchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    daysOfWeek, 
                    tz );
        }

        else if ( scheduleType.equals(ScheduleType.DAILY_SCHEDULE) )
        {
            schedule =  new DailySchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    tz);
        }

        else if ( scheduleType.equals(ScheduleType.FIXED_INT_HOUR_SCHEDULE) )
        {
            // The hour, minute and second variants build the same class and differ here only in
            // the scheduleType argument passed through.
            schedule =  new FixedIntervalSchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    tz);
        }
        else if ( scheduleType.equals(ScheduleType.FIXED_INT_MINUTE_SCHEDULE) )
        {
            schedule =  new FixedIntervalSchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    tz);
        }
        else if ( scheduleType.equals(ScheduleType.FIXED_INT_SECOND_SCHEDULE) )
        {
            schedule =  new FixedIntervalSchedule(
                    scheduleType, 
                    startAt, 
                    endAt, 
                    repeatForever,
                    interval, 
                    tz);
        }
        else
        {
            // Any other type is reported on standard output and rejected with an exception that
            // carries no cause.
            System.out.println("problem with create schedule");
            throw new ScheduleFactoryException();
        }
        
        return schedule;
    }
    
    /** 
     * getExistingScheduleDetails
     * 
     * Create a ScheduleDetails based on an existing stored schedule
     *  
     *  @param scheduleId
     *  @param tz
     *  @return ScheduleDetails 
     */ 
    public ScheduleDetails getExistingScheduleDetails(NCObjectId scheduleId, TimeZone tz) 
        throws ScheduleFactoryException
    {
        // The lookup returns an update object that pairs the stored wrapper with its current
        // stamp; null is passed as the third argument.
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
        INCObjectUpdate updateObject = null;
        NcScheduleWrapper scheduleWrapper = null;
        // -999 never reaches the result: either the try assigns the real stamp or the catch
        // throws.
        int updateStamp = -999;
        try {
            updateObject = pm.findNCObjectUpdateByOid(scheduleId, NCObjectType.SCHEDULE, null);
            // The cast expects the SCHEDULE lookup to yield an NcScheduleWrapper.
            scheduleWrapper = (NcScheduleWrapper) updateObject.getObject();
            updateStamp = updateObject.getStamp();
        } catch (PersistManagerException ex) {
            String errmsg = "Error getting a schedule object";
            logAnError(errmsg, ex);
            throw new ScheduleFactoryException(ex);
        }
        ISchedule schedule  = scheduleWrapper.getSchedule();


        // convert the stored schedule into a ScheduleDetails
        int dayOfMonth = schedule.getDayOfMonth();
        int dayOfWeekInMonth = schedule.getDayOfWeekInMonth();
        NcDayConstants dayOfWeek = schedule.getDayOfWeek();
        NcMonthConstants monthOfYear = schedule.getMonthOfYear();
        // Initialize daysOfWeek to 0
        int daysOfWeek = 0;                
        // But if it one of the weekly rules, then set its days of week
        if (schedule instanceof WeeklySchedule) {
            daysOfWeek = ((WeeklySchedule)schedule).getDaysOfWeek();          
        }      

        // The stored end is a Calendar and may be null; it is turned into a Date only when it is
        // present.
        Calendar endCal = schedule.getEndAt();
        // Unlike createScheduleDetails, every field here comes from the stored schedule, including
        // the use-day-number flag that fills the absolute position.
        ScheduleDetails sbd = new ScheduleDetails(
            scheduleWrapper.getName(), 
            scheduleWrapper.getDescription(),
            "", 
            schedule.getType(), 
            schedule.getStartDate(), 
            endCal != null ? endCal.getTime() : null, 
           schedule.getTimeZone(), 
            schedule.getRepeatForever(), 
            schedule.getRepeatInterval(), 
            schedule.getUseDayNumber(), 
            dayOfMonth, 
            dayOfWeekInMonth, 
            dayOfWeek, 
            monthOfYear, 
            daysOfWeek);

        // set the schedule's object id and update stamp so the details can be stored again
        sbd.setId(scheduleWrapper.getNCObjectId());          
        sbd.setIsValidSchedule(schedule.getScheduleValid());
        sbd.setUpdateStamp(updateStamp);
        return sbd;
    }        
    
    /** 
     * storeNewSchedule
     * 
     *  @param scheduleWrapper
     */
    private void storeNewSchedule(NcScheduleWrapper scheduleWrapper)
        throws ScheduleFactoryException
    {
        // New schedules are stored with type SCHEDULE and subtype NC_SCHEDULE; the overload below
        // takes the pair as parameters.
        storeNewSchedule( scheduleWrapper, NCObjectType.SCHEDULE, NCObjectType.NC_SCHEDULE );
    }

    
    /** 
     * storeNewSchedule
     * 
     * Utilize the PersistenceManager to store this new Schedule object
     * 
     *  @param scheduleWrapper
     *  @param objType
     *  @param objSubType
     */
    private void storeNewSchedule(
            NcScheduleWrapper scheduleWrapper, 
            NCObjectType objType, 
            NCObjectType objSubType)
        throws ScheduleFactoryException
    {

        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
                
        try {
            // A persistence failure is rethrown with its cause attached, without being logged
            // here.
            pm.storeNew(scheduleWrapper, objType, objSubType, null);
        } catch (PersistManagerException ex) {
            throw new ScheduleFactoryException(ex);            
        }
    }       

    /** 
     * storeExistingSchedule
     * 
     *  Utilize the PersistenceManager to store this existing object
     *  
     *  @param scheduleWrapper
     *  @param updateStamp
     */
    private void storeExistingSchedule(
        NcScheduleWrapper scheduleWrapper, 
        int updateStamp)
        throws ScheduleFactoryException
    {   
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
                
        try {
        
            // The update carries only the main type SCHEDULE plus the stamp, with no subtype as on
            // the insert path.
            INCObjectUpdate objUpdate = new NCObjectUpdateImpl(
                    scheduleWrapper, 
                    NCObjectType.SCHEDULE, 
                    updateStamp);                    
            pm.store(objUpdate, null);
            
        } catch ( LogictierException ex) {
            
            // A LogictierException from building or storing the update is logged and rethrown
            // without a cause, whereas a PersistManagerException keeps its cause.
            String errmsg = "[storeExistingSchedule] Logictier Exception in Schedule Factory.";
            logAnError(errmsg, ex);
            throw new ScheduleFactoryException();

        } catch (PersistManagerException ex) {

            throw new ScheduleFactoryException(ex);            
            
        }
             
    }               
    
    /**
     * getScheduleFeatherWeight
     * 
     *  @param scheduleId
     */
    private INCFeatherWeight getScheduleFeatherWeight(NCObjectId scheduleId)
        throws ScheduleFactoryException
    {       
        IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();        
        INCFeatherWeight featherWeight = null;
        try {
            // storeSchedule calls this after either store path to return a handle for the saved
            // schedule.
            featherWeight = pm.getFeatherWeight(scheduleId);
        } catch (PersistManagerException ex) {
            String errmsg = "Persist Manager Exception in Schedule Factory: getScheduleFeatherWeight";
            logAnError(errmsg, ex);
            throw new ScheduleFactoryException(ex);            
        }
        
        return featherWeight;
    }  
    
    /** 
     * isValid 
     * 
     * Checks that the schedule name is defined and unique
     * 
     * @param schName
     *
     * @return ValidResult describing whether the name is valid
     */ 
    public ValidResult isValid(String schName) 
    {
        // Checks run in order: a null name is reported as undefined before any lookup, so
        // uniqueness is only queried for non-null names.
        ValidResult result = new ValidResult();
        if (schName == null) {
        	result.setValid(false);
            result.setMsgId(ValidityErrMsgs.SCHEDULE_UNDEFINED);
        }
        else if (!isNameUnique(schName)) {
        	result.setValid(false);
            result.setMsgId(ValidityErrMsgs.SCHEDULE_DUPLICATE);
        }
        else {
        	result.setValid(true);
        }
        
        return result;
    }

    /**
     * Returns false when any listed SCHEDULE object's name equals schName exactly (case-sensitive
     * String.equals), and also when the lookup throws, so a persistence error makes isValid report
     * the name as a duplicate.
     */
    private boolean isNameUnique(String schName)
    {
        boolean result = true;
    	IPersistManager pm = RepositoryServicesImpl.instance().getPersistManager();
    	try {
            INCFeatherWeight[] dsNames = pm.getObjectList(NCObjectType.SCHEDULE, schName);
            INCFeatherWeight[] jdbcDsNames = pm.getObjectList(NCObjectType.SCHEDULE, schName);
            //combine the 2 array into one
            ArrayList all = new ArrayList(3);
            all.addAll(Arrays.asList(dsNames));    	
            all.addAll(Arrays.asList(jdbcDsNames));
            // Entries are compared by exact name below, so only an equal name counts, whatever
            // getObjectList returned for schName.
            if (!all.isEmpty()) {
                String otherId = null;
                INCFeatherWeight oneObj = null;
                Iterator sameNames = all.iterator();
                while (sameNames.hasNext()) {
                    oneObj = (INCFeatherWeight) sameNames.next();
                    otherId = oneObj.getName();
                    if (otherId.equals(schName)) {
                    	result = false;
                        break;
                    }
                }
            } 
    	} catch (PersistWrapperException ex) {
            if(Debug.debug) 
                ex.printStackTrace(System.err);
            logAnError("exception caught in Schedule Factory isNameUnique", ex);
            result = false;
        }
        return result;
    } 
    
    private void logAnError(String mess, Throwable ex) {
        // Messages are written at debug level under the RUNTIME category, with the exception's
        // message appended after a space.
        SDSLogger.getLogger( EventManagementCategory.RUNTIME ).debug(mess + " " + ex.getMessage());
    }
}
