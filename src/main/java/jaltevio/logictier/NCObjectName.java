/*
 * Maps each object type to a display name in a process-wide singleton, which NCObjectType.toString
 * uses. The private constructor fills the table once, and afterwards it is only read. Lookups work
 * because NCObjectType compares and hashes by its numeric code, so any instance with a mapped code
 * finds its name.
 */
package jaltevio.logictier;

import java.util.Hashtable;

public final class NCObjectName
{
    /**
     * Appended by NCObjectType.toString to the numeric code when getName finds no entry.
     * TRIGGER_SCHEDULE, for example, has no entry in the constructor and so shows as "1024 (type
     * is not defined in NCObjectName)".
     */
    static String warnMsg = " (type is not defined in NCObjectName)";

    private Hashtable objectRefStore = new Hashtable(100);
    
    private static NCObjectName singleton = null;

    public static NCObjectName instance() {
	if (singleton == null) {
	    synchronized (NCObjectName.class) {
		if (singleton == null) {
		    singleton = new NCObjectName();
		}
	    }
	}
	return singleton;
    }
    
    /**
     * Returns null when the type has no entry; the caller supplies the fallback text.
     */
    String getName( NCObjectType objType)
    {
	String result = null;

	if (objectRefStore.containsKey(objType)) {
	    result = (String)objectRefStore.get(objType);
	}

	return result;
    }
    
    private NCObjectName()
    {
	// make sure to update this method when adding new object types
        objectRefStore.put(NCObjectType.TEST_FACTORY_OBJECT, "test nc factory");
        objectRefStore.put(NCObjectType.UNKNOWN, "undefined");
        objectRefStore.put(NCObjectType.RECIPIENT, "Recipient");
        objectRefStore.put(NCObjectType.MESSAGE, "Message");
        objectRefStore.put(NCObjectType.MESSAGE_STRUCT, "Message Structure");
	objectRefStore.put(NCObjectType.TASK, "task");
	objectRefStore.put(NCObjectType.AGENT, "agent");
	objectRefStore.put(NCObjectType.TASK_SCHEDULE, "Task Schedule");
	objectRefStore.put(NCObjectType.NC_AGENT, "NC Agent");
	objectRefStore.put(NCObjectType.NOTIFICATION_AGENT, "Notification Agent");
	objectRefStore.put(NCObjectType.JOB_SERVICE_AGENT, "Job Service Delayed Agent");
	objectRefStore.put(NCObjectType.YEARLY_SCHEDULE, "Yearly Schedule");
	objectRefStore.put(NCObjectType.MONTHLY_SCHEDULE, "Monthly Schedule");
	objectRefStore.put(NCObjectType.WEEKLY_SCHEDULE, "Weekly Schedule");
	objectRefStore.put(NCObjectType.DAILY_SCHEDULE, "Daily Schedule");
	objectRefStore.put(NCObjectType.FIXED_INTERVAL_SCHEDULE, "Fixed Interval Schedule");
	objectRefStore.put(NCObjectType.SCHEDULE, "Schedule");
        objectRefStore.put(NCObjectType.DELIVERY_ADDRESS, "Delivery Address");
	objectRefStore.put(NCObjectType.NC_SCHEDULE, "Norbevia JalteVio Schedule");


    }

};
