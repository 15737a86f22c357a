/*
 * Static helpers that read configuration through the properties manager registered with the
 * singleton service provider, and keep results in static fields. The manager and the process type
 * are fetched on first use, the NC root class loader is built once from the configured NC root
 * directory, and the logging time zone falls back to GMT. getServiceUrl builds an RMI URL from
 * three properties and defaults the host and port. Both exitWithError variants log and then throw
 * a RuntimeException, so a configuration fault ends the caller's flow.
 */
package jaltevio.services;

import com.norbevia.ems.EventManagementCategory;
import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import jaltevio.property.IPropertiesManager;
import jaltevio.services.types.BasicServiceType;
import jaltevio.starter.ProcessType;
import jaltevio.starter.ServiceNotAvailableException;
import jaltevio.starter.SingletonServiceProvider;

/**
 * Static helper functions which make use of services
 */ 
public final class LocalServices 
{
    /**
     * Cached properties manager; it stays null if the provider has no ConfigParserType service, so
     * every later call retries the lookup.
     */
    private static IPropertiesManager mPropsMgr = null;
    private static TimeZone mTimeZone = null;
    /**
     * Cached loader; while this is null, the next getNCRootLoader call builds it again.
     */
    private static ClassLoader mNCRootLoader = null;
    private static ProcessType mProcessType = null;
    
    /**
     * Set the timezone of the machine running this code.
     */
    public static void setLoggingTimezone(TimeZone timeZone) 
    {
        mTimeZone = timeZone;
    }

    /**
     * Get the timezone of the machine running this code.
     */
    public static TimeZone getLoggingTimezone() 
    {
        // Lazy default: if setLoggingTimezone was never called, or was given null, GMT is used and
        // kept.
        if (mTimeZone == null) 
        {
            mTimeZone = TimeZone.getTimeZone("GMT");
        }
        return mTimeZone;
    }
    
    /**
     * Get the class loader which will used when loading
     * resources for an Agent action.
     *
     * A loader over the NC root directory is used; if that
     * cannot be created, the system class loader is used.
     * The result is cached.
     */
    public static ClassLoader getNCRootLoader() 
    {
        if (mNCRootLoader != null) 
        {
            return mNCRootLoader;
        }
        ClassLoader result = null;
        boolean useCanonical = true;
        String rootDir = getPropertiesManager().getNCRoot();
        File dir = new File(rootDir);
        try 
        {
            // Canonicalising resolves relative parts of the path; if it fails for any reason, no
            // directory loader is built and the system loader is used instead.
            dir = dir.getCanonicalFile();
        }
        catch (Throwable e) 
        {
            useCanonical = false;
        }
        if (useCanonical) 
        {
            try 
            {
                URL directory = dir.toURL();
                URL classPath[] = { directory };
                // The loader searches only the canonical NC root directory, with the system class
                // loader as its parent.
                result = new URLClassLoader(classPath);
            } 
            catch (MalformedURLException ex) 
            {
                String errMsg = "failed to use path " + rootDir;
                AuditProperties ap = AuditPropUtil.doProps(LocalServices.class, "Failure");
                // The failure is logged as warnings rather than thrown, so the caller still gets
                // the fallback loader.
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_CONFIG_PROPERTY_EXCP,new String[]{dir.toString()}, ap);
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.GEN_THROWABLE_ERROR,new String[]{errMsg + ex.getMessage()}, ap);
            }
        }
        
        if (result == null) 
        {
            try 
            {
                // Fallback when canonicalising or URL conversion failed; if even this throws, null
                // is stored and returned, and the next call tries again.
                result = ClassLoader.getSystemClassLoader();
            }
            catch (Throwable e) 
            {
            }
        }
        
        mNCRootLoader = result;
        return mNCRootLoader;
    }

    
    /**
     * Get the rmi url for the given server 
     * which bears the properties found in the .prop file.
     * @return url, a String representing the rmi url of the server
     * @throws RuntimeException if the service name is not defined or the properties cannot be read
     */
    public static String getServiceUrl() 
    {
        String serviceUrl = null;
        try 
        {
            String rmiHost = getPropertiesManager().getProperty("jaltevio.rmi.host");
            // Only the host is trimmed before the emptiness check; a missing or blank host becomes
            // localhost and a warning is logged.
            if (null == rmiHost || rmiHost.trim().length() < 1) 
            {
                rmiHost = "localhost"; // the default rmi host name
                String warnMsg = "jaltevio.rmi.host is not defined, using " + rmiHost;
                AuditProperties ap = AuditPropUtil.doProps(LocalServices.class, "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.OTH_NO_HOST, ap);
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(warnMsg);
            }
            
            String rmiServiceName = getPropertiesManager().getProperty("jaltevio.rmi.service");
            // A missing service name is fatal: exitWithError always throws, so no URL is built
            // without one.
            if (null == rmiServiceName || rmiServiceName.length() < 1) 
            {
                String errMsg = "Property jaltevio.rmi.service is not defined";
                exitWithError(errMsg);
            }
            
            String rmiPort = getPropertiesManager().getProperty("jaltevio.rmi.port");
            if (null == rmiPort || rmiPort.length() < 1) 
            {
                // The port stays a string because it is only joined into the URL.
                rmiPort = "1099"; // 1099 is default RMI port
                String warnMsg = "jaltevio.rmi.port is not defined, using " + rmiPort;
                AuditProperties ap = AuditPropUtil.doProps(LocalServices.class, "Warning");
                SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.MSG_NO_PORTS_SPECIFIED_FOR_SERVER_TO_BIND_TO, ap);
                SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(warnMsg);
            }
            
            serviceUrl = "rmi://" + rmiHost + ':' + rmiPort + '/' + rmiServiceName;
        }
        catch (PropertiesException ex) 
        {
            String errMsg = "Could not read the properties";
            ex.printStackTrace (System.err);
            // Because exitWithError throws, the initial null is never returned; callers get either
            // a built URL or a RuntimeException.
            exitWithError(errMsg);
        }
        return serviceUrl;
    }

    /**
     * Logs the message at debug level on the trace logger and always throws, so code after a call
     * is never reached.
     */
    public static void exitWithError(String errMsg) 
    {
        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(errMsg);
        throw new RuntimeException(errMsg);
    }

    public static void exitWithError(String errMsg, int errCode) 
    {
        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(errMsg);
        // For code 200 and the message bad config, the exception text is [200] bad config.
        throw new RuntimeException("[" + errCode + "] " + errMsg);
    }


    /**
     * Double-checked lookup: the class lock keeps concurrent first callers from fetching the
     * service twice. A ServiceNotAvailableException is printed, the field stays null, null is
     * returned and later calls retry.
     */
    public static final IPropertiesManager getPropertiesManager()
    {
        if (null == mPropsMgr)
        {
            synchronized(LocalServices.class)
            {
                if (null == mPropsMgr)
                {
                    try
                    {
                        mPropsMgr = (IPropertiesManager)SingletonServiceProvider.getInstance().getService(BasicServiceType.ConfigParserType);
                    }
                    catch (ServiceNotAvailableException ex)
                    {
                        ex.printStackTrace (System.err);
                    }
                }
            }
        }
        return mPropsMgr;        
    }
   
    /**
     * Same lazy fetch as getPropertiesManager, for the process type held by the singleton service
     * provider.
     */
    public static ProcessType getProcessType()
    {
        if (null == mProcessType)
        {
            synchronized(LocalServices.class)
            {
                if (null == mProcessType)
                {
                    mProcessType = SingletonServiceProvider.getInstance().getProcessType();
                }
            }
        }
        return mProcessType;        
    }

}
