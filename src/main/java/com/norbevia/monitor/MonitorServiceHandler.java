/*
 * Handles monitor service requests inside the Pogo engine, and drives the MonitorService singleton
 * through the engine's lifecycle callbacks (compose_impl, configure, initialize, start, stop,
 * allServicesStarted). invokeImpl dispatches each request by the first element of the envelope
 * body. A TSE create or retrieve element goes to its own request handler, and the returned element
 * is wrapped in an envelope built from the request header. Every other operation goes through an
 * Axis handler. getAsyncRequest and handleRPCMessage both ask doAsync whether a request runs in
 * the background; it reads the monitorOptionBoolean options and the operation name. A synchronized
 * suspended flag, set by start and stop, makes invokeImpl answer with a fault and stops async
 * dispatch.
 */
package com.norbevia.monitor;

import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CMProperties;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.service.ServiceProperties;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.monitor.impl.MonitorService;
import com.norbevia.monitor.tse.api.CreateTSERequestHandler;
import com.norbevia.monitor.tse.api.RetrieveTSERequestHandler;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.InternetHeaders;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/*
    Pogo handler for the monitor service.
*/
public class MonitorServiceHandler extends BasicHandler implements Asyncable {

    /** DIAGNOSTICS */
    protected static final Logger logger =
        Hierarchy.getDefaultHierarchy().getLoggerFor(MonitorService.class.getName());

    // selects the monitorOptionBoolean options of a run request
    private static final String MONITOR_OPTION_BOOLEAN_XPATH =
        "//*[local-name()='run']"
        + "/*[local-name()='options']"
        + "/*[contains(@type,'monitorOptionBoolean')]";

    /**
     * Child element names read from each monitorOptionBoolean option in doAsync.
     */
    private static final String NAME = "name";
    private static final String VALUE = "value";

    /**
     * A background or noasync option whose value text is exactly "true" makes doAsync return
     * false; the comparison is case-sensitive, so "TRUE" or " true" leaves the default.
     */
    private static final String BACKGROUND = "background";
    private static final String NOASYNC = "noasync";
    private static final String TRUE = "true";

    /**
     * Local names of the body's first element that doAsync always treats as synchronous, whatever
     * the options say.
     */
    private static final String CANCEL_EVENT = "cancelEvent";
    private static final String RESET_SERVICE = "resetService";
    private static final String GET_PROPERTY = "getProperty";
    private static final String NOTIFY = "notify";
    private static final String CREATE_TSE_REQUEST = "createTSERequest";

    /**
     * Response name set by fillMCSoapResponse for normal and fault responses alike.
     */
    private static final String RESPONSE_NAME = "response";

    /**
     * invokeImpl compares the body's first element's QName with CREATE_TSE_QNAME and
     * RETRIEVE_TSE_QNAME, so both the local name and this namespace URI must match; the fault
     * names shape the detail written by generateDetails.
     */
    public static final Namespace NS_TSE = Namespace.get("tse", "http://www.ibm.com/xmlns/prod/norbevia/internal/tse");
    public static final QName CREATE_TSE_QNAME = new QName("createTSERequest", NS_TSE);
    public static final QName TSE_FAULT = new QName("TSEFault", NS_TSE);
    public static final QName TSE_MESSAGE = new QName("message", NS_TSE);
    public static final QName TSE_TRACE = new QName("trace", NS_TSE);
    public static final QName RETRIEVE_TSE_QNAME = new QName("retrieveTSERequest", NS_TSE);

    /**
     * Set in compose_impl; initialize reads its handler pool, so compose_impl must run before
     * initialize.
     */
    private PogoEngine engine = null;

    /*
        whether the handler has been suspended
    */
    private boolean m_suspended; // defaults to false

    /*
        whether to add process-history entries to the database
    */
    private boolean m_isHistoryEnabled; // defaults to true

    /**
     * History recording stays enabled unless compose_impl finds an isHistoryEnabled property.
     */
    public MonitorServiceHandler () {
        super (null);
        m_suspended = false;
        //
        // initialize to the default value, in case not set in xml
        //
        m_isHistoryEnabled = true;
    }

