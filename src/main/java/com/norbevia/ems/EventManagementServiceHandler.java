/*
 * Runs the event management service inside the Pogo engine. compose_impl reads whether the
 * scheduler is enabled, configure loads CRN, CM and JMS properties, and invokeImpl routes each
 * request to the handler that AxisServiceHandler builds from EventManagementConfiguration. start,
 * stop, suspend and resume start or stop the repository scheduler and set a suspended flag that
 * invokeImpl checks before doing any work. A failed start sets m_serviceFailedToInit, and after
 * that suspend and resume throw. getAsyncRequest decides which operations get an
 * EventManagementAsyncService, and allServicesStarted starts the scheduler once if no scheduler
 * service is registered.
 */
package com.norbevia.ems;

import com.norbevia.ems.i18n.EmsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.jms.provider.metrics.JmsQueueMetrics;
import com.norbevia.jsmcommon.jms.resource.JMSProperties;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CMProperties;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.service.ServiceProperties;
import com.norbevia.jsmcommon.service.ServicePropertiesException;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.monitoring.SimpleRequestReportingHandler;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.pogo.pdk.PogoException;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidator;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidatorAtIntervals;

import java.util.Iterator;

import jaltevio.services.IRepositoryServices;
import jaltevio.services.RepositoryServicesImpl;
import jaltevio.services.types.LocalServiceType;
import jaltevio.starter.ProcessType;
import jaltevio.starter.SingletonServiceProvider;

import org.dom4j.Element;

public class EventManagementServiceHandler extends BasicHandler implements Asyncable {

	/**
	 * Set by compose_impl. initialize looks up the reporting handler through it, so compose_impl
	 * has to run first.
	 */
	private PogoEngine engine = null;

	//boolean to keep track if the JMS service has been suspended or not.
	private boolean m_suspended = false;

	/**
	 * Set to true only when start fails. resume and suspend check it first and throw a
	 * RuntimeException while it is set.
	 */
	private boolean m_serviceFailedToInit = false;
	
	/**
	 * Defaults to true, and compose_impl changes it only when the isSchedulerEnabled property is
	 * present. start and stop skip scheduler work when it is false.
	 */
	private boolean m_isSchedulerEnabled = true;
	
	public EventManagementServiceHandler() {
		super(null);
	}//end EventManagementServiceHandler()


	public void compose_impl(PogoEngine engine) throws PogoException {
		this.engine = engine;
		ServiceProperties emsServiceProperties = null;
		try {
			// A ServicePropertiesException from reading the handler configuration is rethrown as a
			// PogoException, which makes composing fail.
			emsServiceProperties = new ServiceProperties(getConfig());
			String isSchedulerEnabledStr = emsServiceProperties.getProperty("isSchedulerEnabled");
			if (null != isSchedulerEnabledStr) {
				// Boolean.parseBoolean returns true only for "true", ignoring case, so any other
				// value, such as "yes", disables the scheduler.
				m_isSchedulerEnabled = Boolean.parseBoolean(isSchedulerEnabledStr);
			}			
		} catch (ServicePropertiesException e) {
			throw new PogoException("Handler config problem: " + e.getLocalizedMessage());
		}
	}

	public void configure(Configuration configuration) {
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.WARN, "ENTER");

		/* Read in configuration properties from webtier and initialize CRNProperties */
		CRNProperties cclConfig = CRNProperties.getInstance();
		// CRN properties are initialised under this handler's name. The CM properties below are
		// read from the same configuration source.
		cclConfig.init(configuration.getICCLConfiguration(), getName());
		
		/* Initialize the CMProperties */
		CMProperties cmConfig = CMProperties.getInstance();
		cmConfig.init(configuration.getICCLConfiguration());
		
		/* Initialize properties needed for JMS integration, if any */
		try {
			// JMS settings are optional. A PropertiesException is only logged at debug level, the
			// queue-metrics setup is skipped, and configuration continues.
			JMSProperties.getInstance().loadProperties();
			JmsQueueMetrics.configure(JMSProperties.getInstance().getProperty(JMSProperties.JOB_QUEUE_NAME));
		} catch (PropertiesException pe) {
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(pe);	
		}

