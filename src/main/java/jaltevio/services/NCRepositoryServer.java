package jaltevio.services;

import com.norbevia.i18n.TimeZone;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.AuditStatus;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.AuditPropUtil;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.JSMCommonCategory;

import java.util.Properties;

import jaltevio.exceptions.NCException;
import jaltevio.starter.ProcessType;
import jaltevio.starter.SingletonServiceProvider;
import jaltevio.starter.StartupException;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * Main class for the Remote Server.
 */
public final class NCRepositoryServer{
	private static final String successMsg = "Added remote object to the registry - ready for connections";
	
	/**
	 * This is an inner, non-static class, so creating one needs an enclosing NCRepositoryServer
	 * instance.
	 */
	public class RmiNotAvailableException extends NCException 
	{
	    public RmiNotAvailableException(I18NCode code, Object[] params) 
	    {
			super(code,params);
		}

		public RmiNotAvailableException(String message) 
		{
			// Wraps a plain message as a third-party fault, with a fixed marker placed before the
			// text.
			this(I18NCode.GEN_3RD_PARTY_FAULT,new Object[]{ "[OLD SDS CODE]" + message});
		}
	}
	
	private NCRepositoryServer() {}
        
	/**
	 * Starts the repository server; the arguments are not used.
	 */
	public static void main (String[] argv) {
		// The server is started before the HUP handler is installed. If installing the handler
		// fails, for example where that signal name is unknown, the error is swallowed.
		NCRepositoryServer.startRepository();
	    
	    // Add a HUP handler that does nothing
	    // This will ensure that the signal is 
	    // always caught by the Java VM not the 
	    // operating system.
	    try {
	        SignalHandler jvmSignalHandler = new SignalHandler() {
	            public void handle(Signal sig) {
	            }
	        };
	        Signal.handle(new Signal("HUP"), jvmSignalHandler);
	    } catch (Throwable e) {
	    }
	    
	    
	}
    
    /**
     * Method to initialise services necessary for the server to run
     */
	private static void initRepositoryServices()
	{
	    try
	    {
			// A StartupException is logged at debug level and rethrown unchecked. Startup then
			// stops before the stream listener or the scheduler is started.
			SingletonServiceProvider.getInstance().initServices(ProcessType.RepositoryServer);
	    }
	    catch (StartupException ex)
	    {
	        SDSLogger.getLogger(JSMCommonCategory.TRACE).debug(ex);
	        throw new RuntimeException(ex);
	    }
	}
	
    /**
     * Method to start the remote server.
     * Initialises the services, starts the stream listener,
     * loads the schedules, starts the scheduler and logs the start.
     */
    public static final void startRepository()
    {
    	// services are initialised before anything else
    	NCRepositoryServer.initRepositoryServices();
    	
        // If registering the hook fails, only a warning is logged and startup continues.
        try
        {
            // don't have any JVM shutdown needs 
            Runtime.getRuntime().addShutdownHook(
                    new Thread()
                    {
                		public void run() 
                		{
                		}
                	}
            );
        }
        catch(java.lang.Throwable ex)
        {
            String s = "You must be running java version 1.3 to ensure optimal performance and stability. Your version is " + System.getProperty("java.class.version");
            AuditProperties ap = AuditPropUtil.doProps(NCRepositoryServer.class, "Failure");
            SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.WARN, I18NCode.GEN_THROWABLE_ERROR, new String[]{s}, ap);
        }

    	// The listener runs in its own thread, created non-daemon from the main thread. Its
    	// endless loop keeps the JVM running after main returns.
    	Thread istreamListener = new Thread (new NCStreamListener ());
    	istreamListener.start();
    	
    	NCRepositoryServer repositoryServer = new NCRepositoryServer();       
    	// Runs only after services are initialised. It loads the schedules and then starts the
    	// scheduler.
    	repositoryServer.initServices ();
        
        AuditProperties ap = AuditPropUtil.doProps(NCRepositoryServer.class, "Success");
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, null, new String[]{ successMsg }, ap);
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, null, new String[]{ "Norbevia Jaltevio Server Started"}, ap);
    }
    
    
    /** 
     * Logs that the server is to be stopped, with its service url. */
    public static final void stopRepository() 
    {
    	// Services are initialised again before the URL is read. The method then only logs the
    	// stop it intends.
    	NCRepositoryServer.initRepositoryServices();
    	
        String serviceName = "";
        String errMsg = "An error occurred while attemping to stop the Norbevia Jaltevio server ";
        serviceName = LocalServices.getServiceUrl();
        String s =  "Norbevia Jaltevio Server is to be Stopped using " + serviceName;
        AuditProperties ap = AuditPropUtil.doProps(NCRepositoryServer.class, AuditStatus.BLANK);
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, null, new String[]{s}, ap);
    }
    

    private synchronized void initServices () 
    {
        // Order matters: the default zone is captured for logging before the user.timezone system
        // property is overwritten with GMT.
        LocalServices.setLoggingTimezone(TimeZone.getDefault ());
    	Properties systemProperties = System.getProperties ();
    	TimeZone GMT_timeZone = TimeZone.getTimeZone ("GMT");
    	systemProperties.put ("user.timezone", GMT_timeZone.getID ());
        
    	IRepositoryServices rs = RepositoryServicesImpl.instance();
        
        // Load schedules from repository and populate the Schedule Factory
        // with the loaded schedules
        rs.getRunTimeManager().loadSchedules();
        
        // Start the scheduler.
        rs.getSchedulerController().startScheduler();
        
        AuditProperties ap = AuditPropUtil.doProps(NCRepositoryServer.class, "Success");
        SDSLogger.getLogger(JSMCommonCategory.TRACE).log(SDSLevel.INFO, I18NCode.SCHD_START_KEYWORD, ap);
    }
}
