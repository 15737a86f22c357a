/*
 * Builds, once per process, a table from each NCObjectType constant to a four-slot array of class
 * and table names, and answers lookups by type from it. The first call to instance() creates the
 * object, fills the table through populateMap() and only then stores it in the shared field. After
 * that the map is only read: getTypes() returns its keys, while getLocalClassName() and
 * getDataHelperClassName() return slot 0 and slot 2 of the stored array. A type with no entry
 * yields null rather than an exception.
 */
package jaltevio.logictier;

import java.util.HashMap;

/**
* This is a singleton class that initializes and stores the mappings between 
* NCObjectType values and their local and data helper class names.
*/
public final class NCObjectTypeMapping
{
    /**
     * Written only inside the synchronized block of instance(); every other access goes through
     * that method.
     */
    private static NCObjectTypeMapping m_instance; // singleton instance variable
    /**
     * Keys are matched through NCObjectType's equals and hashCode, and populateMap() is the only
     * writer, so the key set is fixed once instance() has returned. Slots 2 and 3 may hold null.
     */
    private HashMap m_types; // Maps NCObjectType to a String[4]: local class name, persistence name, data helper class name, remote class name
    
    /**
     * Private so that instance() is the only way to obtain an object; the map stays empty until
     * populateMap() runs.
     */
    private NCObjectTypeMapping()
    {
        m_types = new HashMap();
    }

