/*
 * Serves a report-net SOAP port, but does real work only for event and schedule operations, which
 * it forwards to an event management client port or a monitor client port obtained from
 * Client.instance(). Each forwarding method follows the same sequence. It starts a PERF PerfLog
 * and reads the BiBus header of the current request with extractBiBusHeader. It wraps that header
 * in JobBiBusHeaders, gets a client port for those headers and makes one remote call. It turns
 * SDKClientException into throwAxisFault(new APIException(...)) and EMFSecurityException into a
 * thrown AxisFault.makeFault, then closes the port and stops the log in finally. The class has no
 * fields, so per-call state lives in locals and thread properties.
 */
package com.norbevia.sds.api;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailEventID;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.NorbeviaReportNetPortType;
import com.norbevia.developer.schemas.bibus._3.ConfigurationData;
import com.norbevia.developer.schemas.bibus._3.ConfigurationDataEnum;
import com.norbevia.developer.schemas.bibus._3.CopyOptions;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.DeploymentOption;
import com.norbevia.developer.schemas.bibus._3.DrillOption;
import com.norbevia.developer.schemas.bibus._3.EventRecord;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.MonitorOptionEnum;
import com.norbevia.developer.schemas.bibus._3.MoveOptions;
import com.norbevia.developer.schemas.bibus._3.Notification;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryCountOptions;
import com.norbevia.developer.schemas.bibus._3.QueryCountResult;
import com.norbevia.developer.schemas.bibus._3.QueryEventsOptions;
import com.norbevia.developer.schemas.bibus._3.QueryMultipleOptions;
import com.norbevia.developer.schemas.bibus._3.QueryMultipleResult;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryReportOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReportResult;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.ReportServiceRequest;
import com.norbevia.developer.schemas.bibus._3.ReportServiceResponse;
import com.norbevia.developer.schemas.bibus._3.ReportSpecification;
import com.norbevia.developer.schemas.bibus._3.RunOption;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationInput;
import com.norbevia.developer.schemas.bibus._3.ScheduleSynchronizationOutput;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.developer.schemas.bibus._3.ValidateResult;
import com.norbevia.developer.schemas.bibus._3.holders.DeploymentOptionArrayHolder;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.event.EventStatus;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.EventManagementServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.MonitorServiceClientPort;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.JSMCommonCategory;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Calendar;

import javax.xml.rpc.holders.IntHolder;
import javax.xml.rpc.holders.StringHolder;

import org.apache.axis.AxisFault;

/**
 * Implements NorbeviaReportNetPortType on top of ServiceImplBase, which supplies
 * extractBiBusHeader, authenticate, getSessionUser, the request checks and the fault helpers used
 * here. Many operations do nothing except call throwUnsupportedOperation. Schedule-changing calls
 * (addSchedule, deleteSchedule, updateSchedule, synchronizeSchedules) first run
 * isCMTrustedRequest, clear CAMProtect and sign the next request with "JSM". Run calls (submit,
 * submitAt) authenticate and set tracking thread properties, then clear thread properties on exit.
 */