    /*
        Initialize the service
    */
    public void compose_impl (PogoEngine engine)
        throws PogoException {

        this.engine = engine;
        ServiceProperties monitorServiceProperties = null;
        try {
            monitorServiceProperties =
                new ServiceProperties( this.getConfig() );

            //
            // We get a property to decide whether to record
            // process history data in the database.
            //
            String isHistoryEnabledStr = monitorServiceProperties.getProperty( "isHistoryEnabled" );
            // A missing property keeps the default true; Boolean.parseBoolean makes any text other
            // than "true" (in any case) turn history off, e.g. "yes" gives false.
            if ( null != isHistoryEnabledStr ) {
                m_isHistoryEnabled = Boolean.parseBoolean( isHistoryEnabledStr );
            }
        }
        catch (Exception x) {
            // Any failure reading the config is logged and rethrown as a PogoException, so
            // MonitorService is not created and the service name is not registered.
            logger.error("Jaxen/XPath problem", x);
            throw new PogoException ("Handler config problem");
        }

        // MonitorService is created with the history flag read above; configure later calls
        // createInstance again with the same flag.
        MonitorService.createInstance( m_isHistoryEnabled ).compose_impl ();


        // Registers this handler's configured name as the monitor service name, so other code can
        // look it up through CRNProperties.
        CRNProperties.serviceNames.setServiceName (
            CRNProperties.ServiceNames.ServiceKey.MONITOR, this.getName ()
            );
    }

    /**
     *  decide if a pogo request runs async.
     */
    private boolean doAsync( BIBusEnvelope biBusEnv )
    {
        // default to running the request in background
        boolean async = true;

        // Expects a non-null envelope with a body; getAsyncRequest and handleRPCMessage pass the
        // context's request envelope straight in.
        Element body = biBusEnv.getBody();

        // get the monitorOptionBoolean list and walk through.
        //
        // <monitorOptionBoolean type="monitorOptionBoolean">
        //     <name>background</name>
        //     <value>true</value>
        // </monitorOptionBoolean>
        //
        List l = body.selectNodes( MONITOR_OPTION_BOOLEAN_XPATH );
        if( l != null )
        {
            // wanted: element name=<name> and value=<true|false>
            for( Iterator i = l.iterator(); i.hasNext(); )
            {
                Element mob = (Element)i.next();

                // pull out name and value from the monitorOptionBoolean elt
                Element nameElement = mob.element( NAME );
                Element valueElement = mob.element( VALUE );

                // check and make sure we got both
                if( nameElement != null && valueElement != null )
                {
                    // grab the text, so we can compare to strings
                    String name = nameElement.getText();
                    String value = valueElement.getText();

                    // check again for text, then do the comparisons
                    if( name != null && value != null )
                    {
                        // Both checks run for every option, and nothing sets async back to true,
                        // so one matching option anywhere in the list is enough.
                        if( name.equals( BACKGROUND ) && value.equals( TRUE ) )
                        {
                            async = false;
                        }
                        if( name.equals( NOASYNC ) && value.equals( TRUE ) )
                        {
                            async = false;
                        }
                    }
                }
            }
        }

        // cancellation and the other listed operations run synchronously.
        Iterator children = body.elementIterator();
        // Only the body's first child element is examined; an empty body keeps the result from the
        // options.
        if( children.hasNext() )
        {
            String method = ((Element)children.next()).getName();
            if( method != null
                && (method.equals( CANCEL_EVENT )
                ||(method.equals( RESET_SERVICE ))
                ||(method.equals( GET_PROPERTY )) 
				|| (method.equals( NOTIFY )) 
				|| (method.equals( CREATE_TSE_REQUEST ))
				)
              ) 
            {
                async = false;
            }
        }

        // Example: a run request with options background=false and noasync=false returns true;
        // with noasync=true it returns false; a cancelEvent body with no options returns false.
        return async;
    }

    public AsyncService getAsyncRequest(MessageContext context) {
        AsyncService service = null;
        BIBusEnvelope biBusEnv = (BIBusEnvelope)context.getProperty( "request.envelope" );

        // null is returned for synchronous operations and while suspended; only otherwise is a
        // MonitorAsyncService built around this handler and the context.
        if( doAsync( biBusEnv ) == true && isSuspended() == false )
        {
            service = new MonitorAsyncService(this, context);
        }
        return service;
    }