    /** 
     * Call this to populate the string arrays for this type and attach to the HashMap.
     */
    private void populateMap()
    {
        // Each entry is a four-element array in the slot order given at m_types, and a null slot
        // means that type has no class for that role. RECIPIENT fills all four slots, while
        // DELIVERY_ADDRESS leaves slots 2 and 3 null.
        m_types.put( NCObjectType.RECIPIENT,   new String[]{ "jaltevio.logictier.recipient.RecipientImpl", 
                                                             "NC_RECIPIENT",
                                                             "jaltevio.datatier.recipient.JDBCDhRecipientImpl",
                                                             "jaltevio.logictier.recipient.RecipientRImpl"}); 

        m_types.put( NCObjectType.MESSAGE_STRUCT, new String[]{ "jaltevio.logictier.message.MessageStructImpl", 
                                                                "NC_MESSAGESTRUCT",
                                                                "jaltevio.datatier.message.JDBCDhJDBCMessageStruct",
                                                                "jaltevio.logictier.message.MessageStructRImpl"}); 

        // TASK, AGENT, NC_AGENT, NOTIFICATION_AGENT and JOB_SERVICE_AGENT share the same local
        // class, table name and data helper. They differ only in the remote slot, which is null
        // for TASK, NOTIFICATION_AGENT and JOB_SERVICE_AGENT and TaskRImpl for the other two.
        m_types.put( NCObjectType.TASK,             new String[]{ "jaltevio.logictier.agent.TaskImpl", 
                                                                  "NC_TASK",
                                                                  "jaltevio.datatier.task.JDBCDhJDBCTask",
                                                                  null}); 

        m_types.put( NCObjectType.AGENT,             new String[]{ "jaltevio.logictier.agent.TaskImpl", 
                                                                   "NC_TASK",
                                                                   "jaltevio.datatier.task.JDBCDhJDBCTask",
                                                                   "jaltevio.logictier.agent.TaskRImpl"}); 

        // TASK_SCHEDULE is the only schedule-related type with its own table name and a remote
        // class.
        m_types.put( NCObjectType.TASK_SCHEDULE,     new String[]{ "jaltevio.scheduling.nc.TaskScheduleImpl", 
                                                                    "NC_TASK_SCHEDULE",
                                                                    "jaltevio.datatier.scheduling.JDBCDhTaskScheduleImpl",
                                                                    "jaltevio.scheduling.nc.TaskScheduleRImpl"});

        m_types.put( NCObjectType.NC_AGENT, new String[]{ "jaltevio.logictier.agent.TaskImpl", 
                                                                   "NC_TASK",
                                                                   "jaltevio.datatier.task.JDBCDhJDBCTask",
                                                                   "jaltevio.logictier.agent.TaskRImpl"});

        m_types.put( NCObjectType.NOTIFICATION_AGENT, new String[]{ "jaltevio.logictier.agent.TaskImpl", 
                                                                    "NC_TASK",
                                                                    "jaltevio.datatier.task.JDBCDhJDBCTask",
                                                                    null});

        m_types.put( NCObjectType.JOB_SERVICE_AGENT, new String[]{ "jaltevio.logictier.agent.TaskImpl", 
                                                                    "NC_TASK",
                                                                    "jaltevio.datatier.task.JDBCDhJDBCTask",
                                                                    null});

        // YEARLY, MONTHLY, WEEKLY, DAILY and FIXED_INTERVAL schedules, together with SCHEDULE and
        // NC_SCHEDULE below, all map to the NC_SCHEDULE table and the same data helper, with no
        // remote class. Only the local class in slot 0 differs between them.
        m_types.put( NCObjectType.YEARLY_SCHEDULE,      new String[]{ "jaltevio.scheduling.schedules.YearlySchedule", 
                                                                      "NC_SCHEDULE",
                                                                      "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                      null});

        m_types.put( NCObjectType.MONTHLY_SCHEDULE,      new String[]{ "jaltevio.scheduling.schedules.MonthlySchedule", 
                                                                       "NC_SCHEDULE",
                                                                       "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                       null});

        m_types.put( NCObjectType.WEEKLY_SCHEDULE,        new String[]{ "jaltevio.scheduling.schedules.WeeklySchedule", 
                                                                        "NC_SCHEDULE",
                                                                        "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                        null});

        m_types.put( NCObjectType.DAILY_SCHEDULE,         new String[]{ "jaltevio.scheduling.schedules.DailySchedule", 
                                                                        "NC_SCHEDULE",
                                                                        "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                        null});

       m_types.put( NCObjectType.FIXED_INTERVAL_SCHEDULE,    new String[]{ "jaltevio.scheduling.schedules.FixedIntervalSchedule", 
                                                                           "NC_SCHEDULE",
                                                                           "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                           null});

       m_types.put( NCObjectType.SCHEDULE,                new String[]{ "jaltevio.scheduling.schedules.ISchedule", 
                                                                        "NC_SCHEDULE",
                                                                        "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                        null});

       // This is the only entry with no data helper, so getDataHelperClassName(DELIVERY_ADDRESS)
       // returns null, just as it does for a type with no entry.
       m_types.put( NCObjectType.DELIVERY_ADDRESS,         new String[]{ "jaltevio.logictier.recipient.DeliveryAddressImpl", 
                                                                        "NC_DELIVERYADDRESS",
                                                                        null,
                                                                        null});

       m_types.put( NCObjectType.NC_SCHEDULE,                new String[]{ "jaltevio.scheduling.nc.NcScheduleWrapper", 
                                                                           "NC_SCHEDULE",
                                                                           "jaltevio.datatier.scheduling.JDBCDhScheduleImpl",
                                                                           null});


    }

    /**
     * This returns all the currently defined types.
     *
     * @return NCObjectType[] containing all currently known types.
     */
    public NCObjectType[] getTypes()
    {
        NCObjectType[] result;

        // Passing a typed zero-length array makes toArray return an NCObjectType[] sized to the
        // key count, here 15, as a new array on each call. The order follows HashMap iteration,
        // not the order of the put calls in populateMap().
        result = (NCObjectType[]) m_types.keySet().toArray(new NCObjectType[0]);

        return result;
    } 

    /**
     * Returns the name of the class implementing the local JalteVio logic.
     *
     * @param type an NCObjectType 
     * @return  null if the type specified is unknown
     */
    public String getLocalClassName( NCObjectType type )
    {
        String result = null;

        // The containsKey test makes an unknown type, including null, return null instead of
        // reaching value[0] on a missing entry.
        if( m_types.containsKey(type))
        {
            String[] value = (String[])m_types.get(type);

            // Slot 0 holds the local class name, which is non-null for every entry that
            // populateMap() adds.
            result = value[0];
        }

        return result;
    } // end getLocalClassName()
    
    /**
     * This returns the name of the helper class for the JDBC data tier implementation.
     *
     * @return null if the type specified is unknown
     */
    public String getDataHelperClassName( NCObjectType type )
    {
        String result = null;

        if( m_types.containsKey(type))
        {
            String[] value = (String[])m_types.get(type);
            // Slot 2 can be null even for a known type, as it is for DELIVERY_ADDRESS, so a null
            // result does not by itself show that the type is unknown.
            result = value[2];
        }

        return result;
    } // end getDataHelperClassName()

    /**
     * This returns the singleton instance of this class.
     *
     * @return NCObjectTypeMapping
     */
    public static NCObjectTypeMapping instance()
    {
        // The unsynchronized test skips the lock once an instance exists. The second test inside
        // the lock stops two threads that both saw null from each building a map.
        if( m_instance == null )
        {
            synchronized(NCObjectTypeMapping.class)
            {
                if( m_instance == null )
                {
                    // Populate the array before assigning the instance variable

                    NCObjectTypeMapping tm = new NCObjectTypeMapping();

                    tm.populateMap();

                    m_instance = tm;
                }
            }
        }

        return m_instance;
    } // end instance()

}
