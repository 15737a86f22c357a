package com.norbevia.monitor.impl;

import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.monitor.MonitorCategory;

/**
 * Static helpers that decide whether a queued entry must be reauthenticated.
 */
public class ReauthenticateUtil {

    // default time (10 minutes) an entry may stay on the queue before reauthentication is forced
    private static long MAX_TIME_ON_QUEUE_BEFORE_MANDATORY_REAUTHENTICATION = 10*60*1000;
    
    /**
     * cannot construct Reauthenticate Util, static helpers.
     */
    private ReauthenticateUtil() {}
	
    /**
     * Returns true when ms.reauthenticate.queue.entry reads true, or when reading it throws.
     * Otherwise it returns true only if idleTimeInMillis exceeds the allowed time on the queue.
     */
    public static boolean doReauthenticate(long idleTimeInMillis, CRNProperties props) {
        boolean reauthenticate = true;

        try {
            String value = props.getProperty("ms.reauthenticate.queue.entry");

            // Boolean.valueOf accepts "true" in any letter case. A null value or any other text
            // turns off the forced reauthentication.
            if (null == value || (value != null && false == Boolean.valueOf(value).booleanValue())) {
                reauthenticate = false;
            }

        } catch (PropertiesException PE) {
            SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("PropertiesException retrieving property [ms.reauthenticate.queue.entry] will not use reauthentication");
            SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(PE);
        }

        if (false == reauthenticate) {
            //no value set or reauthenticate = false
            //use the inactivity timeout of this bus as the key here
            long maxTimeOut = MAX_TIME_ON_QUEUE_BEFORE_MANDATORY_REAUTHENTICATION; //default to magic number above
            try {
                String value = props.getProperty("inactivityTimeout");
                if (null != value)
                {
                    //set the time to half of the inactivity timeout (use msec instead of sec)
                    maxTimeOut = (Long.parseLong(value)*1000)/2;
                }
            } catch(PropertiesException PE) {
                SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("PropertiesException retrieving property [ms.reauthenticate.queue.entry] will not use reauthentication");
                SDSLogger.getLogger(MonitorCategory.RUNTIME).debug(PE);
                SDSLogger.getLogger(MonitorCategory.RUNTIME).debug("Using default MAX_TIME_ON_QUEUE_BEFORE_MANDATORY_REAUTHENTICATION: " + MAX_TIME_ON_QUEUE_BEFORE_MANDATORY_REAUTHENTICATION);
            }

            // The test is strictly greater, so an idle time equal to the limit does not force
            // reauthentication.
            if (idleTimeInMillis > maxTimeOut) {
                reauthenticate = true;
            }
        }
        return reauthenticate;
    }
}