    /*
        Serialized configure at startup
    */
    public void configure(Configuration configuration) {
        // Timed at WARN level like reconfigure; the timer is stopped only after
        // MonitorService.configure returns.
        PerfLog perf =  SDSLogger.getLogger(MonitorCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");
        // initialize the properties
        CRNProperties cclConfig = CRNProperties.getInstance();
        // The CRNProperties and CMProperties singletons are initialized from the engine
        // configuration before MonitorService.configure runs.
        cclConfig.init (configuration.getICCLConfiguration (), this.getName());

        // init CM parms
        CMProperties cmConfig = CMProperties.getInstance();
        cmConfig.init (configuration.getICCLConfiguration ());

        // Uses m_isHistoryEnabled as left by compose_impl, or true if compose_impl has not run.
        MonitorService.createInstance( m_isHistoryEnabled ).configure (configuration);

        perf.stop();
    }

    /*
        Serialized unconfigure at shutdown
    */
    public void dispose() {

    }

    /*
        Serialized initialization after `configure`, before `start`
    */
    public void initialize() {
        /*
            fetch the request reporter of the asv report handler, if there is one
         */
        try {
            // Any Exception from the lookup is swallowed, so MonitorService initialization still
            // runs.
            Handler h = engine.getHandlerPool().find("monitorService.asvReporter");
            if (h != null && h instanceof SimpleRequestReportingHandler) {
                SimpleRequestReportingHandler srrh = (SimpleRequestReportingHandler) h;
                srrh.getRequestReporter();
            }
        }
        catch (Exception e) {
        }

        MonitorService.instance().initialize(null);
    }

    /*
        Serialized invoke when handling a request
    */
    public void invokeImpl(MessageContext mc)
        throws PogoException {


        // Between stop and the next start, every request gets the serviceStopped fault, and no
        // response envelope is filled in here.
        if (isSuspended()) {
            mc.setFault (new Fault ("AbortIfSuspendedHandler.serviceStopped"));
            return;
        }

        BIBusEnvelope request_envelope = (BIBusEnvelope)mc.getProperty("request.envelope");
        Element body = request_envelope.getBody();

        if (body != null) {
            Element operationElement = (Element) body.selectSingleNode("./*");
            if (operationElement!=null){
                // Any Throwable from the create path, including a null response, becomes a fault
                // envelope stored on the context, so the caller gets a fault response rather than
                // an exception.
                if (operationElement.getQName().equals (CREATE_TSE_QNAME)) {
                    CreateTSERequestHandler requestHandler = new CreateTSERequestHandler(mc);
                    Element responseElement;
                    try {
                        responseElement = requestHandler.process();
                        BIBusEnvelope response = buildBiBusResponse(request_envelope, responseElement);
                        buildResponse(mc, response);
                    }
                    catch (Throwable e) {
                        generateFaultResponse(mc, e);
                    }

                }
                else if (operationElement.getQName().equals (RETRIEVE_TSE_QNAME)){
                    // Retrieve failures propagate as a PogoException that wraps the cause; no
                    // fault envelope is built on this path.
                    RetrieveTSERequestHandler requestHandler = new RetrieveTSERequestHandler(mc);
                    Element responseElement;
                    try {
                        responseElement = requestHandler.process();
                        BIBusEnvelope response = buildBiBusResponse(request_envelope, responseElement);
                        buildResponse(mc, response);
                    } catch (Exception e) {
                        throw new PogoException("unexpected exception", e);
                    }

                }
                else
                    handleRPCMessage (mc);
            }
        }
    }

    /**
     * A null envelope becomes an IllegalStateException, which the create path turns into a fault
     * response.
     */
    private void buildResponse(MessageContext mc, BIBusEnvelope response) throws Exception {
        if (response != null) {
            fillMCSoapResponse (mc, response);
        } else {
            throw new IllegalStateException ("null response");
        }
    }

    // ---- build bi bus response
    protected BIBusEnvelope buildBiBusResponse(BIBusEnvelope requestEnvelope, Element responseElement) {
        // copy request header
        Element responseHeader = requestEnvelope.getHeader().createCopy();

        // remove some elements from header
        Element envVars = responseHeader.element(BIBusEnvelope.BUS_ENVIRONMENT_VARS);
        // The header is copied so the request envelope stays intact; environment and form-field
        // variables are detached from the copy so they are not echoed back.
        if (envVars != null) {
            envVars.detach();
        }
        Element ffVars = responseHeader.element(BIBusEnvelope.BUS_FORM_FIELD_VARS);
        if (ffVars != null) {
            ffVars.detach();
        }
        // create envelope
        BIBusEnvelope responseEnvelope = new BIBusEnvelope(responseHeader);
        // add response to body
        responseEnvelope.getBody().add(responseElement);
        // The body holds only the single response element from the TSE handler.
        return responseEnvelope;
    }

    private void generateFaultResponse(MessageContext mc, Throwable e) {

        BIBusEnvelope request = (BIBusEnvelope)(mc.getProperty("request.envelope"));
        String sessionID = request != null ? request.getPassportID() : null;
        String requestID = request != null ? request.getTrackingRequestContext() : null;
        // The envelope is stored on the context like a normal response; fillMCSoapResponse picks
        // the status from the presence of a Fault or fault element.
        BIBusEnvelope faultResponse = generateFault(e, mc);

        fillMCSoapResponse(mc, faultResponse);
    }

    private BIBusEnvelope generateFault(Throwable e, MessageContext mc) {

        // Falls back to English when the context carries no locale.
        Locale locale = (Locale)mc.getProperty("locale");
        if (locale == null) { locale = new Locale("en"); }
        // The stub reuses the request's header, or starts blank if the context holds no request
        // envelope.
        BIBusEnvelope responseEnvelope = buildResponseEnvelopeStub(mc);
        // Fault -> faultstring -> faultcode=Fault
        responseEnvelope.createFaultElement("Fault", "Fault");
        // detail
        final Element detail = responseEnvelope.getFaultDetail();
        // The detail gets a tse:TSEFault element holding a message element and a trace element.
        generateDetails(e, detail, locale);
        return responseEnvelope;
    }

    public void generateDetails(Throwable e, Element detailsElement, Locale locale){
        final Element tseFault = detailsElement.addElement(TSE_FAULT);
        final Element tseMessage = tseFault.addElement(TSE_MESSAGE);
        // A null localized message becomes empty text, so the message element is always present.
        String messageText = e.getLocalizedMessage() == null ? "" : e.getLocalizedMessage();
        tseMessage.setText(messageText);
        String trace = getTrace(e);
        // getTrace returns the StringWriter's contents, never null, so every fault carries a trace
        // element.
        if (trace != null){
            final Element traceElement = tseFault.addElement(TSE_TRACE);
            traceElement.setText(trace);
        }
    }

    public String getTrace(Throwable e) {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        Throwable t = e;
        // Each throwable in the cause chain is printed in turn, starting with e; an exception with
        // one cause prints two traces, the second starting at the cause.
        do {
            t.printStackTrace(pWriter);
            t = t.getCause();
        } while (t != null);
        return sWriter.toString();
    }

    private BIBusEnvelope buildResponseEnvelopeStub(MessageContext mc) {

        BIBusEnvelope requestEnvelope = (BIBusEnvelope)mc.getProperty("request.envelope");
        BIBusEnvelope responseEnvelope;

        // create header from request
        if (requestEnvelope == null) {
            // if we can't fetch request, make up a blank one
            responseEnvelope = new BIBusEnvelope();
        } else {
            // Unlike buildBiBusResponse, the request's own header is detached and moved into the
            // fault envelope, so the request envelope loses its header.
            Element headerElement = requestEnvelope.getHeader();
            headerElement.detach();
            responseEnvelope = new BIBusEnvelope(headerElement);
        }
        // get rid of camProtect
        Element camProtect = requestEnvelope != null ? requestEnvelope.getCAMProtect() : null;
        if (camProtect != null) {
            camProtect.detach();
        }
        return responseEnvelope;
    }


    /** fill the response attributes of the MessageContext, ready for returning */
    private void fillMCSoapResponse(MessageContext mc, BIBusEnvelope responseEnvelope)  {


        // Both capitalizations of the fault element are checked among the body's children; either
        // gives status 500, and neither gives 200.
        Element bigFault = (Element) responseEnvelope.getBody().element("Fault");
        Element littleFault = (Element) responseEnvelope.getBody().element("fault");
        mc.setResponseName(RESPONSE_NAME);
        mc.setProperty("response.envelope", responseEnvelope);

        if (bigFault == null && littleFault == null) {
            mc.setProperty("response.status_code", "200");
            mc.setProperty("response.status_msg", "OK");
        } else {
            mc.setProperty("response.status_code", "500");
            mc.setProperty("response.status_msg", "Internal Server error");
        }
        // Every response gets a Content-Type of text/xml, and its boundary and attachments
        // properties are set to null.
        InternetHeaders headers = new InternetHeaders();
        headers.setHeader("Content-Type", "text/xml");

        mc.setProperty("response.headers", headers);

        mc.setProperty("response.boundary", null);
        mc.setProperty("response.attachments", null);

    }

    /**
     *  handle an RPC message
     */
    private void handleRPCMessage( MessageContext mc ) throws PogoException {

        // Timed at FATAL level, and stopped in the finally block even when the Axis handler
        // throws.
        PerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");

            // get an Axis handler
            IHandler handler;
            try {
                // The cast below requires the returned IHandler to be an AxisServiceHandler; any
                // other type causes a ClassCastException.
                handler = AxisServiceHandler.getHandler(
                                            MonitorConfiguration.getInstance(), mc );

                // tell the handler whether the request is async or sync
                BIBusEnvelope biBusEnv =
                    (BIBusEnvelope)mc.getProperty( "request.envelope" );
                ((AxisServiceHandler)handler ).setAsAsync( doAsync( biBusEnv ) );

                // set up thread properties for the request
                ThreadProperties.setProperty( "componentID", "MS" );

                // The operation name is recorded for the request thread only when BiBusUtilities
                // finds one.
                final String requestOp = BiBusUtilities.getOperation(biBusEnv);
                if (requestOp != null)
                    ThreadProperties.setProperty("requestOperation",requestOp);

                // prepare the handler
                handler.prepare();
                // execute it
                handler.execute();
            }
            finally {
                // Runs even when prepare or execute throws, so values set for this request do not
                // stay on the thread for later work.
                ThreadProperties.clear();
                perf.stop();
            }
    }

    /** Reconfigure the service */

    public void reconfigure (final Configuration configuration) {
        // Runs the full configure, which reinitializes the property singletons and calls
        // MonitorService.createInstance again.
        final PerfLog perf = SDSLogger.getLogger(MonitorCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");
        configure(configuration);
        perf.stop();
    }

    /**
     * resume and suspend do nothing, so only start and stop change the suspended flag.
     */
    public void resume() {
    }

    /**
        Service start
    */
    public void start() {
        PerfLog perf = null;
        try {
            perf = SDSLogger.getLogger(MonitorCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
            // The flag is cleared before MonitorService starts, so invokeImpl may accept requests
            // while startup is still running.
            setSuspended(false);

            MonitorService.instance().start();

            // Starts periodic database schema validation for component NC; the audit success entry
            // is written only if this and MonitorService.start return normally.
            DBSchemaValidatorAtIntervals.getInstance().startDBSchemaValidationAtIntervals(
                                                DBSchemaValidator.ComponentName.NC);

            SDSLogger.getLogger(MonitorCategory.AUDIT).startService("MonitorService", "Success");
        }
        finally {
            if (perf != null)
                perf.stop();
        }
    }

    /**
        Service termination
    */
    public void stop() {
        PerfLog perf = null;
        try {
            perf = SDSLogger.getLogger(MonitorCategory.PERF).start(this.getClass(), SDSLevel.FATAL, "ENTER");
            // The service is marked suspended before MonitorService stops, so new requests get the
            // serviceStopped fault and getAsyncRequest stops creating async services during
            // shutdown.
            setSuspended(true);

            MonitorService.instance().stop(true);
            SDSLogger.getLogger(MonitorCategory.AUDIT).stopService("MonitorService", "Success");
        }
        finally {
            if (perf != null)
                perf.stop();
        }
    }

    /**
        Service suspension
    */
    public void suspend(boolean immediately) {
    }

    /**
     * The setter and getter are synchronized so that changes made by start and stop are seen by
     * request threads calling invokeImpl and getAsyncRequest.
     */
    private synchronized void setSuspended(boolean suspended) {
        m_suspended = suspended;
    }

    private synchronized boolean isSuspended() {
        return m_suspended;
    }

    /**
     * called after all services have been started.
     */
    public void allServicesStarted() {
        // Forwards the engine's notification to MonitorService once all services have started.
        MonitorService.instance().allServicesStarted();
    }
} // end class MonitorServiceHandler