		p.stop();
	}

	public void dispose() {
	}

	public void initialize() {
		try {
			// Looks up the reporting handler by its registered name and only touches its request
			// reporter. Any Exception is swallowed, so a failed lookup does not abort
			// initialization.
			Handler h = engine.getHandlerPool().find("eventManagementService.jsmReporter");
			if (h != null && h instanceof com.norbevia.pogo.monitoring.SimpleRequestReportingHandler) {
				com.norbevia.pogo.monitoring.SimpleRequestReportingHandler srrh = (com.norbevia.pogo.monitoring.SimpleRequestReportingHandler)h;
				srrh.getRequestReporter();
			}
		} catch (Exception e) {
		}
	}

	public void invokeImpl(MessageContext mc) throws PogoException {
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.FATAL, "ENTER");

		try {
			// A suspended service answers with a fault instead of processing the request. The
			// finally block still clears thread properties and stops the perf log.
			if (isSuspended()) {
				mc.setFault(new Fault("AbortIfSuspendedHandler.serviceStopped"));
				return;
			}

			BIBusEnvelope biBusEnv = (BIBusEnvelope)mc.getProperty("request.envelope");
			// These values tag the request with the component and the operation.
			// ThreadProperties.clear in finally removes them on every exit path.
			ThreadProperties.setProperty("componentID",
				EventManagementVersionInfo.COMPONENT_ID);

			// Set "requestOperation"
			String requestOp = BiBusUtilities.getOperation(biBusEnv);
			// The operation is recorded only when the envelope names one.
			if (requestOp != null) {
				ThreadProperties.setProperty("requestOperation", requestOp);
			}
			
			// SOAP processing is delegated to a handler built from the shared configuration and
			// this message context. prepare is called before execute.
			IHandler handler = AxisServiceHandler.getHandler(
				EventManagementConfiguration.getInstance(), mc);
			
			handler.prepare();
			handler.execute();

		} finally {
			ThreadProperties.clear();
			p.stop();
		}

	}

	public void reconfigure(Configuration configuration) {
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.WARN, "ENTER");

		// Reconfiguring reloads everything configure loads. The outer perf log wraps the one that
		// configure opens itself.
		configure(configuration);
		
		p.stop();
	}

	
	public void resume() {
		//Log start/stop service PERF
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.FATAL, "ENTER");
        
		// The message is built before the check so it can serve both the exception and the failure
		// audit entry.
		String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STARTING_JMS_SERVICE, SDSLogger.getLocale());

		if(m_serviceFailedToInit)
		{
			throw new RuntimeException(errMsg);
		}
		
		try
		{
			// Unlike start, resume starts the scheduler without checking m_isSchedulerEnabled.
			RepositoryServicesImpl.instance().getSchedulerController().startScheduler();

			//Log AUDIT entry for success
			setSuspended(false);
			m_serviceFailedToInit = false;
			SDSLogger.getLogger(EventManagementCategory.AUDIT).startService("EventService", "Success");
		}
		catch(Exception ex)
		{
			// A scheduler start failure is logged and audited but not rethrown, and the suspended
			// flag keeps its value.
			SDSLogger.getLogger(EventManagementCategory.RUNTIME).debug(ex.getLocalizedMessage());
			SDSLogger.getLogger(EventManagementCategory.AUDIT).startService("EventService", "Failure", errMsg);
		}
		finally{
			//Stopping perf log
			p.stop();
		}
	}
		
	public void start() {
		//Log start/stop service PERF
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.FATAL, "ENTER");
		
		try{
			// When the scheduler is disabled, only the schema validator is started and the service
			// is still marked as running.
			if( m_isSchedulerEnabled ) {
				//Initialize all services and start scheduler here.
				SingletonServiceProvider.getInstance().initServices(ProcessType.CR1_scheduler);			
	
			}
			//  Start DBSchemaValidator to check if the version of DB schema matches the version of software.
	    DBSchemaValidatorAtIntervals.getInstance().startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName.NC);
			//Log AUDIT entry for success
			SDSLogger.getLogger(EventManagementCategory.AUDIT).startService("EventService", "Success");
			// The suspended flag is cleared only after every earlier start step has succeeded.
			setSuspended(false);
		}
	    catch (Throwable t) {
	    	// Any Throwable, including an Error, counts as a failed start. Its message goes into
	    	// the audit text, and the handler is flagged as not startable.
	    	String errMsg = I18NUtil.getMessage(EmsI18NCode.SERVICE_START_ERROR, t.getMessage(), SDSLogger.getLocale());
			SDSLogger.getLogger(EventManagementCategory.AUDIT).startService("EventService", "Failure", errMsg);
    		m_serviceFailedToInit = true;
    		flagNotStartable();
    	} 
		finally{
			//Stopping perf log
			p.stop();
		}
	}
	
	public void stop() {
		//Log start/stop service PERF
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.FATAL, "ENTER");
		try{
			
			// Suspending first makes invokeImpl reject new requests before the scheduler stops. An
			// exception from stopScheduler reaches the caller after the perf log is stopped.
			setSuspended(true);
			if( m_isSchedulerEnabled ) {
				RepositoryServicesImpl.instance().getSchedulerController().stopScheduler();
			}
		    
		   //Log AUDIT entry for success
		   SDSLogger.getLogger(EventManagementCategory.AUDIT).stopService("EventService", "Success");
		}

		finally{
			//Stopping perf log
			p.stop();
		}
	}
	
	public void suspend(boolean immediately) {
		//Log start/stop service PERF
		PerfLog p = SDSLogger.getLogger(EventManagementCategory.PERF).start(
				this.getClass(), SDSLevel.FATAL, "ENTER");
		
		String errMsg = I18NUtil.getMessage(I18NCode.ERROR_STOPPING_JMS_SERVICE, SDSLogger.getLocale());

		// Like resume, suspend throws after a failed start. Otherwise it stops the scheduler even
		// when m_isSchedulerEnabled is false.
		if(m_serviceFailedToInit)
		{
			throw new RuntimeException(errMsg);
		}
		
		try{
		   setSuspended(true);
		   RepositoryServicesImpl.instance().getSchedulerController().stopScheduler();
		    
		    //Log AUDIT entry for success
		   SDSLogger.getLogger(EventManagementCategory.AUDIT).stopService("EventService", "Success");
		}

		finally{
			//Stopping perf log
			p.stop();
		}
	}

	/**
	 * The synchronized accessors make a suspend or resume on one thread visible to the request
	 * threads that run invokeImpl.
	 */
	private synchronized void setSuspended(boolean suspended) {
		m_suspended = suspended;
	}

	private synchronized boolean isSuspended() {
		return m_suspended;
	}

    /**
     * Returns an async service only when the first child of the SOAP body names one of the listed
     * operations. For example, a first child named run gives an EventManagementAsyncService, while
     * any other name, an empty body or a null body gives null.
     */
    public AsyncService getAsyncRequest(MessageContext context)
    {
      EventManagementAsyncService asyncService = null;
      BIBusEnvelope biBusEnv = (BIBusEnvelope)context.getProperty("request.envelope");
      Element body = biBusEnv.getBody();
      if (body != null) {
        Iterator children = body.elementIterator();
        if (children.hasNext()) {
          // Only the first child element is examined, and later siblings are ignored.
          String method = ((Element)children.next()).getName();
          if (method != null) {
            if ((method.equals("cancel")) || 
              (method.equals("release")) || 
              (method.equals("run")) || 
              (method.equals("runSpecification")) || 
              (method.equals("wait")) || 
              (method.equals("firstPage")) || 
              (method.equals("nextPage")) || 
              (method.equals("previousPage")) || 
              (method.equals("lastPage")) || 
              (method.equals("currentPage"))) {
              asyncService = new EventManagementAsyncService(this, context);
            }
          }
        }
      }
      return asyncService;
    }
    
	public void allServicesStarted(){
		// This guard loads the schedules and starts the scheduler only once. After the block
		// registers the controller as the scheduler service, later calls do nothing.
		if( ! SingletonServiceProvider.getInstance().hasService(
				LocalServiceType.SchedulerServiceType)) {
			IRepositoryServices rs = RepositoryServicesImpl.instance();
			// Schedules are loaded before the scheduler starts, so it begins with them in place.
			rs.getRunTimeManager().loadSchedules();
			rs.getSchedulerController().startScheduler();
			
			SingletonServiceProvider.getInstance().setService(
					rs.getSchedulerController(), LocalServiceType.SchedulerServiceType);
			
		}		
	}
	
} //end EventManagementServiceHandler