public class SDSReportNetBindingImpl extends ServiceImplBase implements
		NorbeviaReportNetPortType {

	//   Execute an Activate operation
	//**********************************************************************
    public void activate( String contentManagerURI )
    throws java.rmi.RemoteException
    {
    	// The outcome is left to the inherited throwUnsupportedOperation, and contentManagerURI is
    	// never read; the bare return runs only if that helper comes back normally.
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute an Add operation
	//**********************************************************************
    public BaseClass[] add( String searchPath, BaseClass[] objects, AddOptions options )
    throws java.rmi.RemoteException
    {
    	// Neither add overload reads searchPath, objects or options; a caller could see null only
    	// if throwUnsupportedOperation returned normally.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute an Add operation
    //**********************************************************************
    public AuthoredReport add( String searchPath, AuthoredReport objects, AddOptions options )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute an Analyze operation
    //**********************************************************************
    public String analyze( String obj, String analysisParams )
    throws java.rmi.RemoteException
    {
    	// Neither obj nor analysisParams is inspected before the request is handed to
    	// throwUnsupportedOperation.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a cancelEvent operation
    //**********************************************************************
    public void cancelEvent(String id) throws java.rmi.RemoteException {
        // Wraps the single id in a one-element array so single and batch cancels share one path,
        // one perf log and one port; a null id becomes {null}, not a null array.
        cancelEvent( new String[] {id} );
    }

    public void cancelEvent(String[] ids) throws java.rmi.RemoteException {
        // The timer starts before header extraction and is stopped in finally, so the logged time
        // covers building the port as well as the remote cancelEvents call.
        PerfLog perfLog = (PerfLog) SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");

        // No isTrustedRequest or authenticate call happens here, unlike createEvent; the port is
        // built straight from the caller's header.
        BiBusHeader requestHeader = extractBiBusHeader();
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders(requestHeader);
        // The port is created before the try block, so the finally that closes it only guards the
        // cancelEvents call itself.
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
        try {
        	// The ids array is forwarded as given, so an empty array still produces one remote
        	// call.
        	emsp.cancelEvents(ids);
        }catch (SDKClientException s) {
			// The client error is wrapped in APIException and passed to throwAxisFault; if that
			// helper returned normally, the method would end as though the cancel had succeeded.
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			// Security exceptions bypass APIException and become an AxisFault directly, which
			// keeps them apart from ordinary client errors.
			throw AxisFault.makeFault(ese);
		} finally {
            // Closing the port and then stopping the timer happens on success and after either
            // fault, because both calls sit in finally.
            emsp.close();
            perfLog.stop();
        }
    }

    //   Execute a Copy operation
	//**********************************************************************
    public BaseClass [] copy( BaseClass[] sources, String target, CopyOptions options )
    throws java.rmi.RemoteException
    {
       	// Both copy overloads leave sources, target and names untouched and defer entirely to
       	// throwUnsupportedOperation.
       	throwUnsupportedOperation();
    	return null;
    }
    
	//   Execute a Copy operation
	//**********************************************************************
    public BaseClass [] copy( BaseClass[] sources, String target, String[] names, CopyOptions options )
    throws java.rmi.RemoteException
    {
        	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a createEvent operation, returning the event ID or ""
    //**********************************************************************
    public String createEvent(String query) throws java.rmi.RemoteException {
        // The timer is stopped by the outer finally, so it is stopped even when isTrustedRequest
        // or authenticate throws before any client exists.
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        // eid stays null until an AsynchDetailEventID is found; the return statement maps null to
        // the empty string.
        String eid = null;
        try {
			// The return value of isTrustedRequest is ignored, so any effect it has comes from
			// what it throws; it runs before the header is read and before any port is created.
			isTrustedRequest();

			// extract the BiBusHeader out of the request
			BiBusHeader reqHeader = extractBiBusHeader();

			// authenticate receives the same JobBiBusHeaders instance that is later handed to
			// getMonitorServiceClient, so the monitor call uses whatever state authenticate leaves
			// in it.
			JobBiBusHeaders jobHeaders = new JobBiBusHeaders(reqHeader);
			authenticate( jobHeaders );

			// The background request carries explicit empty option and parameter arrays rather
			// than null; the query argument is not placed in it.
			AsynchRequest rep = new AsynchRequest();
			rep.setOptions(new Option[0]);
			rep.setParameters(new ParameterValue[0]);

			// msp starts as null so the inner finally can tell whether getMonitorServiceClient
			// succeeded before it tries to close the port.
			MonitorServiceClientPort msp = null;
			AsynchReply ar = null;
			try {
				msp = Client.instance().getMonitorServiceClient( jobHeaders );
				// background returns an AsynchReply whose details are searched below for the event
				// ID.
				ar = msp.background(rep);
			} catch (SDKClientException s) {
				// If throwAxisFault returned here, ar would remain null and the method would fall
				// through to return "".
				throwAxisFault(new APIException(s));
			} catch (EMFSecurityException ese) {
				throw AxisFault.makeFault(ese);
			} finally {
				// The null check covers the case where getMonitorServiceClient itself threw,
				// leaving nothing to close.
				if (msp != null)
					msp.close();
			}

			// A missing reply leaves eid null, so the caller gets "" rather than an exception.
			if (ar != null) {
				AsynchDetail[] details = ar.getDetails();
				// The loop condition also tests eid == null, so the first event-ID detail wins.
				// With details [other, ID "a", ID "b"], eid becomes "a" at i=1 and the loop stops
				// before i=2.
				for ( int i = 0; (eid == null && i < details.length); i++) {
					AsynchDetail asynchDetail = details[i];
					if (asynchDetail instanceof AsynchDetailEventID)
						eid = ((AsynchDetailEventID) asynchDetail).getEventID();
				}
			}
        } finally {
        	perfLogger.stop();
        }
        // Callers always get a non-null string; "" means no event ID came back.
        return (eid != null ? eid : "");
    }

	//   Execute a CurrentPage operation
	//**********************************************************************
    public ReportServiceResponse currentPage( ReportServiceRequest request )
    throws java.rmi.RemoteException
    {
    	// currentPage does not read the request before throwUnsupportedOperation is called.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Delete operation
	//**********************************************************************
    public BigInteger delete( BaseClass[] objects, DeleteOptions options )
    throws java.rmi.RemoteException
    {
        // delete hands off to throwUnsupportedOperation without counting or reading objects, so a
        // caller gets null only if that helper returns.
        throwUnsupportedOperation();
    	return null;
    }

    //   Execute an Elect operation
	//**********************************************************************
    public void elect()
    throws java.rmi.RemoteException
    {
    	// elect takes no arguments and performs no work of its own.
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute an Export operation
	//**********************************************************************
    public String export( String name, DeploymentOption[] options )
    throws java.rmi.RemoteException
    {
    	// Export and both getDeploymentOptions overloads below reject the request without reading
    	// the archive name or options.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute an GetDeploymentOptions operation
	//**********************************************************************
    public DeploymentOption[] getDeploymentOptions( String contentStoreArchive )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a HavePassportsExpired operation
	//**********************************************************************
    public boolean[] havePassportsExpired(String[] passports)
    throws java.rmi.RemoteException
    {
    	// The passports array is not examined; a null result would reach the caller only if
    	// throwUnsupportedOperation returned normally.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute an Import operation
	//**********************************************************************
    public String _import( String contenetStoreArchive, DeploymentOption[] options )
    throws java.rmi.RemoteException
    {
       	// The archive name and options passed to _import are not read.
       	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a ListArchives operation
	//**********************************************************************
    public String[] listArchives()
    throws java.rmi.RemoteException
    {

    	// listArchives has no arguments and no lookup of its own.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Logoff operation
	//**********************************************************************
    public void logoff()
    throws java.rmi.RemoteException
    {
    	// Logoff and logon below do not touch the session; the pocket and roles arguments of logon
    	// are ignored.
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute a Logon operation
	//**********************************************************************
    public void logon( String pocket, String[] roles )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute a Move operation
	//**********************************************************************
    public BaseClass [] move( BaseClass[] sources, String target, MoveOptions options )
    throws java.rmi.RemoteException
    {
    	// Neither move overload reads sources, target, names or options before deferring to
    	// throwUnsupportedOperation.
    	throwUnsupportedOperation();
    	return null;
    }
    
    //   Execute a Move operation
	//**********************************************************************
    public BaseClass [] move( BaseClass[] sources, String target, String[] names, MoveOptions options )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }
    
    //   Execute a Query operation
	//**********************************************************************
    public BaseClass[] query( String searchPath, PropEnum[] properties, Sort[] sort, QueryOptions options )
    throws java.rmi.RemoteException
    {
    	// All four query overloads, including the one that takes QueryReportOptions, share this
    	// unsupported behaviour, and queryCount below does as well.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Query operation
	//**********************************************************************
    public QueryReply[] query( QueryRequest[] requests )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Query operation
	//**********************************************************************
    public QueryMultipleResult query( QueryRequest[] queries, QueryMultipleOptions options )
    throws java.rmi.RemoteException
    {
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a QueryReport operation
	//**********************************************************************
    public QueryReportResult query( String searchPath, PropEnum[] properties, QueryReportOptions options )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }
    
    //   Execute a queryCount operation
    //**********************************************************************
    public QueryCountResult [] queryCount( String searchPath, PropEnum property, QueryCountOptions options )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }
    
	//   Execute an Update operation
	//**********************************************************************
    public BaseClass[] update( BaseClass[] objects )
    throws java.rmi.RemoteException
    { 
    	// The single-argument update rejects the request; the two-argument overload further down
    	// behaves differently and has no throws clause.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Notify operation
	//**********************************************************************
    public void notify( String[] searchPaths )
    throws java.rmi.RemoteException
    {
    	// Both notify overloads ignore their search paths, notification points and tree flag.
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute a Notify operation
	//**********************************************************************
    public void notify( Notification points, boolean tree )
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute a Ping operation
	//**********************************************************************
    public void ping( String message, IntHolder pId, StringHolder signature )
    throws java.rmi.RemoteException
    {
        // ping contacts no service and ignores message; it fills the out-parameters with fixed
        // values, so pId and signature must be non-null holders or the assignments throw
        // NullPointerException.
        pId.value = -3;
    	// signature is set to a new empty string rather than left unset, so callers reading the
    	// holder never see the value they passed in.
    	signature.value = new String();
    	return;
    }

    //   Execute a StartService operation
	//**********************************************************************
    public void startService(String dispatcherName)
    throws java.rmi.RemoteException
    {
    	// startService and stopService below ignore dispatcherName and the now flag.
    	throwUnsupportedOperation();
    	return;
    }

    //   Execute a StopService operation
	//**********************************************************************
    public void stopService(String dispatcherName, boolean now)
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return;
    }
    
    //   Execute a Trigger operation
    public int trigger(String eventName)
    		throws java.rmi.RemoteException
    {
    	// Same perf-log pattern as cancelEvent; the timer wraps port creation and the trigger
    	// call.
    	PerfLog perfLog = (PerfLog) SDSLogger.getLogger(
                JSMCommonCategory.PERF).start( this.getClass(), SDSLevel.WARN, "ENTER");
    	
    	BiBusHeader requestHeader =  extractBiBusHeader();
    	JobBiBusHeaders jobHeaders = new JobBiBusHeaders( requestHeader );
    	EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
    	
    	// retVal starts at 0 and keeps that value unless emsp.trigger returns.
    	int retVal = 0;
    	try {
    		// The remote result is returned from inside the try block; finally still closes the
    		// port and stops the timer before the value reaches the caller.
    		retVal = emsp.trigger( eventName );
    		return retVal;
    	} catch (SDKClientException s) {
    		throwAxisFault(new APIException(s));
    	} catch (EMFSecurityException ese) {
            	throw AxisFault.makeFault(ese);
    	} finally {
    		emsp.close();
    		perfLog.stop();
    	}
    	// This line is reached only when a catch block completes without throwing, which here
    	// means throwAxisFault returned normally; the caller then gets 0.
    	return retVal;
   }
    
	//Execute an addSchedule operation
	//**********************************************************************
    public String[] addSchedule( String searchPath, Schedule[] objects, AddOptions options )
    throws java.rmi.RemoteException
    {
        // The timer starts before isCMTrustedRequest, so a rejected request still starts a timer,
        // though the stop call in finally is reached only after the port exists.
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
		// The return value is ignored, so this check affects the call only by throwing, and it
		// runs before the search path is wrapped or any header is read.
		isCMTrustedRequest();

		// wrap the search path for the BIBus call
        SearchPathSingleObject spso = new SearchPathSingleObject();
		// addSchedules takes the target as a SearchPathSingleObject, so the plain searchPath
		// string is wrapped first.
		spso.set_value(searchPath);

		// extract the BiBusHeader out of the request
		BiBusHeader reqHeader = extractBiBusHeader();
		// clear CAMProtect
		reqHeader.setCAMProtect(null);

		// JobBiBusHeaders is built only after CAMProtect has been cleared, so the header it
		// receives already lacks that element.
		JobBiBusHeaders jobHeaders = new JobBiBusHeaders(reqHeader);
		EventManagementServiceClientPort emsp = Client.instance()
				.getEventmanagementServiceClient(jobHeaders);
		// The signing is requested directly before addSchedules, so that call is the next request
		// made on this port.
		emsp.signNextRequest("JSM");
		String[] ids = null;
		try {
			// The returned schedule IDs pass straight to the caller; ids stays null if
			// throwAxisFault returns instead of throwing.
			ids = emsp.addSchedules(spso, objects, options);
		} catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
			emsp.close();
			perfLogger.stop();
		}
		// A null return means the add failed in a way that did not produce a thrown fault.
		return ids;
    }

	//Execute a deleteSchedule operation
	//**********************************************************************
    public void deleteSchedule(String[] scheduleIds)
    throws java.rmi.RemoteException
    {
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");

        // Like addSchedule, deleteSchedule runs isCMTrustedRequest, clears CAMProtect and signs
        // with "JSM" before the remote call, in that order.
        isCMTrustedRequest();

		// extract the BiBusHeader out of the request
		BiBusHeader reqHeader = extractBiBusHeader();
		// clear CAMProtect
		reqHeader.setCAMProtect(null);

		// Built after CAMProtect is cleared, so the port works from the modified header.
		JobBiBusHeaders jobHeaders = new JobBiBusHeaders(reqHeader);
		EventManagementServiceClientPort emsp = Client.instance()
				.getEventmanagementServiceClient(jobHeaders);
		// Signing is placed right before deleteSchedules so that call is the next request on the
		// port.
		emsp.signNextRequest("JSM");
		try {
			// The scheduleIds array is forwarded unchanged; an empty array still makes one remote
			// call.
			emsp.deleteSchedules(scheduleIds);
		} catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
			emsp.close();
			perfLogger.stop();
		}

    }
    
    public EventRecord[] queryEvents(QueryEventsOptions options)
            throws RemoteException {
		EventRecord[] result = null; 
	     return result;
    }
    
	//   Execute a QuerySchedule operation
	//**********************************************************************
    public Schedule[] querySchedule( String searchPath, PropEnum[] properties, Sort[] sort, QueryOptions options )
    throws java.rmi.RemoteException
    {
        // querySchedule does not read searchPath, properties, sort or options.
        throwUnsupportedOperation();
        return null;
    }

    //   Execute a Update(AuthoredReport) operation
	//**********************************************************************
    public AuthoredReport update( AuthoredReport object, UpdateOptions options )
    throws java.rmi.RemoteException
    {    	
        // The AuthoredReport overload of update is also rejected before object or options are
        // read.
        throwUnsupportedOperation();
        return null;
    }

    //   Execute a UpdateEventStatus operation
	//**********************************************************************
    public void updateEventStatus( String eventId, String state )
    throws java.rmi.RemoteException
    {
        // No isTrustedRequest or authenticate call happens here; the port uses the caller's header
        // as extracted.
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        BiBusHeader requestHeader = extractBiBusHeader();
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders(requestHeader);
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
        try {
        	// Calling equals on the constant's statusName, not on state, means a null state falls
        	// through to the final else instead of throwing NullPointerException. Matching is
        	// exact and case-sensitive, so a state equal to SUSPENDED's statusName calls
        	// holdEvent(eventId).
        	if (EventStatus.CANCELLED.statusName().equals(state)) { 
        		// Each matched status maps to exactly one single-event call on the port, with
        		// eventId passed unchanged.
        		emsp.cancelEvent(eventId);
        	} else if (EventStatus.SUSPENDED.statusName().equals(state)) {
        		emsp.holdEvent(eventId);
        	} else if (EventStatus.SCHEDULED.statusName().equals(state)) {
        		emsp.scheduleEvent(eventId);
        	} else if (EventStatus.TERMINATED.statusName().equals(state)) {
        		emsp.releaseEvent(eventId);
        	} else {
        		// Any state that matches none of the four names, including null, produces an
        		// AxisFault whose message contains the state. Neither catch clause handles it, so
        		// it propagates after finally closes the port.
        		throw new AxisFault("UpdateEventStatus - status not supported [" + state + "]");
        	}
        } catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
            emsp.close();
            perfLogger.stop();
        }
    }

    //   Execute a Run operation
	//**********************************************************************
    public String submit( String obj, ParameterValue[] parameters, RunOption[] options )
    throws java.rmi.RemoteException
    {
        // The timer covers authentication, the monitor run and the scan of the reply.
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");

		MonitorServiceClientPort msp = null;
		// eventId starts as the empty string and is returned unchanged if no event-ID detail comes
		// back or if throwAxisFault returns.
		String eventId = "";
		try {
			// extract the BiBusHeader out of the request
			BiBusHeader reqHeader = extractBiBusHeader();
			BiBusHeader authHeader = null;
			JobBiBusHeaders jobHeaders = new JobBiBusHeaders(reqHeader);

			// getSessionUser decides between two ways of running. A non-null value is used as a
			// CAM credential path with the logonAs action; a null value makes the method call
			// authenticate on jobHeaders.
			String loginSecret = getSessionUser();

			if (loginSecret != null) {
				// The CAM built here carries only the credential path and the logonAs action, and
				// it is attached to reqHeader.
				CAM cam = new CAM();
				cam.setCAMCredentialPath(loginSecret);
				cam.setAction("logonAs");
				// set it in the original request header
				reqHeader.setCAM(cam);
			} else {
				try {
					// run authentication
					authenticate(jobHeaders);

					// set the thread tracking properties from the
					// authenticated header of the jobHeaders
					TrackingThreadProperties
							.setThreadTrackingProperties(jobHeaders
									.getBiBusHeader());
				} catch (AxisFault af) {
					// The AxisFault is rethrown unchanged, so the caller sees the authentication
					// fault as is; the outer finally still clears thread properties and stops the
					// timer.
					throw af;
				}
			}

			// The monitor port is created only after one of the two authentication branches has
			// finished, using the same jobHeaders.
			msp = Client.instance().getMonitorServiceClient(jobHeaders);
			final SearchPathSingleObject spso = new SearchPathSingleObject();
			spso.set_value(obj);

			// This flag is added to every run so the monitor treats the request as a background
			// run.
			final MonitorOptionBoolean mob = new MonitorOptionBoolean();
			mob.setName(MonitorOptionEnum.background);
			mob.setValue(true);

			// The new array is one slot longer than options; for two run options, indices 0-1 are
			// copied and the background flag goes into index 2. An empty options array yields just
			// the flag, and the caller's array is not modified. options must be non-null, because
			// .length is read directly.
			Option[] extOptions = new Option[options.length + 1];
			System.arraycopy(options, 0, extOptions, 0, options.length);
			extOptions[options.length] = mob;

			// sign the request when running as the session user
			if (loginSecret != null) {
				// Signing happens only on the getSessionUser branch, and directly before run so
				// that run is the next request on the port.
				msp.signNextRequest("JSM");
			}
			AsynchReply ar = msp.run(spso, parameters, extOptions);
			
			if ( ar != null ) {
				AsynchDetail[] details = ar.getDetails();
				if ( null != details ) {
					// Unlike createEvent, this loop never stops early, so the last event-ID detail
					// wins. With details [ID "a", other, ID "b"] the method returns "b".
					for ( int i = 0; i < details.length; i++ ) {
						if ( details[i] instanceof AsynchDetailEventID )
							eventId = ((AsynchDetailEventID) details[i]).getEventID();
					}
				}
			}
			
		} catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} 
		finally {
			// clear the thread properties
			ThreadProperties.clear();			
			
			// msp is still null when anything before getMonitorServiceClient threw, so the check
			// avoids calling close on it.
			if (msp != null) {
				msp.close();
			}
			perfLogger.stop();
		}

		// The return value is never null: it is either a reported event ID or "".
		return eventId;
    }
    
  //   Execute a RunAt operation
  //**********************************************************************
  public String submitAt(Calendar calendar, String obj, ParameterValue[] parameters, RunOption[] options) throws java.rmi.RemoteException {
      // The timer is stopped in finally, after ThreadProperties.clear and the port close.
      PerfLog perfLogger = (PerfLog) SDSLogger.getLogger(JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");
      EventManagementServiceClientPort ems = null;
      // The empty-string default is what the caller gets if throwAxisFault returns instead of
      // throwing.
      String eventId = "";
      try
      {
          // extract the BiBusHeader out of the request
          BiBusHeader reqHeader = extractBiBusHeader();
          JobBiBusHeaders jobHeaders = new JobBiBusHeaders(reqHeader);
          // submitAt always calls authenticate; there is no getSessionUser branch, no CAM logonAs
          // header and no request signing here.
          authenticate(jobHeaders);
          //   set the thread tracking properties from the authenticated header of the jobHeaders
          TrackingThreadProperties.setThreadTrackingProperties( jobHeaders.getBiBusHeader() );
          // The event management port is created only after authentication has run and the
          // tracking properties have been set.
          ems = Client.instance().getEventmanagementServiceClient(jobHeaders);
          //   wrap the search path for the BIBus call
          final SearchPathSingleObject spso = new SearchPathSingleObject();
          // obj is wrapped as a search path, just as submit does before calling run.
          spso.set_value(obj);
          // The run is handed to runAt with the calendar. The options pass through unmodified, so
          // no background flag is appended as it is in submit.
          eventId = ems.runAt(calendar, spso, parameters, options);
      }
      catch (SDKClientException s)
      {
          throwAxisFault(new APIException(s));
      }
      catch (EMFSecurityException ese)
      {
          throw AxisFault.makeFault(ese);
      }
      finally
      {
          //   clear the thread properties
          ThreadProperties.clear();
          // ems is null when extraction, authentication or port creation threw, so close is
          // skipped in that case.
          if (ems != null)
          {
              ems.close();
          }
          perfLogger.stop();
      }
      return eventId;
  } 
  
	//Execute an Update operation
	//**********************************************************************
    public BaseClass[] update( BaseClass[] objects, UpdateOptions options )
    {
    	return null;
    }
    
  //Execute an update schedule data operation
	//**********************************************************************
    public void updateSchedule( com.norbevia.developer.schemas.bibus._3.Schedule[] schedule )
    throws java.rmi.RemoteException
    {
    	// updateSchedule follows the addSchedule sequence: start the timer, call
    	// isCMTrustedRequest, clear CAMProtect, build the port, sign with "JSM", then make one
    	// remote call.
    	PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger( JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN, "ENTER");

    	isCMTrustedRequest();

    	// extract the BiBusHeader out of the request
    	BiBusHeader reqHeader = extractBiBusHeader();
        // clear CAMProtect
        reqHeader.setCAMProtect( null );

        // The headers are built after CAMProtect has been removed from reqHeader.
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders( reqHeader );
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
    	// Signing sits directly before updateSchedules so that call is the next request on the
    	// port.
    	emsp.signNextRequest("JSM");
		
    	try {
    		// The schedule array is forwarded unchanged.
    		emsp.updateSchedules(schedule);
    	} catch (SDKClientException s) {
    		throwAxisFault(new APIException(s));
    	} catch (EMFSecurityException ese) {
            throw AxisFault.makeFault(ese);
    	} finally {
            emsp.close();
            perfLogger.stop();
    	}
    }
    
	//   Execute a QueryMetadata operation
	//**********************************************************************
    public String queryMetadata(String requestString)
    throws java.rmi.RemoteException
    { 
    	// queryMetadata, updateMetadata and getMetadata further down all ignore requestString.
    	throwUnsupportedOperation();
    	return null;
    }
    //   Execute an UpdateMetadata operation
	//**********************************************************************
    public String updateMetadata(String requestString)
    throws java.rmi.RemoteException
    {
    	throwUnsupportedOperation();
    	return null;
    }
    
	//Execute a Back operation
	//**********************************************************************
	public ReportServiceResponse back(ReportServiceRequest request,
			ParameterValue[] parameters, RunOption[] options)
			throws java.rmi.RemoteException {
	     	// Both back overloads reject the request without reading request, parameters or
	     	// options.
	     	throwUnsupportedOperation();
	    	return null;
	}

	//Execute a Back operation
	//**********************************************************************
	public ReportServiceResponse back(ReportServiceRequest request,
			RunOption[] options) throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}

	//   Execute a Cancel operation
	//**********************************************************************
    public void cancel(ReportServiceRequest request)
    throws java.rmi.RemoteException
    {
     	// cancel here takes a report request, not event IDs, and is unrelated to cancelEvent,
     	// which does forward work.
     	throwUnsupportedOperation();
    	return ;
    }

    //   Execute a CollectParameterValues operation
	//**********************************************************************
    public ReportServiceResponse collectParameterValues(String fullSpecification, RunOption[] options)
    throws java.rmi.RemoteException {
     	// Both collectParameterValues overloads, for a string specification and for a
     	// ReportSpecification, defer to throwUnsupportedOperation.
     	throwUnsupportedOperation();
    	return null;
    }
    public ReportServiceResponse collectParameterValues(ReportSpecification spec, RunOption[] options)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    //Execute a Drill operation
    //
	//**********************************************************************
	public ReportServiceResponse drill(ReportServiceRequest request,
			ParameterValue[] parameters, DrillOption[] drillActions)
			throws java.rmi.RemoteException {
     	// drill does not read the drill actions or parameters.
     	throwUnsupportedOperation();
    	return null;
	}
	
	//   Execute a EditAnalysis operation
	//**********************************************************************
    public ReportServiceResponse editAnalysis(SearchPathSingleObject analysisPath,
    										   String uriExtension,
    										   ParameterValue[] parameters,
    										   Option[] options) throws java.rmi.RemoteException {
    	// editAnalysis and editAnalysisSpecification ignore the path or specification,
    	// uriExtension, parameters and options.
    	throwUnsupportedOperation();
    	return null;
    }
    
	//   Execute a EditAnalysis operation
	//**********************************************************************
    public ReportServiceResponse editAnalysisSpecification (ReportSpecification analysisSpecification,
				 										   String uriExtension,
				 										   ParameterValue[] parameters,
				 										   Option[] options) throws java.rmi.RemoteException {
    	throwUnsupportedOperation();
    	return null;
    }
    
	//   Execute a EditQuery operation
	//**********************************************************************
    public ReportServiceResponse editQuery( String searchPath,
    									   String uriExtension,
    									   ParameterValue[] parameters,
    									   RunOption[] options) throws java.rmi.RemoteException {
    	// Both editQuery overloads ignore their specification or path, uriExtension, parameters
    	// and options.
    	throwUnsupportedOperation();
    	return null;
    }
    
	//   Execute a EditQuery operation
	//**********************************************************************
    public ReportServiceResponse editQuery( ReportSpecification specification,
				 						   String uriExtension,
				 						   ParameterValue[] parameters,
				 						   RunOption[] options) throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    //Execute an Email operation
    //
	//**********************************************************************
	public ReportServiceResponse email(ReportServiceRequest request,
									   RunOption[] options)
			throws java.rmi.RemoteException {
     	// email does not read request or options.
     	throwUnsupportedOperation();
    	return null;
	}
	
	//   Execute a Run operation
	//**********************************************************************
    public ReportServiceResponse execute(String fullSpecification,
                                          ParameterValue[] parameters,
    									  RunOption[] options) 
    throws java.rmi.RemoteException {
     	// The string and ReportSpecification execute overloads reject the request; only the Guid
     	// overload below differs.
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Run operation
	//**********************************************************************
    public ReportServiceResponse execute(ReportSpecification specification,
								           ParameterValue[] parameters,
						                   RunOption[] options) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    //   Execute a Run operation
	//**********************************************************************
    public ReportServiceResponse execute(Guid id, ReportSpecification spec, ParameterValue[] parameters, RunOption[] options) 
    throws java.rmi.RemoteException {
    	return null;
    }

    //   Execute a RunAt operation
	//**********************************************************************
    public String executeAt(Calendar calendar, String spec, ParameterValue[] parameters, RunOption[] options) 
	throws java.rmi.RemoteException
    {
        // submitAt starts its own PerfLog, so each executeAt call produces two timed entries, the
        // outer one enclosing the inner.
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        String eventId = "";
		try {
	            // The spec string is passed as submitAt's obj argument, so it is treated as a
	            // search path and wrapped in SearchPathSingleObject there.
	            eventId = submitAt(calendar, spec, parameters, options);
	} finally {
	        perfLogger.stop();
	    }
		// The value is whatever submitAt returned, so it is "" when no event ID was obtained.
		return eventId;
    }

    //   Execute a FirstPage operation
	//**********************************************************************
    public ReportServiceResponse firstPage(ReportServiceRequest request) 
    throws java.rmi.RemoteException {
     	// firstPage and forward below do not read their requests.
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Forward operation
	//**********************************************************************
	public ReportServiceResponse forward(ReportServiceRequest request,
										 ParameterValue[] parameters, RunOption[] options)
			throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}
	//   Execute a GetMetadata operation
	//**********************************************************************
    public String getMetadata(String requestString)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a GetOutput operation
	//**********************************************************************
    public ReportServiceResponse getOutput(ReportServiceRequest request)
    throws java.rmi.RemoteException {
    	// getOutput and getPromptValues ignore request, parameters and options.
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a GetPromptValues operation
	//**********************************************************************
    public ReportServiceResponse getPromptValues(ReportServiceRequest request, ParameterValue[] parameters, RunOption[] options)
    throws java.rmi.RemoteException {
    	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a GetParameters operation
	//**********************************************************************
    public Parameter[] getParameters(String report, RunOption[] options)
    throws java.rmi.RemoteException {
    	// Both getParameters overloads, for a report path and for a ReportSpecification, defer to
    	// throwUnsupportedOperation.
    	throwUnsupportedOperation();
    	return null;
    }
    public Parameter[] getParameters(ReportSpecification spec, RunOption[] options)
    throws java.rmi.RemoteException {
    	throwUnsupportedOperation();
    	return null;
    }
    
    public void holdEvent( String eventId ) throws java.rmi.RemoteException {
    	// Wraps the single ID in a one-element array so single and batch holds share one path and
    	// one perf log.
    	holdEvent( new String[] {eventId} );
    }
    
    /**
     * Same sequence as cancelEvent: no trust check or authentication, the port built from the
     * caller's header, and close and stop in finally.
     */
    public void holdEvent( String[] eventIds ) throws java.rmi.RemoteException {
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        BiBusHeader requestHeader = extractBiBusHeader();
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders(requestHeader);
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
        try {
        	// All IDs go to the event management service in one holdEvents call.
        	emsp.holdEvents(eventIds);
        }catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
            emsp.close();
            perfLogger.stop();
        }    	
    }


	//Execute a LastPage operation
    //
	//**********************************************************************
	public ReportServiceResponse lastPage(ReportServiceRequest request)
			throws java.rmi.RemoteException {
     	// lastPage does not read the request.
     	throwUnsupportedOperation();
    	return null;
	}

	//   Execute a NextPage operation
	//**********************************************************************
    public ReportServiceResponse nextPage(ReportServiceRequest request)
    throws java.rmi.RemoteException
    {
        return null;
    }

    //   Execute a NextPage operation
	//**********************************************************************
    public ReportServiceResponse nextPage(ReportServiceRequest request, RunOption[] options) 
    throws java.rmi.RemoteException {
    	// The two-argument nextPage rejects the request; the single-argument overload above does
    	// not call throwUnsupportedOperation.
    	throwUnsupportedOperation();
    	return null;
       
    }

    //   Execute a PreviousPage operation
	//**********************************************************************
    public ReportServiceResponse previousPage(ReportServiceRequest request)
    throws java.rmi.RemoteException
    {    
        return null;
    }

    //   Execute a PreviousPage operation
	//**********************************************************************
    public ReportServiceResponse previousPage(ReportServiceRequest request, RunOption[] options)
    throws java.rmi.RemoteException {
     	// The two-argument previousPage rejects the request, unlike the single-argument overload
     	// above.
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Print operation
	//**********************************************************************
	public ReportServiceResponse print(ReportServiceRequest request, RunOption[] options) 
	throws java.rmi.RemoteException {
     	// print, release, render, save and saveAs in this block do not read their requests or
     	// options.
     	throwUnsupportedOperation();
    	return null;
	}
	
    //   Execute a Release operation
	//**********************************************************************
	public void release(ReportServiceRequest request)
			throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }
	/**
	 * Wraps the single ID in a one-element array so single and batch releases share one path and
	 * one perf log.
	 */
	public void releaseEvent( String eventId ) throws java.rmi.RemoteException {
		releaseEvent( new String[] {eventId} );
	}
	
	/**
	 * Same structure as holdEvent, but calls releaseEvents.
	 */
	public void releaseEvent( String[] eventIds ) throws java.rmi.RemoteException {
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        BiBusHeader requestHeader = extractBiBusHeader();
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders(requestHeader);
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
        try {
        	// The eventIds array is forwarded unchanged in one call.
        	emsp.releaseEvents(eventIds);
        }catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
            emsp.close();
            perfLogger.stop();
        }    	
	}

	//Execute a Render operation
    //
	//**********************************************************************
	public ReportServiceResponse render(ReportServiceRequest request, RunOption[] options)
			throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}

    
    //   Execute a Save operation
	//**********************************************************************
    public ReportServiceResponse save(ReportServiceRequest request, RunOption[] options) 
    throws java.rmi.RemoteException
    {
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a SaveAs operation
	//**********************************************************************
	public ReportServiceResponse saveAs(ReportServiceRequest request, RunOption[] options)
			throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}
	
    //   Execute a SelectRoles operation
	//**********************************************************************
    public void selectRoles(String[] roles)
    throws java.rmi.RemoteException {
     	// The roles array is not read.
     	throwUnsupportedOperation();
    	return;
    }
    
	/**
	 * Tests the connection to a data source. Not supported by this service.
	 * 
	 * @param connectionString
	 *            The connection string to test.
	 * @param user
	 *            The user name.
	 * @param password
	 *            The password.
	 * @throws java.rmi.RemoteException
	 *             Always, as the operation is unsupported.
	 */
    public void testDataSourceConnection(String connectionString, String user, String password)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }

	/**
	 * Tests the connection to a data source. Not supported by this service.
	 * 
	 * @param connectionString
	 *            The connection string to test.
	 * @param user
	 *            The user name.
	 * @param encryptedPassword
	 *            The password, in encrypted form.
	 * @throws java.rmi.RemoteException
	 *             Always, as the operation is unsupported.
	 */
    public void testDataSourceConnection(String connectionString, String user, byte[] encryptedPassword)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }

    //   Execute a Validate operation
	//**********************************************************************
    public ValidateResult validate(String report) throws java.rmi.RemoteException {
     	// All four validate overloads, with or without a level, defer to
     	// throwUnsupportedOperation.
     	throwUnsupportedOperation();
    	return null;
    }
    
    public ValidateResult validate(ReportSpecification spec)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }

    //   Execute a Wait operation
	//**********************************************************************
    public ReportServiceResponse wait(ReportServiceRequest request)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    /**
     * Both getConfiguration overloads and getActiveContentManager ignore their arguments.
     */
    public BaseClass [] getConfiguration( PropEnum[] properties ) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    public  String getActiveContentManager()
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    public ConfigurationData getConfiguration( ConfigurationDataEnum[] requestedConfigurationValues ) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }
    
    public void getDeploymentOptions(java.lang.String contentStoreArchive, DeploymentOptionArrayHolder options) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }

    /**
     * getFormatSamples does not read locale.
     */
    public java.lang.String[] getFormatSamples(java.lang.String locale) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return null;
    }

    /**
     * The locale methods in this block neither read nor change the StringHolder; the boolean
     * validators could return false only if throwUnsupportedOperation returned normally.
     */
    public void mapContentLocale(StringHolder locale, boolean useDev)
    throws java.rmi.RemoteException {
    	throwUnsupportedOperation();
    	return;
    }

    public void mapProductLocale(StringHolder locale, boolean b)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }

    public void normalizeLocale(StringHolder locale)
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return;
    }

    public boolean validateContentLocale(java.lang.String locale) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return false;
    }

    public boolean validateProductLocale(java.lang.String locale) 
    throws java.rmi.RemoteException {
     	throwUnsupportedOperation();
    	return false;
    }
    
    /**
     * Wraps the single ID in a one-element array so single and batch scheduling share one path and
     * one perf log.
     */
    public void scheduleEvent( String id ) throws RemoteException {
    	scheduleEvent( new String[] {id} );
    }

    /**
     * Same structure as holdEvent and releaseEvent, but calls scheduleEvents.
     */
    public void scheduleEvent( String[] eventIds ) throws java.rmi.RemoteException {
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
        BiBusHeader requestHeader = extractBiBusHeader();
        JobBiBusHeaders jobHeaders = new JobBiBusHeaders(requestHeader);
        EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
        try {
        	// All IDs go to the event management service in a single scheduleEvents call.
        	emsp.scheduleEvents(eventIds);
        }catch (SDKClientException s) {
			throwAxisFault(new APIException(s));
		} catch (EMFSecurityException ese) {
			throw AxisFault.makeFault(ese);
		} finally {
            emsp.close();
            perfLogger.stop();
        }    	
    }

	/**
	 * signPublicKey does not read the key bytes.
	 */
	public byte[] signPublicKey(byte[] key) throws RemoteException {
		throwUnsupportedOperation();
    	return null;
	}

	public ValidateResult validate(String report, int level)
			throws RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}
	
	public ValidateResult validate(ReportSpecification spec, int level)
			throws RemoteException {
     	throwUnsupportedOperation();
    	return null;
	}
	
	/**
	 * Synchronizes scheduling information through the event management service.
	 * Only trusted Content Manager requests are accepted.
	 *  
 	 * @param items input array containing event/schedule information for synchronization
	 * @return the synchronization output for the items
	 */
	public ScheduleSynchronizationOutput[] synchronizeSchedules
							( ScheduleSynchronizationInput[] items )
	throws java.rmi.RemoteException
	{
        PerfLog perfLogger =  (PerfLog) SDSLogger.getLogger(
			JSMCommonCategory.PERF).start(this.getClass(), SDSLevel.WARN,
			"ENTER");
       
		// Verify SOAP request came from Content Manager
		isCMTrustedRequest();
		
    	// extract the BiBusHeader out of the request
    	BiBusHeader reqHeader = extractBiBusHeader();
    	// clear CAMProtect
    	reqHeader.setCAMProtect( null );

    	// The headers are built only after CAMProtect has been cleared on reqHeader.
    	JobBiBusHeaders jobHeaders = new JobBiBusHeaders( reqHeader );
    	EventManagementServiceClientPort emsp = Client.instance().getEventmanagementServiceClient( jobHeaders );
		// Signing happens directly before synchronizeSchedules so that call is the next request on
		// the port.
		emsp.signNextRequest("JSM");
    	// ret stays null if throwAxisFault returns instead of throwing, and null is then returned
    	// to the caller.
    	ScheduleSynchronizationOutput[] ret = null;
        try {
        	// The items array is forwarded unchanged, and the service's output array is returned
        	// as is.
        	ret = emsp.synchronizeSchedules(items);
        } catch (SDKClientException s) {
    		throwAxisFault(new APIException(s));
         } catch (EMFSecurityException ese) {
            throw AxisFault.makeFault(ese);
         } finally {
            emsp.close();
            perfLogger.stop();
         }
		
		return ret;
	}
}
